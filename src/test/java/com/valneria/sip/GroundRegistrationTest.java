/*
 * Drives ground registration and unregistration through AppController against RegistrationServer.
 * The chello step yields a text message that the listener is asked to send by SMS. The test sends
 * it with sendRegistrationText and fires the SMS sent intent as success. Registration then runs
 * rendezvous and the certificate step and ends with one more listener event. answer swaps in one
 * step's reply to trace failures, setUp inserts a SIM through HostPhone, and all listener
 * callbacks are collected in order as strings in events.
 */
package com.valneria.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.telephony.SmsManager;

import com.valneria.app.AppController;
import com.valneria.sip.prefs.PrefsStore;
import com.valneria.stubs.RegistrationServer;
import com.valneria.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The plain Application class is used instead of the one the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroundRegistrationTest {

    private Application app;
    private AppController controller;
    private ShadowTelephonyManager phone;
    /**
     * One entry per callback: SMS requests as "sms number text", outcomes as the event or error
     * string.
     */
    private final List<String> events = new ArrayList<>();
    private final RegistrationListener listener = new RegistrationListener() {
        public void onSuccess(String event) { events.add(event); }
        public void onRegistrationFailed(String error) { events.add(error); }
        public void onSendSms(String phoneNumber, String message) { events.add("sms " + phoneNumber + " " + message); }
    };

    @Before
    public void setUp() throws Exception {
        RegistrationServer.start();
        app = RuntimeEnvironment.getApplication();
        // The returned shadow lets tests change the operator code and subscriber id afterwards.
        phone = HostPhone.insertSim(app);
        controller = AppController.getInstance();
        controller.init(app);
    }

    private void awaitEvents(int count) throws InterruptedException {
        // Waits up to 30 seconds, running the main looper's queued tasks between 10 ms sleeps.
        for (long end = System.currentTimeMillis() + 30000; events.size() < count && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checks the exact count, so an extra event also fails; the message shows the events
        // collected.
        assertEquals(events.toString(), count, events.size());
    }

    /** Answers the registration step with body, the other steps as the stand-in does, until the next test. */
    private void answer(String step, String body) throws Exception {
        // Replaces the handler for this path prefix until the next test, and a later call replaces
        // it again.
        StandInServer.route("sip-reg.carrier.example", "/service-registration/", exchange -> {
            // Matches on the last path segment: with step "rendezvous", only a path ending in
            // /rendezvous gets body.
            if (exchange.getRequestURI().getPath().endsWith("/" + step)) {
                StandInServer.reply(exchange, 200, "application/json", body);
                return;
            }
            // All other steps get RegistrationServer's normal replies.
            RegistrationServer.handle(exchange);
        });
    }

    /** Registers as the app does: chello, the SMS to the PSN, then rendezvous and the certificate. */
    private void register() throws Exception {
        controller.startGroundRegistration(listener);
        awaitEvents(1);
        // The first event must be an SMS request to a number of digits only, carrying the fixed
        // text with a token in braces.
        assertTrue(events.get(0), events.get(0).matches("sms \\d+ Do not modify contents of this message:\\{\\w+\\}"));
        controller.sendRegistrationText();
        // The shadow records what the app handed to SmsManager, so the test can compare it with
        // what the listener was asked to send.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(events.get(0), "sms " + sms.getDestinationAddress() + " " + sms.getText());
        // Fires the sent PendingIntent with RESULT_OK, as the radio does after a successful send;
        // only then does registration go on to rendezvous and the certificate.
        sms.getSentIntent().send(app, Activity.RESULT_OK, null);
        awaitEvents(2);
        // The app shows the toast when the sent result arrives.
        assertEquals("SMS sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registersThePhoneOnTheGround() throws Exception {
        register();
        assertEquals(EventType.GROUND_REG_SUCCESS.toString(), events.get(1));
        assertTrue(controller.isRegistered());
        PrefsStore prefs = new PrefsStore(app);
        assertEquals("+15550012345", prefs.getString("msisdn", null));
        // The stored password is 40 characters long.
        assertEquals(40, prefs.getString("password", "").length());
        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        // Opens the keystore the registration wrote to the files directory, with the password it
        // uses.
        keys.load(new FileInputStream(new File(app.getFilesDir(), "gogoKeyStore")), "abcde".toCharArray());
        X509Certificate cert = (X509Certificate) keys.getCertificate("gogo");
        // The certificate's subject is the stored gdid, so it was issued for this device.
        assertEquals("UID=" + prefs.getString("gdid", null), cert.getSubjectX500Principal().getName());
        // The certificate's public key has a 2048-bit RSA modulus.
        assertEquals(2048, ((RSAPublicKey) cert.getPublicKey()).getModulus().bitLength());
        assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "cert.pem").toPath()))
                .startsWith("-----BEGIN CERTIFICATE-----"));
        assertTrue(new File(app.getFilesDir(), "privatekey.pem").exists());
    }

    @Test
    public void unregistersTheDevice() throws Exception {
        register();
        // No wait follows, so the unregister event and the file removal must be done by the time
        // this call returns.
        controller.deleteGroundRegistration(listener);
        assertEquals(EventType.UNREGISTER_DEVICE_SUCCESS.toString(), events.get(2));
        assertFalse(controller.isRegistered());
        assertFalse(new File(app.getFilesDir(), "cert.der").exists());
    }

    @Test
    public void aSimWithoutOperatorCodeOrARefusedOneFails() throws Exception {
        // With an empty operator code, registration fails with SIM_OPERATOR_NOT_FOUND.
        phone.setSimOperator("");
        controller.startGroundRegistration(listener);
        awaitEvents(1);
        assertEquals(EventType.SIM_OPERATOR_NOT_FOUND.toString(), events.get(0));

        phone.setSimOperator("310260");
        // With a subscriber id different from the one insertSim set, chello gives no SMS to send.
        phone.setSubscriberId("234150000012345");
        controller.startGroundRegistration(listener);
        awaitEvents(2);
        assertEquals(EventType.FAILED_TO_GET_SMS_TO_SEND.toString(), events.get(1));
    }

    @Test
    public void aReplyWithoutItsResponseObjectFailsThatStep() throws Exception {
        // Rendezvous replies without its response object; the SMS step still runs, and the failure
        // is reported as FAILED_TO_GET_CERTIFICATE.
        answer("rendezvous", "{\"error\":\"busy\"}");
        register();
        assertEquals(EventType.FAILED_TO_GET_CERTIFICATE.toString(), events.get(1));

        // Clears events because awaitEvents counts from zero again.
        events.clear();
        // A failing csr step is reported the same way as a failing rendezvous.
        answer("csr", "{\"error\":\"busy\"}");
        register();
        assertEquals(EventType.FAILED_TO_GET_CERTIFICATE.toString(), events.get(1));

        events.clear();
        // When chello itself fails, no SMS is offered and the first event is the failure.
        answer("chello", "{\"error\":\"busy\"}");
        controller.startGroundRegistration(listener);
        awaitEvents(1);
        assertEquals(EventType.FAILED_TO_GET_SMS_TO_SEND.toString(), events.get(0));
    }

    /** A chello reply without TK_B and PSN: the text to send is offered, and sending it to no number fails. */
    @Test
    public void aChelloWithoutSecondTokenOrNumberEndsInAnUnsentSms() throws Exception {
        // The reply has only TK_A, so the offered text carries A1 and the number is empty, hence
        // the two spaces in the expected event.
        answer("chello", "{\"CHelloResponse\":{\"Status\":\"SUCCESS\",\"TK_A\":\"A1\"}}");
        controller.startGroundRegistration(listener);
        awaitEvents(1);
        assertEquals("sms  Do not modify contents of this message:{A1}", events.get(0));
        // The send to an empty number fails on its own, without the test firing a sent intent.
        controller.sendRegistrationText();
        awaitEvents(2);
        assertEquals(EventType.SENDING_GROUND_REG_SMS_FAIL.toString(), events.get(1));
    }

    @Test
    public void withoutTheKeyProviderTheCertificateStepFails() throws Exception {
        // insertProviderAt takes a 1-based position, so indexOf plus one puts BC back where it
        // was.
        Provider bc = Security.getProvider("BC");
        int position = Arrays.asList(Security.getProviders()).indexOf(bc) + 1;
        // Without BC, registration still reaches the certificate step, and that step fails.
        Security.removeProvider("BC");
        try {
            register();
            assertEquals(EventType.FAILED_TO_GET_CERTIFICATE.toString(), events.get(1));
        } finally {
            // Restored in finally so later tests in the same JVM still find the provider, even if
            // an assertion failed.
            Security.insertProviderAt(bc, position);
        }
    }
}
