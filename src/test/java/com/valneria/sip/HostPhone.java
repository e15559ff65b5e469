/*
 * Static helpers that set up the Robolectric application: a SIM with mobile data, the preferences
 * and key files ground registration leaves, and a bindService route to a real SipService. They
 * share no state and can be called in any order, each before the code under test starts.
 */
package com.valneria.sip;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.valneria.gogosiplibrary.service.SipService;
import com.valneria.sip.prefs.PrefsStore;
import com.valneria.sip.util.PemFileWriter;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The host's part in tests and the start: the phone's SIM and data, its state after ground registration, the binding of SipService. */
public final class HostPhone {

    /**
     * Private: only the static helpers are used.
     */
    private HostPhone() {
    }

    /** A SIM of a known operator with its subscriber id, READ_PHONE_STATE granted, mobile data on. */
    public static ShadowTelephonyManager insertSim(Application app) {
        // Android needs READ_PHONE_STATE to read the subscriber id.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        ShadowTelephonyManager phone = shadowOf(telephony);
        // Code that asks for the manager of the default data subscription gets this same shadowed
        // instance and the values set below.
        phone.setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
        phone.setSimOperatorName("Test Mobile");
        phone.setSimCountryIso("us");
        // GroundRegistrationTest changes the operator code and subscriber id through the returned
        // shadow.
        phone.setSimOperator("310260");
        phone.setSubscriberId("310260000012345");
        phone.setDataEnabled(true);
        return phone;
    }

    /** As ground registration leaves the phone: the account in the prefs, the certificate and key files. */
    public static void groundRegistered(Application app) {
        PrefsStore prefs = new PrefsStore(app);
        prefs.putString("gdid", "CA0F3B2E-6C1D-4E55-9A7B-2D4C8E1F0A36");
        prefs.putString("msisdn", "15550100200");
        prefs.putString("password", "5f1d0c9e7b");
        prefs.putBoolean("reg", true);
        // Writes short contents under the file names ground registration uses; SipServiceTest
        // deletes cert.pem after this call to make the TLS start fail.
        PemFileWriter.writeFile("cert.der", new byte[]{48, 3, 2, 1, 1}, app);
        PemFileWriter.writeFile("privatekey.der", new byte[]{48, 3, 2, 1, 2}, app);
    }

    /** Lets bindService reach a real SipService, as the host would. */
    public static SipService bindSipService(Application app) {
        // setupService creates the service and runs its onCreate.
        SipService service = Robolectric.setupService(SipService.class);
        // An intent for SipService is bound to this instance's binder, so bindService in the app
        // connects to it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SipService.class),
                new ComponentName(app, SipService.class), service.onBind(null));
        return service;
    }
}
