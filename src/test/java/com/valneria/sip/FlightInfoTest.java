/*
 * Tests how AppController fetches flight information from the servers that FlightStandIns runs,
 * and how it provisions the messaging service. Each test edits its parsed copy of the flight.json
 * fixture and writes it with save to the temporary file the servers read. It then queues a
 * callback on the controller, and await runs the main looper until the answer arrives. setUp
 * resets the AppController singleton by reflection and stores a gdid preference before any
 * request. Assertions read the Receipt, the controller's enabled flags and the stored preferences.
 */
package com.valneria.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.valneria.app.AppController;
import com.valneria.sip.prefs.PrefsStore;
import com.valneria.stubs.FlightStandIns;
import com.valneria.stubs.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Flight detection, flight info and provisioning through AppController, against the flight stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FlightInfoTest {

    /**
     * Gives each test a fresh directory, deleted afterwards, for the flight file the servers read.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File data;
    /**
     * Parsed from the shared fixture in setUp; changes reach the servers only after save writes
     * them to data.
     */
    private JSONObject flight;
    private AppController controller;
    /**
     * Every Receipt (or null) passed to a queued callback, in arrival order; the await conditions
     * poll its size.
     */
    private final List<Receipt> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A request an earlier test left unanswered (its main looper is gone) would queue every later
        // caller behind it: start from a fresh controller, as a fresh process does.
        Field instance = AppController.class.getDeclaredField("instance");
        // The field is private, so reflection has to lift the access check; setting the static
        // field to null makes the next getInstance build a new controller.
        instance.setAccessible(true);
        instance.set(null, null);
        controller = AppController.getInstance();
        // The new controller gets the application context before any request is queued.
        controller.init(RuntimeEnvironment.getApplication());
        data = folder.newFile("flight.json");
        // The fixture is read as UTF-8 text from StandInServer.stubsDir, so tests edit a copy and
        // never the shared file.
        flight = new JSONObject(new String(Files.readAllBytes(
                new File(StandInServer.stubsDir(), "flight.json").toPath()), StandardCharsets.UTF_8));
        // data is still the empty file newFile created; every test calls save before its first
        // request.
        FlightStandIns.start(data);
        new PrefsStore(RuntimeEnvironment.getApplication()).putString("gdid", "CA0123456789");
    }

    /** Writes the flight as the test left it; requests made before this read the previous file. */
    private void save() throws Exception {
        // Overwrites the whole file with the current JSON, so a request sees only the edits made
        // before this call.
        Files.write(data.toPath(), flight.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void await(BooleanSupplier done) throws Exception {
        // Polls for at most 10 seconds; each pass runs the tasks queued on Robolectric's main
        // looper, then sleeps 10 ms so background work can post more.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last check after the loop, so an answer that arrives just at the deadline still
        // passes; otherwise the test fails with "no answer".
        assertTrue("no answer", done.getAsBoolean());
    }

    /**
     * Saves, queues one callback and returns the first answer, which is null when the controller
     * finds no flight (see offBoardGivesNull).
     */
    private Receipt requestFlightInfo() throws Exception {
        save();
        controller.addPendingCallback(answers::add);
        await(() -> !answers.isEmpty());
        // answers belongs to this test instance only, so index 0 is this request's answer.
        return answers.get(0);
    }

    @Test
    public void oneRequestServesEveryQueuedCallerWithStatusTrayAndLookupData() throws Exception {
        // Sets the aircraft entry's flight number to VLN77, which differs from VLN1203 in the
        // fixture's other data, so the assertion below shows which value the receipt takes.
        flight.getJSONObject("aircraft").getJSONObject("N301VL").put("FlightNum", "VLN77");
        save();
        // Two callbacks are queued before the looper runs; both must get the same Receipt object,
        // so one request served both.
        controller.addPendingCallback(answers::add);
        controller.addPendingCallback(answers::add);
        await(() -> answers.size() == 2);
        Receipt receipt = answers.get(0);
        assertSame(receipt, answers.get(1));
        assertEquals("VLN77", receipt.getFlightNumber());
        // unparsableAircraftLookupLeavesStatusTrayData shows this routing is null when the
        // aircraft lookup cannot be parsed.
        assertEquals("VLTX-07", receipt.getTxRouting());
        assertEquals("452", receipt.getHSpeed());
        // The controller keeps the receipt it last handed out.
        assertSame(receipt, controller.getReceipt());
        assertTrue(controller.isEnabled());
    }

    @Test
    public void unparsableAircraftLookupLeavesStatusTrayData() throws Exception {
        // Replaces the aircraft object with HTML text, so the lookup reply for N301VL is not JSON.
        flight.getJSONObject("aircraft").put("N301VL", "<html>down for maintenance</html>");
        Receipt receipt = requestFlightInfo();
        // The flight number still comes through, as VLN1203 from the fixture.
        assertEquals("VLN1203", receipt.getFlightNumber());
        assertNull(receipt.getTxRouting());
    }

    @Test
    public void offBoardGivesNull() throws Exception {
        // Without flightInfo the callback gets null and the controller stays disabled.
        flight.remove("flightInfo");
        assertNull(requestFlightInfo());
        assertFalse(controller.isEnabled());
    }

    @Test
    public void runWhenReadyProvisionsBeforeTheCallerRuns() throws Exception {
        new PrefsStore(RuntimeEnvironment.getApplication()).putBoolean("IsFirstConnection", true);
        save();
        controller.runWhenReady(answers::add);
        await(() -> !answers.isEmpty());
        assertEquals("KSFO", answers.get(0).getDestinationIcao());
        assertTrue(controller.isFeedbackEnabled());
        // The default passed is true, so only a stored false passes this assertion, not a missing
        // key.
        assertFalse(new PrefsStore(RuntimeEnvironment.getApplication()).getBoolean("IsFirstConnection", true));
    }

    @Test
    public void provisioningFailsForAnUnknownAircraftOrWithoutTextServiceAndReportsTheServiceUnavailable() throws Exception {
        // A tail number with no entry in the aircraft data; the first provision must report false.
        flight.getJSONObject("flightInfo").put("tailNumber", "N999XX");
        save();
        List<Boolean> results = new ArrayList<>();
        controller.provision(results::add);
        await(() -> !results.isEmpty());
        // Restores the known tail number but switches its text service off, so the second
        // provision fails for the other reason.
        flight.getJSONObject("flightInfo").put("tailNumber", "N301VL");
        flight.getJSONObject("textService").put("N301VL", false);
        save();
        controller.provision(results::add);
        await(() -> results.size() == 2);
        // Both callbacks got false, in call order.
        assertEquals(Arrays.asList(false, false), results);

        List<String> states = new ArrayList<>();
        // The receiver is registered before startProvisioning, so the state broadcast cannot be
        // missed.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getStringExtra("sipServiceStateInfo"));
            }
        }, new IntentFilter("com.valneria.sipServiceChange"));
        // Calls SipManager directly; with the text service off, it broadcasts the state under the
        // sipServiceStateInfo extra.
        SipManager.getInstance().startProvisioning();
        await(() -> !states.isEmpty());
        assertEquals("SipServiceUnavailable", states.get(0));
    }
}
