package com.valneria.sip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.valneria.gogosiplibrary.service.SipService;
import com.valneria.sip.prefs.PrefsStore;
import com.valneria.sip.util.PemFileWriter;

import org.robolectric.Robolectric;

/** Test set-up: the phone as ground registration leaves it, and the host's binding of SipService. */
public final class RegisteredPhone {

    private RegisteredPhone() {
    }

    /** The account in the prefs, the certificate and key files. */
    public static void setUp(Application app) {
        PrefsStore prefs = new PrefsStore(app);
        prefs.putString("gdid", "CA0F3B2E-6C1D-4E55-9A7B-2D4C8E1F0A36");
        prefs.putString("msisdn", "15550100200");
        prefs.putString("password", "5f1d0c9e7b");
        prefs.putBoolean("reg", true);
        PemFileWriter.writeFile("cert.der", new byte[]{48, 3, 2, 1, 1}, app);
        PemFileWriter.writeFile("privatekey.der", new byte[]{48, 3, 2, 1, 2}, app);
    }

    /** Lets bindService reach a real SipService, as the host would. */
    public static SipService bindSipService(Application app) {
        SipService service = Robolectric.setupService(SipService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SipService.class),
                new ComponentName(app, SipService.class), service.onBind(null));
        return service;
    }
}
