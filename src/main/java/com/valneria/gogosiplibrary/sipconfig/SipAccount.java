/*
 * A pjsua2 Account. configure builds the AccountConfig for a user from the environment's SBC host
 * and the stored password. The overridden callbacks, run by the SIP stack, pass results on.
 * Registration results go to SipService.onRegistrationState, while delivery statuses and incoming
 * messages go to SipManager, which broadcasts them.
 */
package com.valneria.gogosiplibrary.sipconfig;

import com.valneria.gogosiplibrary.EnvironmentPrefs;
import com.valneria.gogosiplibrary.service.SipService;
import com.valneria.sip.prefs.PrefsStore;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnInstantMessageStatusParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * The ground-registered user's account at the environment's SBC, over TLS. Registration outcomes
 * go to the service, text outcomes and incoming texts to the manager.
 */
public class SipAccount extends Account {
    final SipManager manager;
    final SipService service;

    public SipAccount(SipManager manager, SipService service) {
        this.manager = manager;
        this.service = service;
    }

    /** The password is the token hash that ground registration stored. */
    public AccountConfig configure(SipService service, String user) {
        // Read from the stored environment at each configure call, so an environment change takes
        // effect at the next configure.
        String host = EnvironmentPrefs.getEnvironment(service).getSbcHost();
        AccountConfig config = new AccountConfig();
        // The identity carries the user as sip:user@host, while the registrar URI has no user part
        // and asks for TLS.
        config.setIdUri("sip:" + user + "@" + host);
        config.getRegConfig().setRegistrarUri("sip:" + host + ";transport=tls");
        // Realm "*" lets this credential answer a challenge from any realm; the user name doubles
        // as the digest user.
        config.getSipConfig().getAuthCreds().add(new AuthCredInfo("digest", "*", user, 0,
                new PrefsStore(service).getString("password", null)));
        // Binds the account to the transport whose id SipConfig keeps in tlsTransportId.
        config.getSipConfig().setTransportId(SipConfig.tlsTransportId);
        return config;
    }

    /** An unregistration (expiration 0) is left to SipConfig.disconnectAccount, which reports it. */
    @Override
    public void onRegState(OnRegStateParam prm) {
        // With 200 and expiration 3600 the service is told true. With 200 and expiration 0 it is
        // told nothing. With 403 it is told false, whatever the expiration.
        boolean ok = prm.getCode() == pjsip_status_code.PJSIP_SC_OK;
        if (!ok || prm.getExpiration() > 0)
            service.onRegistrationState(ok);
    }

    @Override
    public void onInstantMessage(OnInstantMessageParam prm) {
        manager.onMessageReceived(prm.getFromUri(), prm.getMsgBody());
    }

    @Override
    public void onInstantMessageStatus(OnInstantMessageStatusParam prm) {
        // Only 200 OK counts as sent; every other code is reported as a failure.
        manager.onMessageStatus(prm.getToUri(), prm.getMsgBody(),
                prm.getCode() == pjsip_status_code.PJSIP_SC_OK);
    }
}
