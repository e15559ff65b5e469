/*
 * Sends the app's own broadcasts and reads the resulting notifications from the shadow
 * NotificationManager. broadcast idles the main looper after sending, so receivers and anything
 * they post have run before the assertions. text reads a notification's EXTRA_TEXT by tag and id,
 * and throws NullPointerException if no such notification was posted.
 */
package com.valneria.app.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.valneria.app.R;
import com.valneria.app.contentproviders.SmsRepository;
import com.valneria.app.model2.Conversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    private String text(String tag, int id) {
        return notifications.getNotification(tag, id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messagesWithNoScreenListeningAreStoredAndNotified() {
        // Only the broadcast runs here, with no activity created, so the message is stored and
        // then notified.
        broadcast(new Intent("com.valneria.messageReceived")
                .putExtra("messageReceivedInfoFromAddress", "+15551234567")
                .putExtra("messageReceivedInfoMsgBody", "Landing soon"));
        // The sender arrives with a leading "+" but the conversation is found without it, and its
        // id doubles as the notification id.
        Conversation conversation = SmsRepository.getInstance().findConversationByRecipients("15551234567");
        assertEquals("Landing soon", text(null, Integer.parseInt(conversation.getId())));

        // A failure for a number with no conversation has no thread id to notify under.
        broadcast(new Intent("com.valneria.messageFailure")
                .putExtra("intent_extra_sent_message_to_address", "+15559990000")
                .putExtra("intent_extra_sent_message_body", "Hello"));
        assertEquals("Hello", text(null, 0));
    }

    /** Threads 1 to 3 are notified beside the SIP state; each notification opens its own thread. */
    @Test
    public void sipStateIsFollowedBesideEachThreadsMessage() {
        // The SIP state goes under tag "sip" and id 3, so it sits beside the untagged notification
        // for thread 3 instead of replacing it.
        broadcast(new Intent("com.valneria.sipServiceChange").putExtra("sipServiceStateInfo", "SipServiceAvailable"));
        assertEquals(app.getString(R.string.notification_connected), text("sip", 3));
        for (String from : new String[]{"15551230001", "15551230002", "15551230003"})
            broadcast(new Intent("com.valneria.messageReceived")
                    .putExtra("messageReceivedInfoFromAddress", from)
                    .putExtra("messageReceivedInfoMsgBody", "From " + from));
        // Expects the three senders to get thread ids 1, 2 and 3 in send order;
        // getNotification(thread) finds the untagged notification with that id.
        for (int thread = 1; thread <= 3; thread++) {
            // getSavedIntent gives the Intent that the notification's PendingIntent wraps.
            Intent opened = shadowOf(notifications.getNotification(thread).contentIntent).getSavedIntent();
            assertEquals(String.valueOf(thread), opened.getStringExtra("incoming_message_thread_id"));
        }
        broadcast(new Intent("com.valneria.sipServiceChange").putExtra("sipServiceStateInfo", "SipServiceUnavailable"));
        assertEquals(app.getString(R.string.notification_disconnected), text("sip", 3));
        // Because the tags differ, the SIP update at id 3 left thread 3's message in place.
        assertEquals("From 15551230003", text(null, 3));
    }
}
