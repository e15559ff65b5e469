package com.valneria.app.views.groundreg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.valneria.app.R;
import com.valneria.app.views.checklist.ConversationListActivity;
import com.valneria.sip.EventType;
import com.valneria.stubs.RegistrationServer;
import com.valneria.stubs.RestStandIn;
import com.valneria.sip.HostPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GroundRegWelcomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowTelephonyManager phone;

    @Before
    public void phoneOnTheGround() throws Exception {
        RegistrationServer.start();
        RestStandIn.start();
        // Kept so a test can switch mobile data off before the screen starts.
        phone = HostPhone.insertSim(app);
    }

    /**
     * Polls every 10 ms for up to 20 s and runs pending main-looper work before each read, so
     * posted callbacks can produce the value. It returns the first non-null result and throws an
     * AssertionError when the time runs out.
     */
    private static <T> T waitFor(Supplier<T> value) {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; SystemClock.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null) {
                return result;
            }
        }
        throw new AssertionError("timed out");
    }

    private static String next(Activity activity) {
        // Robolectric's getNextStartedActivity removes the intent it returns, so each call sees
        // only a launch not yet checked.
        return waitFor(() -> shadowOf(activity).getNextStartedActivity()).getComponent().getClassName();
    }

    @Test
    public void registersThenGoesOnToTheConversations() throws Exception {
        GroundRegWelcomeActivity welcome = Robolectric.setupActivity(GroundRegWelcomeActivity.class);
        welcome.findViewById(R.id.ground_reg_button).performClick();
        // The radio confirms the registration text (the host's part).
        ShadowSmsManager.TextSmsParams sms = waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        // Sending the sent PendingIntent with RESULT_OK acts as the radio confirming the text,
        // which lets the registration finish.
        sms.getSentIntent().send(app, Activity.RESULT_OK, null);
        assertEquals(ConversationListActivity.class.getName(), next(welcome));
        assertTrue(welcome.isFinishing());

        // Once registered, the launcher goes straight on.
        GroundRegWelcomeActivity again = Robolectric.buildActivity(GroundRegWelcomeActivity.class).create().get();
        // This instance is only created and never clicked, so the launch can only come from the
        // registration saved by the first half of the test.
        assertEquals(ConversationListActivity.class.getName(), next(again));
    }

    @Test
    public void showsWhyRegistrationFailed() {
        // Data is turned off before setup, so the click fails with MOBILE_DATA_TURNED_OFF, whose
        // string form is shown verbatim in the message view.
        phone.setDataEnabled(false);
        GroundRegWelcomeActivity welcome = Robolectric.setupActivity(GroundRegWelcomeActivity.class);
        welcome.findViewById(R.id.ground_reg_button).performClick();
        assertEquals(EventType.MOBILE_DATA_TURNED_OFF.toString(),
                ((TextView) welcome.findViewById(R.id.ground_reg_message)).getText().toString());
        // The button must be enabled again after a failure so the user can retry.
        assertTrue(welcome.findViewById(R.id.ground_reg_button).isEnabled());
    }
}
