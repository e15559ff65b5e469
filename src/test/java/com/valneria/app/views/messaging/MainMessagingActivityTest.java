/*
 * Opens the messaging screen with the intents the conversation list and notifications use and
 * checks composing, sending, segmenting, receiving and the per-message menu. A fake contacts
 * provider answers phone lookups from an in-memory SQLite table. AsyncTasks run inline, and
 * messages are read back through the same SmsRepository the screen writes to. Broadcast helpers
 * stand in for the radio's sent, failed and received events.
 */
package com.valneria.app.views.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valneria.app.AppController;
import com.valneria.app.R;
import com.valneria.app.contentproviders.SmsRepository;
import com.valneria.app.model2.Conversation;
import com.valneria.app.model2.CallInfo;
import com.valneria.app.model2.PurchaseRecord;
import com.valneria.stubs.FlightStandIns;
import com.valneria.sip.HostPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The messaging screen, opened with the intents the conversation list and notifications use. */
@RunWith(RobolectricTestRunner.class)
public class MainMessagingActivityTest {

    /** The phone's contacts: phone rows in the columns ContactsContract names; every other query is empty. */
    public static class Contacts extends ContentProvider {
        /**
         * In-memory table whose columns are the ones ContactsContract's Phone constants name:
         * contact_id, display_name, data1 for the number and data2 for the type.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path creates a database held only in memory, so contacts last only as long as
            // this provider instance.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE data (contact_id INTEGER, display_name TEXT, data1 TEXT, data2 INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any URI other than the phone table gets an empty cursor with the columns asked for,
            // so callers can still read column indexes.
            if (!uri.equals(Phone.CONTENT_URI)) {
                return new MatrixCursor(projection);
            }
            // An empty selection is passed as null, so it matches every row instead of making
            // invalid SQL.
            return db.query("data", projection, selection == null || selection.isEmpty() ? null : selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("data", null, values);
            // Returns the table URI rather than a row URI; the tests ignore the result.
            return uri;
        }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Application app;
    /**
     * Repository singleton; setUp initialises it for every test, and the helpers read back what
     * the screen stored.
     */
    private final SmsRepository sms = SmsRepository.getInstance();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Contact lookups need READ_CONTACTS, so it is granted before any screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Running AsyncTasks on the calling thread makes their results visible right after each
        // click or setText.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers the fake provider under the real contacts authority, so the screen's queries
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        sms.init(app);
    }

    private void addContact(long id, String name, String number) {
        ContentValues v = new ContentValues();
        v.put(Phone.CONTACT_ID, id);
        v.put(Phone.DISPLAY_NAME, name);
        v.put(Phone.NUMBER, number);
        v.put(Phone.TYPE, Phone.TYPE_MOBILE);
        app.getContentResolver().insert(Phone.CONTENT_URI, v);
    }

    /**
     * With a null thread id no extras are added, which opens the New Message screen; otherwise the
     * extras open that thread as a notification would.
     */
    private ActivityController<MainMessagingActivity> open(String threadId, String address) {
        Intent intent = new Intent(app, MainMessagingActivity.class);
        if (threadId != null) {
            intent.putExtra("incoming_message_thread_id", threadId);
            intent.putExtra("incoming_message_from_address", address);
        }
        ActivityController<MainMessagingActivity> c = Robolectric.buildActivity(MainMessagingActivity.class, intent).setup();
        idle();
        return c;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void deliver(String action, String addressKey, String address, String bodyKey, String body) {
        Intent intent = new Intent(action).putExtra(addressKey, address).putExtra(bodyKey, body);
        // Restricted to this app's package and followed by an idle, so the app's receivers run
        // before the next assertion.
        app.sendOrderedBroadcast(intent.setPackage(app.getPackageName()), null);
        idle();
    }

    private void sendResult(boolean ok, String to, String body) {
        // Sends the success or failure broadcast the screen listens for, with the recipient and
        // body that identify the message.
        deliver(ok ? "com.valneria.messageSentSuccessful" : "com.valneria.messageFailure",
                "intent_extra_sent_message_to_address", to, "intent_extra_sent_message_body", body);
    }

    /**
     * Looks a thread up by its stored recipients key, such as 15551234567 for 555-123-4567; an
     * unknown key gives an empty list, and at most 50 messages are read.
     */
    private List<CallInfo> messages(String recipients) {
        Conversation conversation = sms.findConversationByRecipients(recipients);
        return conversation == null ? Collections.<CallInfo>emptyList() : sms.queryConversationMessages(conversation, "50");
    }

    private String text(MainMessagingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String thread(CallInfo... infos) {
        List<CallInfo> list = new ArrayList<>();
        Collections.addAll(list, infos);
        // The first message's type picks the store: type 1 is saved as a received thread, anything
        // else as a sent one. The thread id is returned.
        return infos[0].getType() == 1 ? sms.saveReceivedConversation(list) : sms.saveSentConversation(list);
    }

    @Test
    public void newMessagePicksAContactAndCountsBytes() {
        addContact(1, "Ann Lee", "555-123-4567");
        addContact(2, "Bo Kim", "555-987-6543");
        MainMessagingActivity a = open(null, null).get();
        assertEquals("New Message", text(a, R.id.text_header));
        assertFalse(a.findViewById(R.id.send_message).isEnabled());

        ((EditText) a.findViewById(R.id.recipient_text)).setText("Ann");
        idle();
        ListView results = a.findViewById(R.id.smart_dial_list_view);
        assertEquals(View.VISIBLE, a.findViewById(R.id.smartDialContainer).getVisibility());
        assertEquals(1, results.getAdapter().getCount());
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("Ann Lee", ((TextView) row.findViewById(R.id.smart_calls_name)).getText().toString());
        assertEquals("Mobile", ((TextView) row.findViewById(R.id.phone_type)).getText().toString());
        results.performItemClick(row, 0, 0);
        assertEquals("Ann Lee", text(a, R.id.recipient_text));
        assertEquals(View.GONE, a.findViewById(R.id.smartDialContainer).getVisibility());

        ((EditText) a.findViewById(R.id.messages_compose_edit_text)).setText("héllo");
        // The counter counts UTF-8 bytes: "héllo" has 5 characters, but é takes 2 bytes, so it
        // reads 6/140.
        assertEquals("6/140", text(a, R.id.messages_character_count));
        assertTrue(a.findViewById(R.id.send_message).isEnabled());
        a.findViewById(R.id.send_message).performClick();
        idle();
        // The thread is stored under the number with a leading 1, while the header switches to the
        // picked contact's name.
        assertEquals("héllo", messages("15551234567").get(0).getBody());
        assertEquals("Ann Lee", text(a, R.id.text_header));
    }

    @Test
    public void recipientStartingWith911IsBlocked() {
        MainMessagingActivity a = open(null, null).get();
        ((EditText) a.findViewById(R.id.recipient_text)).setText("9115551234");
        ((EditText) a.findViewById(R.id.messages_compose_edit_text)).setText("help");
        a.findViewById(R.id.send_message).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.messaging_911_blocked), shadowOf(dialog).getTitle().toString());
        assertTrue(messages("9115551234").isEmpty());
        assertEquals("help", text(a, R.id.messages_compose_edit_text));
    }

    @Test
    public void sendStoresPendingThenTheResultMarksIt() {
        MainMessagingActivity a = open(null, null).get();
        ((EditText) a.findViewById(R.id.recipient_text)).setText("555-123-4567");
        idle();
        ((EditText) a.findViewById(R.id.messages_compose_edit_text)).setText("Hello");
        a.findViewById(R.id.send_message).performClick();
        // stored pending in the recipient's thread before any result
        CallInfo stored = messages("15551234567").get(0);
        // Types seen in this test: 6 while pending, 5 after a failure broadcast, 2 after a success
        // broadcast; the digits are stored without dashes.
        assertEquals(6, stored.getType());
        assertEquals("5551234567", stored.getToDigits());
        assertEquals("5551234567", text(a, R.id.text_header));
        // After the first send the recipient field and suggestions hide, and the header shows the
        // bare digits when no contact matches.
        assertEquals(View.GONE, a.findViewById(R.id.recipient_text).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.smartDialContainer).getVisibility());

        idle();
        assertEquals(View.GONE, a.findViewById(R.id.add_contact).getVisibility());
        sendResult(false, "5551234567", "Hello");
        assertEquals(5, messages("15551234567").get(0).getType());
        ListView thread = a.findViewById(R.id.messages_conversation_list);
        View row = thread.getAdapter().getView(0, null, thread);
        // A failure broadcast shows the failed indicator on the row; a later success for the same
        // recipient and body hides it again.
        assertEquals(View.VISIBLE, row.findViewById(R.id.messages_failed_message_indicator).getVisibility());

        sendResult(true, "5551234567", "Hello");
        assertEquals(2, messages("15551234567").get(0).getType());
        row = thread.getAdapter().getView(0, null, thread);
        assertEquals(View.GONE, row.findViewById(R.id.messages_failed_message_indicator).getVisibility());
    }

    @Test
    public void bodyJustOver140BytesGoesAsTwoSegments() {
        MainMessagingActivity a = open(null, null).get();
        EditText compose = a.findViewById(R.id.messages_compose_edit_text);
        compose.setText(new String(new char[278]).replace('\0', 'x'));
        // 278 single-byte characters exceed 140, so the counter adds a second line with the
        // segment count.
        assertEquals("278/140\n(2)", text(a, R.id.messages_character_count));
        // 139 ASCII bytes, then a 3-byte character that would cross the 139-byte budget
        String body = new String(new char[138]).replace('\0', 'a') + "€b";
        compose.setText(body);
        // 138 + 3 + 1 gives 142 bytes; the split must not cut the 3-byte euro character, so it
        // starts the second segment.
        assertEquals("142/140\n(2)", text(a, R.id.messages_character_count));
        ((EditText) a.findViewById(R.id.recipient_text)).setText("5550001111");
        a.findViewById(R.id.send_message).performClick();
        // not idled: Robolectric gives two ordered broadcasts in flight to one receiver the same
        // pending result ("Broadcast already finished"), and each segment's failure is one
        List<CallInfo> stored = messages("15550001111");
        assertEquals(2, stored.size());
        // The two stored rows must rejoin to the exact body, with the second holding only "€b".
        assertEquals(body, stored.get(0).getBody() + stored.get(1).getBody());
        assertEquals("€b", stored.get(1).getBody());
    }

    @Test
    public void incomingMessageReloadsTheOpenThreadOrNotifies() {
        // Type 1 saves a received thread; its id is reused to open the screen on that thread.
        String id = thread(new CallInfo(null, "5551234567", "me", null, "First", null, 1000L, 1, null));
        MainMessagingActivity a = open(id, "15551234567").get();
        ListView list = a.findViewById(R.id.messages_conversation_list);
        assertEquals(1, list.getAdapter().getCount());

        deliver("com.valneria.messageReceived", "messageReceivedInfoFromAddress", "5551234567",
                "messageReceivedInfoMsgBody", "Second");
        // A message from the open thread's number reloads the list at once and is stored in the
        // same thread.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, messages("15551234567").size());

        deliver("com.valneria.messageReceived", "messageReceivedInfoFromAddress", "5550001111",
                "messageReceivedInfoMsgBody", "Other");
        String other = sms.findConversationByRecipients("15550001111").getId();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // A message from another number leaves the open list unchanged and instead posts a
        // notification whose id is that thread's numeric id.
        assertNotNull(shadowOf(nm).getNotification(Integer.parseInt(other)));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void threadShowsNewestUpToTheSettingAndItsMenuActs() {
        // Sets a limit of two, so of three stored messages only the newest two are listed.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("messagecount", "2").commit();
        String id = thread(new CallInfo(null, "5551234567", "me", null, "one", null, 1000L, 1, null));
        thread(new CallInfo(null, "me", "5551234567", null, "two", null, 2000L, 6, null));
        // Marks the pending "two" as failed (type 5), so its row offers resend.
        sms.updateMessageType(new CallInfo(null, "me", "5551234567", null, "two", null, 0L, 5, null), 5);
        thread(new CallInfo(null, "5551234567", "me", null, "three", null, 3000L, 1, null));
        addContact(1, "Ann Lee", "555-123-4567");
        // Both numbers end the same; the header must use the contact whose number matches exactly.
        addContact(2, "Ann Work", "1-555-123-4567");

        // of the two numbers that end alike, the exact one names the thread
        MainMessagingActivity a = open(id, "15551234567").get();
        assertEquals("Ann Lee", text(a, R.id.text_header));
        ListView list = a.findViewById(R.id.messages_conversation_list);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        View failed = adapter.getView(0, null, list);
        assertEquals("two", ((TextView) failed.findViewById(R.id.messages_message)).getText().toString());
        assertNotNull(((TextView) adapter.getView(1, null, list).findViewById(R.id.messages_message_time)).getText());

        // Counts show the received row has two menu items and the failed row three, the extra one
        // being resend.
        assertEquals(2, menuFor(list, 1));
        pick(R.id.copy_message);
        assertEquals("three", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        assertEquals(3, menuFor(list, 0));
        pick(R.id.resend_message);
        // sent again to the row's own recipient, so the same row turns pending
        assertEquals(6, messages("15551234567").get(1).getType());
        idle();

        menuFor(list, 0);
        pick(R.id.delete_message);
        idle();
        // Deleting the row leaves two of the three stored messages.
        assertEquals(2, messages("15551234567").size());
    }

    private int menuFor(ListView list, int position) {
        // The long-click listener is called directly first, as a real long press would, so the
        // screen records the position before the menu opens.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        // Layout gives the list child views, so getChildAt can return the row the context menu is
        // opened for.
        list.layout(0, 0, 480, 800);
        assertTrue(list.showContextMenuForChild(list.getChildAt(position)));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        return menu.getListView().getAdapter().getCount();
    }

    private void pick(int itemId) {
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Clicks every item whose id matches; menu items are expected to have distinct ids.
            if (((android.view.MenuItem) items.getItem(i)).getItemId() == itemId) {
                shadowOf(menu).clickOnItem(i);
            }
        }
    }

    @Test
    public void withARecentPassTheScreenConnectsAndHearsTheSipState() throws Exception {
        FlightStandIns.start();
        HostPhone.bindSipService(app);
        HostPhone.groundRegistered(app);

        ActivityController<MainMessagingActivity> c = open(null, null);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

        // A receipt stamped with the current time counts as a recent pass; pausing and resuming
        // makes the screen check again.
        sms.saveReceipt(new PurchaseRecord("BOS", "SFO", System.currentTimeMillis(), 1L, "N1", "F1"));
        c.pause().resume();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        String connected = app.getString(R.string.notification_connected);
        // Polls for up to 20 s until the notification tagged "sip" with id 3 shows the connected
        // text.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && (nm.getActiveNotifications().length == 0 || !connected.equals(shadowOf(nm).getNotification("sip", 3).extras.getString("android.text"))); ) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(connected, shadowOf(nm).getNotification("sip", 3).extras.getString("android.text"));
        // Disconnects so the SIP session does not carry over into other tests.
        AppController.getInstance().disconnect(c.get());
    }
}
