/*
 * Exercises ConversationListActivity after HostPhone has ground-registered the device and bound
 * the SIP service, with servers started before every test. One test covers the list: ordering, row
 * text, the on-ground checklist and where clicks lead. The other follows the SIP connection as the
 * stored pass and the Wi-Fi flight info change. waitFor idles the main looper and polls for up to
 * 20 s, and wifiConnected broadcasts a connected Wi-Fi NetworkInfo.
 */
package com.valneria.app.views.checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valneria.app.AppController;
import com.valneria.app.R;
import com.valneria.app.contentproviders.SmsRepository;
import com.valneria.app.model2.CallInfo;
import com.valneria.app.model2.PurchaseRecord;
import com.valneria.app.views.menu.MenuActivity;
import com.valneria.app.views.messaging.MainMessagingActivity;
import com.valneria.stubs.FlightStandIns;
import com.valneria.stubs.RestStandIn;
import com.valneria.sip.HostPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ConversationListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void groundRegistered() throws Exception {
        // Called before every test rather than once per class.
        FlightStandIns.start();
        RestStandIn.start();
        HostPhone.groundRegistered(app);
        HostPhone.bindSipService(app);
        SmsRepository.getInstance().init(app);
    }

    private static void waitFor(BooleanSupplier done) {
        // Idles before each check, so a condition already met returns at once; the sleep sits in
        // the loop's update and runs only after a failed check.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; SystemClock.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String sipNotification() {
        // Tag "sip" with id 3 is where the SIP state is posted; if it is missing, the next line
        // throws NullPointerException.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification("sip", 3);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private void wifiConnected() {
        // Connected Wi-Fi of type TYPE_WIFI, subtype 0, available; the broadcast is sent without
        // idling, so callers wait afterwards.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
    }

    @Test
    public void listsConversationsNewestFirstAndOpensThem() {
        // Three years back, so the older row's time is expected in the MMM dd, yyyy form checked
        // below.
        Calendar threeYearsAgo = Calendar.getInstance();
        threeYearsAgo.add(Calendar.YEAR, -3);
        // Saved before the activity starts, older first, yet the list must still put the newer one
        // on top.
        SmsRepository.getInstance().saveReceivedConversation(Collections.singletonList(
                new CallInfo(null, "+15551230001", "me", null, "See you at the gate", null, threeYearsAgo.getTimeInMillis(), 1, null)));
        SmsRepository.getInstance().saveReceivedConversation(Collections.singletonList(
                new CallInfo(null, "+15551230002", "me", null, "Running late, the plane is still boarding", null, System.currentTimeMillis(), 1, null)));
        ConversationListActivity activity = Robolectric.setupActivity(ConversationListActivity.class);
        // The checklist's flight and provisioning requests are answered within the test.
        waitFor(AppController.getInstance()::isFeedbackEnabled);
        ListView list = (ListView) activity.getFragmentManager().findFragmentById(R.id.conversationListFragment).getView();
        waitFor(() -> list.getCount() == 2);
        // A ListView creates its child rows only after measure and layout; without these,
        // getChildAt(0) would be null. 480 by 800 leaves room for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View newest = list.getChildAt(0);
        // The plus is dropped and the digits grouped: "+15551230002" shows as "1 555-123-0002".
        assertEquals("1 555-123-0002", text(newest, R.id.messages_contact_name));
        // The snippet keeps its first 20 characters, "Running late, the pl", and appends "...".
        assertEquals("Running late, the pl...", text(newest, R.id.messages_snippet));
        assertEquals("1 555-123-0001", text(list.getChildAt(1), R.id.messages_contact_name));
        assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(threeYearsAgo.getTime()), text(list.getChildAt(1), R.id.messages_time));

        // On the ground the checklist stands in for the "+".
        assertNotNull(activity.getFragmentManager().findFragmentByTag("checklistdialog"));
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.new_message_icon));

        // performItemClick calls the list's item click listener directly.
        list.performItemClick(newest, 0, 0);
        // the loader hands the list its cursor again, and both rows stay
        assertEquals(2, list.getCount());
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainMessagingActivity.class.getName(), open.getComponent().getClassName());
        // The address handed on has no leading plus.
        assertEquals("15551230002", open.getStringExtra("incoming_message_from_address"));
        assertNotNull(open.getStringExtra("incoming_message_thread_id"));
        // getNextStartedActivity consumes started intents in order, so this reads the one from the
        // settings click; the messaging intent was already taken above.
        activity.findViewById(R.id.settings_icon).performClick();
        assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void connectsWithAValidPassAndDisconnectsOnceWifiShowsItIsNoLongerValid() {
        // Airplane mode is set first so that the later Wi-Fi broadcasts describe a device on
        // board.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        AppController controller = AppController.getInstance();
        // A KORD to KSFO pass, saved before Wi-Fi connects, so it is on file when the flight info
        // arrives.
        SmsRepository.getInstance().saveReceipt(new PurchaseRecord("KORD", "KSFO", System.currentTimeMillis(), 500001L, "N301VL", "VLN1203"));
        // On board, Wi-Fi brings the flight info.
        wifiConnected();
        // The controller must be enabled by the flight info before the activity is built.
        waitFor(controller::isEnabled);

        ConversationListActivity activity = Robolectric.setupActivity(ConversationListActivity.class);
        waitFor(controller::isSipConnected);
        assertNull(activity.getFragmentManager().findFragmentByTag("checklistdialog"));
        // With a valid pass and SIP connected, the icon reads "+" and no checklist dialog is
        // added.
        assertEquals("+", text(activity.getWindow().getDecorView(), R.id.new_message_icon));
        assertEquals(app.getString(R.string.notification_connected), sipNotification());
        activity.findViewById(R.id.new_message_icon).performClick();
        assertEquals(MainMessagingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A newer pass for another route: the flight no longer matches it.
        SmsRepository.getInstance().saveReceipt(new PurchaseRecord("KJFK", "KBOS", System.currentTimeMillis(), 500002L, "N301VL", "VLN1203"));
        // A second broadcast repeats the check against the newest pass; the test waits for SIP to
        // drop, then expects the disconnected text and an invalid receipt.
        wifiConnected();
        waitFor(() -> !controller.isSipConnected());
        assertEquals(app.getString(R.string.notification_disconnected), sipNotification());
        assertFalse(controller.isReceiptValid());
    }
}
