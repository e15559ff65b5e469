package com.valneria.app.views.messaging;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Telephony.TextBasedSmsColumns;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneria.app.AppController;
import com.valneria.app.R;
import com.valneria.app.contentproviders.SmsRepository;
import com.valneria.app.model2.CallInfo;
import com.valneria.app.model2.ItemList;
import com.valneria.app.notifications.NotificationHelper;
import com.valneria.app.utils.AnalyticsTracker;
import com.valneria.app.utils.ContactsUtils;
import com.valneria.app.views.groundreg.GroundRegWelcomeActivity;
import com.valneria.sip.ConnectionListener;
import com.valneria.sip.EventType;
import com.valneria.sip.MessageListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity for creating new messages and viewing existing conversations.
 */
public class MainMessagingActivity extends Activity implements
        ContactSelectionListener,
        ConnectionListener,
        MessageListener,
                      TextWatcher {

    // -- CONSTANTS --
    private static final String TAG = "MessageThreadActivity";
    /**
     * Byte limit of one SMS in UTF-8. Segments hold at most maxLength - 1 bytes.
     * CharacterCountWatcher's segment count repeats 139, so keep it in step.
     */
    final int maxLength = 140;  // Max number of characters allowed for SMS message

    // Fragments
    private SmartDialFragment smartDialFragment;
    private ConversationFragment conversationFragment;
    FragmentManager fragmentManager = getFragmentManager();
    private FrameLayout smartDialContainer;

    // -- Views --
    private EditText recipientText;
    private EditText composeEditText;
    private Button sendButton;
    private Button addContactButton;
    private TextView headerText;
    TextView characterCount;

    // -- other --
    private String threadId;
    private AppController messagingManager;
    private Intent intent;
    private ArrayList<ItemList> conversationContacts = new ArrayList<>();
    private String lastToValue;
    private boolean isContactSelected = false; // Is the To Field populated with a selected contact (true), or is the user typing in the To Field (false)

    /**
     * Counts characters in the message field. The activity itself watches the To field.
     */
    private TextWatcher textWatcher = new CharacterCountWatcher(this);

    // -- Text Messaging Logic --
    /**
     * Set proper conversation views based on Activity intent:
     * If intent parameters specifies a message reply, show the conversation view by default. Otherwise,
     * show SmartDialFragment so that a new conversation can be started.
     */
    private void updateFromIntent() {
        // Reply mode hides smart dial, the add-contact button and the To field. New-message mode
        // shows smart dial only while no contact is selected.
        boolean hasIncomingThread = hasIncomingThread();
        if (hasIncomingThread){
            showSmartDial(false);
            setAddContactVisible(false);
            recipientText.setVisibility(View.GONE);

            String incomingNumber = intent.getStringExtra("incoming_message_from_address");
            // When no contact matches, the raw address fills both the hidden To field and the
            // header.
            ItemList incomingContact = ContactsUtils.getInstance().findContactBySuffix(incomingNumber);

            if (incomingContact != null){ //If the incoming number matches a contact
                conversationContacts.add(incomingContact);
                headerText.setText(incomingContact.getName());
            } else {
                // Set before setText, as onContactSelected does, so afterTextChanged keeps reply mode.
                lastToValue = incomingNumber;
                recipientText.setText(intent.getStringExtra("incoming_message_from_address"));
                headerText.setText(intent.getStringExtra("incoming_message_from_address"));
            }
        } else if(!hasIncomingThread) {
            showSmartDial(!isContactSelected);
            headerText.setText(R.string.messaging_new_message);

            if(recipientText.getVisibility() != View.VISIBLE)
                recipientText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show or hide the SmartDialFragment list of SMS contacts.
     * @param show True if SmartDialFragment should be shown, false to hide SmartDialFragment
     */
    private void showSmartDial(boolean show) {
        // If this result is not PackageManager.PERMISSION_GRANTED, the method changes nothing,
        // neither showing nor hiding the container.
        boolean canShowContacts = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        if (canShowContacts) {

            if (show) {

                // The "smartdial" tag keeps the fragment from being added twice. The same instance
                // is reused once created, and afterTextChanged looks it up under the same tag.
                if (!isFragmentAdded("smartdial"))
                {
                    //Create the new SmartDialFragment if necessary
                    if(smartDialFragment == null) {
                        smartDialFragment = new SmartDialFragment();
                    }
                    fragmentManager.beginTransaction().add(R.id.smartDialContainer, smartDialFragment, "smartdial").commit();
                }
                smartDialContainer.setVisibility(View.VISIBLE);
            } else {
                smartDialContainer.setVisibility(View.GONE);
            }
        }
    }

    private void setAddContactVisible(boolean visible) {
        if (visible)
            addContactButton.setVisibility(View.VISIBLE);
        else
            addContactButton.setVisibility(View.GONE);
    }

    /**
     * Show the existing conversation if a thread id is present
     * @return true if a conversation is already selected
     */
    private boolean hasIncomingThread() {
        // True once onCreate read a thread id, or after sendMessage stored one in the intent.
        return threadId != null || (intent != null && intent.getStringExtra("incoming_message_thread_id") != null);
    }

    /**
     * Call the conversation fragment to load messages for the given threadId
     */
    private void updateThreadId() {
        // conversationFragment is created in onCreate, so this only skips calls made before then.
        if (conversationFragment != null) {
            Log.d(TAG, "Update ThreadId");
            conversationFragment.loadConversation(threadId);
        }
    }

    /**
     * Enable or disable the send message button based on number of characters in the message field.
     */
    final void updateSendButton() {
        // Only emptiness is checked, because sendMessage splits long text. Whitespace-only text
        // enables the button, but sendMessage sends nothing because it trims first.
        boolean messageValidLength = composeEditText.getText().length() > 0;
        if (messageValidLength) {
            sendButton.setEnabled(true);
            Log.d(TAG,"Send is Enabled :true");
        } else {
            Log.d(TAG,"Send is Enabled :false");
            sendButton.setEnabled(false);
        }
    }

    //-- Utility functions --

    /**
     * Show a warning when the user attempts to send an SMS to 911.
     */
    private void show911Warning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.messaging_911_blocked);
        builder.setCancelable(true);
        // The dismiss button only cancels the dialog. Nothing is sent and the typed message stays.
        builder.setNegativeButton(getString(R.string.messaging_911_blocked_dismiss), new MessagingDismissDialogListener(this));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private boolean isFragmentAdded(String tag) {
        Fragment f = fragmentManager.findFragmentByTag(tag);
        boolean added = f != null;

        Log.d(TAG,tag+" added: "+added);
        return(added);

    }

    /**
     * If the parameter message is greater than 140 bytes, break the message into
     * segments of at most 139 bytes without breaking individual utf-8 characters.
     * (a character may take up to 4 bytes when using utf-8)
     * @param fullMessage  String message of varying length
     * @return             List containing each segment of fullMessage, or null if UTF-8 is unsupported.
     */
    private List<String> splitMessage(String fullMessage) {
        List<String> messageSegments;

        try {
            messageSegments = new ArrayList<>();
            byte[] bytes = fullMessage.getBytes("UTF-8");

            // Exactly 140 bytes stays one segment. Example: 300 ASCII bytes split into 139, 139
            // and 22.
            if (bytes.length > maxLength) {
                while (fullMessage.getBytes("UTF-8").length > 0) {
                    // Byte budget for this segment, reduced to the remaining length for the last
                    // piece.
                    int currentByte = maxLength - 1;
                    byte[] fullByteSequence = fullMessage.getBytes("UTF-8");

                    if (fullByteSequence.length < maxLength - 1) {
                        currentByte = fullByteSequence.length;
                    }
                    // Counts UTF-16 chars, not bytes, because substring below cuts by char index.
                    int runningCount = 0; //Counts UTF-16 chars that fit in this segment
                    int i = 0;

                    while (i < currentByte) {
                        int charCount = 1; //UTF-16 chars taken by the current character
                        //Judging multi-byte characters by the number of 1's preceeding
                        //        the first 0 in a given byte.
                        if ((fullByteSequence[i] & 128) == 0) {
                            //First control bit is 0. One-byte (normal ASCII) character
                            //"1000 0000" <-- 128
                            i++;

                        } else if ((fullByteSequence[i] & 224) == 192) {
                            //First 3 control bits are "110". Two-byte character
                            //"1110 0000" <-- 224
                            i = i + 2;

                        } else if ((fullByteSequence[i] & 240) == 224) {
                            //First 4 control bits are "1110". Three-byte character
                            //"1111 0000" <-- 240
                            i = i + 3;

                        } else {
                            //Otherwise the character takes four bytes total,
                            //stored as a surrogate pair of two chars.
                            i = i + 4;
                            // A 4-byte UTF-8 character is a surrogate pair, so it takes two chars
                            // in the Java string.
                            charCount = 2;
                        }
                        //Only count characters that fit completely within the segment
                        if (i <= currentByte) {
                            // A character crossing the budget is not counted, so it starts the
                            // next segment. Example: a 3-byte character at bytes 138 to 140 ends
                            // at i = 141, past the budget of 139.
                            runningCount = runningCount + charCount;
                        }
                    }
                    messageSegments.add(fullMessage.substring(0, runningCount));
                    fullMessage = fullMessage.substring(runningCount);
                }
            } else {
                messageSegments.add(fullMessage);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // UTF-8 is a charset every Java platform must support, so this branch is not reached
            // in practice.
            messageSegments = null;
        }
        return (messageSegments);
    }

    /**
     * @param toField To field string
     * @return if the To number is/starts with 911,
     */
    private boolean is911(String toField) {
        boolean is911;

        // Blocks any recipient that begins with 911, such as "9115551234", not only "911" itself.
        is911 = toField.equalsIgnoreCase("911") || toField.startsWith("911");

        return(is911);
    }

    private boolean isNumeric(String input) {
        boolean isNumeric = false;
        try {
            Double.parseDouble(input);
            isNumeric = true;
        } catch (NumberFormatException e) {
            // Ignore
        }
        return isNumeric;
    }

    //-- Listener implementations --

    /**
     * Update contents of toField when a contact is selected.
     *
     * @param contact New recipient selected by the user.
     */
    @Override
    public void onContactSelected(ItemList contact){
        // Assumes the contact has an item; an empty item list throws here.
        Log.i(TAG, "Contact Selected " + contact.getItems().get(0).getAddress());

        // Membership uses ItemList equality.
        if (!conversationContacts.contains(contact))
        {
            Log.d(TAG,"Add Contact");
            conversationContacts.add(contact);
        }
        // Set before setText so afterTextChanged sees the same value and keeps the selection
        // instead of clearing it.
        lastToValue = contact.getName();
        recipientText.setText(contact.getName());
        isContactSelected = true;
        showSmartDial(false);
        composeEditText.requestFocus();
    }

    @Override
    public void onResultsFound(Boolean found){
       showSmartDial(found);
       // The add-contact button shows only when smart dial has no results.
       setAddContactVisible(!found);
        Log.d(TAG,"has smartdial results: " + found);
    }

    @Override
    public void onStatusChanged(String status){
        // The argument is compared with event names: SIP_CONNECTION_SUCCESS posts notification 0,
        // SIP_DISCONNECTED posts 1, and any other value is ignored.
        if(status.equalsIgnoreCase(EventType.SIP_CONNECTION_SUCCESS.toString())) {
            NotificationHelper.getInstance().showSipNotification(0, GroundRegWelcomeActivity.class);
        } else if(status.equalsIgnoreCase(EventType.SIP_DISCONNECTED.toString())) {
            NotificationHelper.getInstance().showSipNotification(1, GroundRegWelcomeActivity.class);
        }
    }

    public void sendSms(String to, String body){
        // Separators are stripped for sending, but the record below keeps the number as typed.
        messagingManager.sendMessage(body, PhoneNumberUtils.stripSeparators(to));
        CallInfo callInfo = new CallInfo(null, "me", to, null, body, null, System.currentTimeMillis(), TextBasedSmsColumns.MESSAGE_TYPE_QUEUED, null);
        SmsRepository.getInstance().updateMessageType(callInfo, TextBasedSmsColumns.MESSAGE_TYPE_QUEUED);
    }

    @Override
    public void onMessageSent(String to, String message, boolean success){
        Log.d("SendTextMessage STATUS", "SendText To:" + to + " Status:   " + success);
        int messageType;
        // Stores the send result as sent on success or failed on failure, then reloads the open
        // conversation.
        if(success)
            messageType = TextBasedSmsColumns.MESSAGE_TYPE_SENT;
        else
            messageType = TextBasedSmsColumns.MESSAGE_TYPE_FAILED;

        CallInfo callInfo = new CallInfo(null, "me", to, null, message, null, System.currentTimeMillis(), messageType, null);
        SmsRepository.getInstance().updateMessageType(callInfo, messageType);
        updateThreadId();
    }

    @Override
    public void onError(String message) {
        NotificationHelper.getInstance().showSipNotification(2, GroundRegWelcomeActivity.class);
        AnalyticsTracker.trackError("SIP", "Registration", "message", message);
    }

    @Override
    public void onMessageError(String pMessage) {
        AnalyticsTracker.trackError("Messaging", "Send/Receive", "error", pMessage);
    }

    @Override
    public void onMessageInfo(String message) {
        AnalyticsTracker.trackError("Messaging", "Send/Receive", "message", message);
    }

    // Store the message and reload or create new conversation
    @Override
    public void onMessageReceived(String from, String body) {
        long currentTime = System.currentTimeMillis();
        CallInfo callInfo = new CallInfo(null, from, "me", null, body, null, currentTime, TextBasedSmsColumns.MESSAGE_TYPE_INBOX, null);
        List<CallInfo> callList = new ArrayList<>();
        callList.add(callInfo);
        String messageThread = SmsRepository.getInstance().saveReceivedConversation(callList);

        // A message for the open thread reloads the view. Any other thread raises a notification
        // instead.
        if (messageThread.equals(threadId)) {
            updateThreadId(); // Reload conversation if message belongs to the current conversation
        } else {
            NotificationHelper.getInstance().showMessageNotification(callInfo, messageThread, MainMessagingActivity.class, false);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Runs when the fragment attaches, for instance after recreation, so its results follow
        // the restored To text.
        if (fragment instanceof SmartDialFragment){
            if (lastToValue != null){ //Update SmartDial search results to reflect latest toField contents
                SmartDialFragment smartDialFragment = (SmartDialFragment) fragment;
                smartDialFragment.search(lastToValue);
            }
        }
    }

    //-- On Click Handlers --
    // Give focus to the composeEditField when the view is clicked
    public void onClick(View v) {
        composeEditText.requestFocus();
    }

    /**
     * Initialize contents of To and Message view fields appropriate to whether
     * an existing thread is selected (ie. starting an Activity for a reply to
     * an incoming text message), or whether the user is starting a new message.
     *
     * @param savedInstanceState state of the application prior to loss of focus
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_messaging);
        super.onCreate(savedInstanceState);
        // Zero disables window animations for this activity.
        getWindow().setWindowAnimations(0);

        // Get the message manager
        messagingManager = AppController.getInstance();

        // Initialize the SMS repository
        SmsRepository.getInstance().init(this);

        // Instantiate standard views
        composeEditText = (EditText) findViewById(R.id.messages_compose_edit_text);
        composeEditText.addTextChangedListener(textWatcher);

        characterCount = (TextView) findViewById(R.id.messages_character_count);
        // Starts as "0/140"; CharacterCountWatcher replaces it with the formatted count on the
        // first edit.
        characterCount.setText("0" + "/" + maxLength);

        smartDialContainer = (FrameLayout) findViewById(R.id.smartDialContainer);
        conversationFragment = new ConversationFragment();
        fragmentManager.beginTransaction().add(R.id.conversationContainer, conversationFragment, "conversation").commit();

        sendButton = (Button) findViewById(R.id.send_message);

        intent = getIntent();
        if (intent != null) {
            threadId = intent.getStringExtra("incoming_message_thread_id");
        }

        if (threadId != null) {  // Cancel any notification associated with this threadId
            // The thread id must be a decimal integer; it is used as the notification id. A
            // non-numeric id throws NumberFormatException.
            int threadIdInt = Integer.parseInt(threadId) ;
            NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(threadIdInt);
        }

        headerText = (TextView) findViewById(R.id.text_header);

        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.back_button_layout);
        backButton.setOnClickListener(new MessagingBackClickListener(this));
        addContactButton = (Button) findViewById(R.id.add_contact);

        recipientText = (EditText) findViewById(R.id.recipient_text);
        if (savedInstanceState != null) {
            // Keys must match those written in onSaveInstanceState.
            String recipient = savedInstanceState.getString("toField");
            recipientText.setText(recipient);
            conversationContacts = savedInstanceState.getParcelableArrayList("conversationContacts");
            isContactSelected = savedInstanceState.getBoolean("isContactSelected");
            lastToValue = savedInstanceState.getString("lastToValue");
            composeEditText.setText(savedInstanceState.getString("message"));
        }

        // Added only after the To field is restored, so that setText does not fire
        // afterTextChanged and clear the restored contacts.
        recipientText.addTextChangedListener(this);
        if (isContactSelected) {
            composeEditText.requestFocus();
        } else {
            recipientText.requestFocus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The session stops on every pause.
        messagingManager.unregisterReceivers();
        AnalyticsTracker.pauseLifecycleData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsTracker.collectLifecycleData(this);

        // Register for connection and message callbacks
        messagingManager.setConnectionListener(this);
        messagingManager.setMessageListener(this);
        // When hasRecentPurchase() is true, SIP connects with this screen as its listener.
        boolean termsAccepted = messagingManager.hasRecentPurchase();
        if (termsAccepted) {
            messagingManager.connect(this);
        }

        // Runs on every resume, and again after each send, so the view follows the thread id and
        // address held in the intent.
        updateFromIntent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("toField", recipientText.getText().toString());
        outState.putParcelableArrayList("conversationContacts", conversationContacts);
        outState.putBoolean("isContactSelected", isContactSelected);
        outState.putString("lastToValue", lastToValue);
        outState.putString("message", composeEditText.getText().toString());
    }

    // Ignore
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void sendMessage(View view){
        String to;

        // A selected contact's first address takes priority over any typed To text.
        if (!conversationContacts.isEmpty()) {
            to = conversationContacts.get(0).getItems().get(0).getAddress();
        } else {
            to = recipientText.getText().toString().trim();
        }

        String body = composeEditText.getText().toString().trim();

        // Checked before the empty checks, so a 911 recipient shows the warning even when the body
        // is empty.
        if (is911(to)) {
            show911Warning();
        } else if ((to.length() > 0) && (body.length() > 0)) {
            // Each segment is sent on its own, and all segments are saved together as one
            // conversation.
            List<String> messages = splitMessage(body);
            List<CallInfo> callInfo = new ArrayList<>();
            CallInfo ci;

            for (String message : messages) {
                ci = new CallInfo(null, "me", to, null, message, null, System.currentTimeMillis(), TextBasedSmsColumns.MESSAGE_TYPE_QUEUED, null);
                callInfo.add(ci);
                messagingManager.sendMessage(message, to);
            }

            // The returned thread id becomes the current thread for the reload below.
            threadId = SmsRepository.getInstance().saveSentConversation(callInfo);

            // getIntent() is the same object as intent, so these extras switch updateFromIntent
            // into reply mode.
            getIntent().putExtra("incoming_message_thread_id", threadId);
            composeEditText.setText("");
            intent.putExtra("incoming_message_from_address", PhoneNumberUtils.stripSeparators(to));   // Use UI from existing threads
            updateFromIntent();
            updateThreadId(); // Display thread for just-sent message
        }
    }

    /********************************************************
     *                   TEXT WATCHERS                      *
     *******************************************************/

    @Override
    public void afterTextChanged(Editable s) {
        String toValue = s.toString();

        // Only text that differs from lastToValue counts as an edit; setting the selected contact
        // name is ignored this way. A real edit drops the selected contacts.
        if (!toValue.equals(lastToValue)) {
            isContactSelected = false;
            conversationContacts.removeAll(conversationContacts);
            lastToValue = recipientText.getText().toString();
            showSmartDial(true);

            // FragmentTransaction.commit() is asynchronous, so a fragment added just now may not
            // be found yet. onAttachFragment runs the search in that case.
            if (smartDialFragment != null) {
                if (isFragmentAdded("smartdial")){
                    smartDialContainer.setVisibility(View.VISIBLE);
                    smartDialFragment.search(lastToValue); // Update SmartDial query results
                }
            }
        }
    }

}
