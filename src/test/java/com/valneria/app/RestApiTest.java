/*
 * Drives AppController's network calls under Robolectric against RestStandIn and FlightStandIns,
 * which start once per class. Each test begins signed in, because setup stores a gdid and waits
 * until the "priv" preference appears. Calls report through a callback that appends to results.
 * await polls while idling the main looper so that replies posted there are delivered, and answer
 * returns the first collected result.
 */
package com.valneria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.valneria.app.contentproviders.SmsRepository;
import com.valneria.app.model.Customer;
import com.valneria.app.model.PaymentInfo;
import com.valneria.sip.prefs.PrefsStore;
import com.valneria.stubs.FlightStandIns;
import com.valneria.stubs.RestStandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Sign-in, support PIN, feedback, card payment and order through AppController, against the REST stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RestApiTest {

    /**
     * The same instance AppController.getInstance() hands out elsewhere; tests read and set its
     * fields directly.
     */
    private final AppController controller = AppController.getInstance();
    private final List<Object> results = new ArrayList<>();
    private Application app;
    private SharedPreferences prefs;

    @BeforeClass
    public static void servers() throws Exception {
        RestStandIn.start();
        FlightStandIns.start();
    }

    @Before
    public void signedIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Reset per test so that a test turning purchases on cannot leave RestStandIn accepting
        // when a decline case runs.
        RestStandIn.acceptPurchases(false);
        new PrefsStore(app).putString("gdid", "CA0123456789");
        // Sign-in finishes asynchronously; every test needs its token saved under "priv", so setup
        // blocks on it for up to 10 s.
        await(() -> prefs.getString("priv", null) != null);
    }

    private void await(BooleanSupplier done) throws Exception {
        // Polls about every 10 ms for at most 10 s, idling the main looper each round so that
        // callbacks queued there run; the loop ends early once done holds.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the deadline, so a condition that turns true on the last round
        // still passes.
        assertTrue("no answer", done.getAsBoolean());
    }

    private Object answer() throws Exception {
        await(() -> !results.isEmpty());
        // Only the first result counts; later ones stay in the list unexamined.
        return results.get(0);
    }

    private void onBoard() throws Exception {
        SmsRepository.getInstance().init(app);
        // The pending callback must give a non-null answer before the payment tests go on;
        // clearing results lets the next answer() see only the payment's reply.
        controller.addPendingCallback(results::add);
        assertNotNull(answer());
        results.clear();
    }

    @Test
    public void startSignsInAndKeepsTheUser() {
        assertEquals("YOUR_USERNAME", prefs.getString("user", null));
    }

    @Test
    public void supportPinIsIssuedForTheGdid() throws Exception {
        controller.sendFeedback(results::add);
        String pin = (String) answer();
        // The PIN must equal the one RestStandIn gives for the gdid stored in setup, and it must
        // be 6 characters long.
        assertEquals(RestStandIn.pin("CA0123456789"), pin);
        assertEquals(6, pin.length());
    }

    @Test
    public void feedbackIsLoggedWithSenderAndMessage() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("Carrier");
        controller.submitAnalytics("ann@example.org", "Texts arrive late", results::add);
        assertEquals(true, answer());
        // The newest entry in RestStandIn.logged is taken to be the request just sent.
        String sent = RestStandIn.logged.get(RestStandIn.logged.size() - 1);
        assertTrue(sent, sent.contains("ann@example.org") && sent.contains("Texts arrive late"));
    }

    @Test
    public void paymentWithoutReceiptSendsNothing() {
        // With no receipt the callback runs at once with null, so results can be checked without
        // waiting.
        controller.receipt = null;
        controller.submitPaymentInfo(new PaymentInfo(), results::add);
        assertEquals(1, results.size());
        assertNull(results.get(0));
    }

    @Test
    public void declinedPaymentRecordsNoPass() throws Exception {
        onBoard();
        controller.submitPaymentInfo(new PaymentInfo(), results::add);
        // RestStandIn is refusing purchases here, so the reply carries code 402 and no valid
        // receipt is kept.
        assertEquals(402, ((TimedResult) answer()).getCode());
        assertFalse(controller.isReceiptValid());
    }

    @Test
    public void acceptedPaymentRecordsAValidPass() throws Exception {
        onBoard();
        RestStandIn.acceptPurchases(true);
        controller.submitPaymentInfo(new PaymentInfo(), results::add);
        assertEquals(200, ((TimedResult) answer()).getCode());
        assertTrue(controller.isReceiptValid());
        assertTrue(controller.hasRecentPurchase());
    }

    @Test
    public void acceptedOrderRecordsAPass() throws Exception {
        onBoard();
        RestStandIn.acceptPurchases(true);
        controller.submitOrder(new Customer(), results::add);
        assertEquals(200, ((TimedResult) answer()).getCode());
        assertTrue(controller.isReceiptValid());
    }

    @Test
    public void serverErrorSignsInAgain() throws Exception {
        // The token is captured before RestStandIn forgets its sessions. The test then expects an
        // empty answer and waits for a fresh token under "priv" that differs from it.
        String token = prefs.getString("priv", null);
        RestStandIn.forgetSessions();
        controller.sendFeedback(results::add);
        assertEquals("", answer());
        await(() -> prefs.getString("priv", null) != null && !token.equals(prefs.getString("priv", null)));
    }
}
