// Stand-in for the native pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves: only the
// members the app calls, no network.

package org.pjsip.pjsua2;

/** Sends a MESSAGE to its URI; the outcome comes back in the account onInstantMessageStatus. */
public class Buddy {
    private Account account;
    private String uri;

    public void create(Account account, BuddyConfig config) {
        this.account = account;
        uri = config.uri;
    }

    public void sendInstantMessage(SendInstantMessageParam prm) {
        // Code depends only on registration, not a server reply as in pjsua2.
        pjsip_status_code code = account.registered ? pjsip_status_code.PJSIP_SC_OK
                : pjsip_status_code.PJSIP_SC_SERVICE_UNAVAILABLE;
        Endpoint.instance().log("MESSAGE to " + uri + ": " + code);
        account.onInstantMessageStatus(new OnInstantMessageStatusParam(code, uri, prm.content));
    }
}
