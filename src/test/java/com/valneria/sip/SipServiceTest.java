/*
 * Tests connecting, disconnecting, sending and receiving messages through AppController, with a
 * real SipService bound through HostPhone and flight data from FlightStandIns. Incoming messages
 * are injected through pjsua2's Endpoint. Listener callbacks are added to events as strings, and
 * await runs the main looper until a given one appears. SipManager's static and singleton state is
 * cleared before and after every test because it outlives a test, while the AppController
 * singleton is shared as it stands.
 */
package com.valneria.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.valneria.app.AppController;
import com.valneria.gogosiplibrary.service.SipService;
import com.valneria.sip.util.AlarmScheduler;
import com.valneria.stubs.FlightStandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.Endpoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Connect, disconnect, send and receive through AppController, with the flight and pjsua2 stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SipServiceTest {

    private Application app;
    private SipService service;
    /**
     * The same singleton for every test; unlike FlightInfoTest, nothing resets it.
     */
    private final AppController controller = AppController.getInstance();
    private final List<String> events = new ArrayList<>();
    /**
     * Status events are stored as they come; errors get an "error " prefix, so both can be awaited
     * by exact string.
     */
    private final ConnectionListener connection = new ConnectionListener() {
        public void onStatusChanged(String event) { events.add(event); }
        public void onError(String event) { events.add("error " + event); }
    };
    private final MessageListener messages = new MessageListener() {
        public void onMessageReceived(String from, String message) { events.add("received " + from + " " + message); }
        // A send result is stored as "sent" or "not sent", then the number and the text.
        public void onMessageSent(String to, String message, boolean sent) { events.add((sent ? "sent " : "not sent ") + to + " " + message); }
        // Info and error callbacks are not recorded.
        public void onMessageInfo(String message) { }
        public void onMessageError(String message) { }
    };

    /** Drops a connection that another test left: the manager and its service outlive a test. */
    @Before
    @After
    public void unbind() {
        // Clearing the service, bound and networkConnected makes the next connect bind the service
        // again.
        SipManager.sipService = null;
        SipManager.getInstance().bound = false;
        SipManager.getInstance().networkConnected = false;
    }

    @Before
    public void setUp() throws Exception {
        FlightStandIns.start();
        app = RuntimeEnvironment.getApplication();
        controller.init(app);
        // Bound before any connect, so the app's bindService reaches this instance.
        service = HostPhone.bindSipService(app);
        controller.setConnectionListener(connection);
        controller.setMessageListener(messages);
    }

    private void await(String event) throws InterruptedException {
        // Waits up to 20 seconds, running the main looper's tasks between 10 ms sleeps.
        for (long end = System.currentTimeMillis() + 20000; !events.contains(event) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(events.toString(), events.contains(event));
    }

    /** Leaves the phone as ground registration does: the account in the prefs, the certificate and key files. */
    private void connectRegistered() throws Exception {
        HostPhone.groundRegistered(app);
        controller.connect(connection);
        // The connection is up only once the listener reports SIP Connected.
        await("SIP Connected");
        assertTrue(controller.isSipConnected());
    }

    private void awaitShutdown() throws InterruptedException {
        await("error SIP Connection Failed");
        // After the failure event, sleeps in 10 ms steps for up to 5 seconds until the service has
        // called stopSelf; the main looper is not run here.
        for (long end = System.currentTimeMillis() + 5000; !shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end; )
            Thread.sleep(10);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void connectRegistersTheAccount() throws Exception {
        connectRegistered();
        // A registrar's 30 s to answer, as the service schedules it, counted on the alarm clock.
        AlarmScheduler.getInstance().scheduleTimer(2, 30);
        assertEquals(SystemClock.elapsedRealtime() + 30000,
                shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().triggerAtTime, 1000);
    }

    @Test
    public void connectWithoutGroundRegistrationIsRefusedAndTextsFail() throws Exception {
        controller.connect(connection);
        controller.sendMessage("hello", "15557654321");
        await("not sent 15557654321 hello");
        // The refusal is the first event, before the failed send.
        assertEquals("error Not Ground Registered", events.get(0));
    }

    @Test
    public void disconnectUnregistersAndStopsTheService() throws Exception {
        connectRegistered();
        controller.disconnect(connection);
        // Checked without waiting: the disconnect event arrives during the call.
        assertTrue(events.contains("SIP Disconnected"));
        assertFalse(controller.isSipConnected());
        awaitShutdown();
    }

    /** Right after a screen connects again, while provisioning runs once more. */
    @Test
    public void airplaneModeOffDisconnects() throws Exception {
        connectRegistered();
        // A second connect while already connected, as when a screen comes back.
        controller.connect(connection);
        // The setting is written before the broadcast, so the receiver reads airplane mode as off.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        await("error Airplane mode is Disabled");
        awaitShutdown();
    }

    @Test
    public void sendTextGoesOutAsSipMessage() throws Exception {
        connectRegistered();
        controller.sendMessage("hello", "15557654321");
        await("sent 15557654321 hello");
    }

    @Test
    public void incomingSipMessageReachesTheListener() throws Exception {
        connectRegistered();
        // The listener gets only the number from the sender URI.
        Endpoint.instance().receiveInstantMessage("<sip:15557654321@sip-sbc.carrier.example>", "hi there");
        await("received 15557654321 hi there");
    }

    @Test
    public void aSecondConnectKeepsOneAccountAndATextArrivesOnce() throws Exception {
        connectRegistered();
        events.clear();
        controller.connect(connection);
        await("SIP Connected");
        Endpoint.instance().receiveInstantMessage("<sip:15557654321@sip-sbc.carrier.example>", "hi there");
        await("received 15557654321 hi there");
        // One more pass of the looper, so a second delivery would be counted too.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Collections.frequency(events, "received 15557654321 hi there"));
        // Counts the pjsua2 log lines that start with "registered ", to show the second connect
        // did not register the account again.
        long registrations = ShadowLog.getLogsForTag("libpjsua2").stream().filter(log -> log.msg.startsWith("registered ")).count();
        assertEquals(1, registrations);
        // Exactly one airplane-mode receiver remains after two connects.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED)).size());
    }

    /** The TLS transport fails without its certificate file: the start releases what it began, and a later connect works. */
    @Test
    public void aFailedStartLeavesNoTimersAndALaterConnectRegisters() throws Exception {
        // Matches, by action and data URI, the receiver that timer 2 registers.
        Intent timer = new Intent("scheduleTimerWrapper", Uri.parse("timer://2"));
        HostPhone.groundRegistered(app);
        // Without cert.pem the TLS transport cannot start, so the connect fails.
        new File(app.getFilesDir(), "cert.pem").delete();
        controller.connect(connection);
        await("error SIP Connection Failed");
        // The failed start left no timer receiver registered.
        assertEquals(0, shadowOf(app).getReceiversForIntent(timer).size());

        // Writes the files again, cert.pem included, so this connect can succeed.
        HostPhone.groundRegistered(app);
        controller.connect(connection);
        await("SIP Connected");
        // A successful start leaves exactly one timer receiver.
        assertEquals(1, shadowOf(app).getReceiversForIntent(timer).size());
    }
}
