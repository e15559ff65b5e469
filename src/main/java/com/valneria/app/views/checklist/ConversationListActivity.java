/*
 * Runs the conversation list screen and decides on each resume whether to connect SIP directly or
 * show the checklist dialog first. onResume sets the new-message text from the current SIP state,
 * runs showChecklistDialog, registers this activity as the controller's connection listener, and
 * reloads the embedded fragment's conversations. SIP status and error callbacks post notifications
 * and switch the new-message text between the add-contact label and empty. The controller is
 * obtained at the end of onCreate, and onResume and onPause rely on it being set by then.
 */
package com.valneria.app.views.checklist;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valneria.app.AppController;
import com.valneria.app.R;
import com.valneria.app.notifications.NotificationHelper;
import com.valneria.app.utils.AnalyticsTracker;
import com.valneria.app.utils.ContactsUtils;
import com.valneria.app.views.groundreg.GroundRegWelcomeActivity;
import com.valneria.app.views.menu.MenuActivity;
import com.valneria.app.views.messaging.MainMessagingActivity;
import com.valneria.sip.ConnectionListener;
import com.valneria.sip.EventType;

/**
 * This activity contains a list of conversations.
 * It implements the hub to the other activities in the application.
 * Main Messaging Activity and the Settings Activity can be triggered from here
 */
public class ConversationListActivity extends Activity implements ConnectionListener {

    /**
     * Set from AppController.getInstance() as the last step of onCreate; every other method
     * dereferences it without a null check.
     */
    AppController registrationManager;

    /**
     * Holds the add-contact text while SIP is connected and is empty otherwise; a click opens
     * messaging with request code 1.
     */
    private TextView newMessageIcon;
    private ImageView settingsIcon;

    /**
     * Set to this in onCreate so the anonymous click listener can build its Intent.
     */
    Context context;

    /**
     * Logs in automatically only when ground-registered, airplane mode is on, the controller is
     * enabled and the receipt is valid. Otherwise it shows the checklist dialog.
     */
    public void showChecklistDialog(){

        // Read once here; the auto-connect condition below uses these snapshots, while isEnabled
        // is queried again each time it appears.
        boolean isFlightMode = registrationManager.isAirplaneModeOn();
        boolean isGroundRegistered = registrationManager.isRegistered();
        Log.i("FLIGHTINFO", "Checking flight info to show Checklist dialog - conversation list activity");
        // Stays false when the controller is disabled, so the auto-connect branch cannot be taken
        // then.
        boolean hasValidPass = false;

        if (registrationManager.isEnabled()) {
            hasValidPass = registrationManager.isReceiptValid();
            // With an invalid receipt while SIP is connected, SIP disconnects, with a listener that
            // only posts notifications.
            if (!hasValidPass && registrationManager.isSipConnected()) {
                Log.i("RECEIPT", "Disconnecting due to pass invalidation");
                // The listener is a separate anonymous object, not this activity, so the
                // disconnect result never changes newMessageIcon; it posts notification codes 0, 1
                // and 2 the same way this activity's own handlers do.
                registrationManager.disconnect(new ConnectionListener() {
                    @Override
                    public void onError(String error) {
                        NotificationHelper.getInstance().showSipNotification(2, GroundRegWelcomeActivity.class);
                    }

                    @Override
                    public void onStatusChanged(String status) {
                        if (status.equalsIgnoreCase(EventType.SIP_CONNECTION_SUCCESS.toString())) {
                            NotificationHelper.getInstance().showSipNotification(0, GroundRegWelcomeActivity.class);
                        } else if (status.equalsIgnoreCase(EventType.SIP_DISCONNECTED.toString())) {
                            NotificationHelper.getInstance().showSipNotification(1, GroundRegWelcomeActivity.class);
                        }
                    }
                });
            }
        }

        // Example: registered, airplane mode on, controller enabled, but the receipt is invalid,
        // so hasValidPass is false and the dialog branch runs right after the disconnect is
        // requested.
        if (isGroundRegistered && isFlightMode && registrationManager.isEnabled() && hasValidPass) {
            registrationManager.connect(this);
        } else {
            // Cleared so the add-contact action stays hidden until a connection success sets it
            // again.
            newMessageIcon.setText("");
            Fragment checklistDialog = getFragmentManager().findFragmentByTag("checklistdialog");
            // The tag lookup keeps repeated resumes from stacking a second dialog while one is
            // still shown.
            if (checklistDialog == null) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ChecklistListener listener = new ChecklistListener() {

                    @Override
                    public void onConfirm() {
                        // When already connected, confirming reuses the connected path, which
                        // dismisses the dialog and restores the "+" text.
                        if (!registrationManager.isSipConnected())
                            registrationManager.connect(ConversationListActivity.this);
                        else
                            ConversationListActivity.this.onStatusChanged(EventType.SIP_CONNECTION_SUCCESS.toString());
                    }

                    // Cancel does nothing, so the dialog closes with the new-message text still
                    // empty.
                    @Override
                    public void onCancel() { }
                };
                DialogFragment newFragment = ChecklistDialogFragment.newInstance(listener);
                // show commits a fragment transaction and can throw IllegalStateException once the
                // activity state is saved; it is only logged, and no dialog appears.
                try {
                    newFragment.show(ft, "checklistdialog");
                } catch(IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onStatusChanged(String status) {
        NotificationHelper notificationHelper = NotificationHelper.getInstance();
        // The status is matched case-insensitively against the enum text; any other status is
        // ignored.
        if (status.equalsIgnoreCase(EventType.SIP_CONNECTION_SUCCESS.toString())) {
            ChecklistDialogFragment checklistDialog = (ChecklistDialogFragment) getFragmentManager().findFragmentByTag("checklistdialog");
            if (checklistDialog != null) {
                // The dialog's button is switched to the connected label and hidden before
                // dismissal; dismissAllowingStateLoss avoids the exception a plain dismiss throws
                // after state is saved.
                checklistDialog.setBuyButton(R.string.checklist_connected, View.GONE, 0.3f);
                checklistDialog.dismissAllowingStateLoss();
            }
            notificationHelper.showSipNotification(0, GroundRegWelcomeActivity.class);
            newMessageIcon.setText(getString(R.string.messaging_add_contact));
        } else if (status.equalsIgnoreCase(EventType.SIP_DISCONNECTED.toString())) {
            notificationHelper.showSipNotification(1, GroundRegWelcomeActivity.class);
            newMessageIcon.setText("");
        }
    }

    @Override
    public void onError(String error) {
        // Errors post notification code 2, clear the new-message text and report the error string
        // to analytics.
        NotificationHelper.getInstance().showSipNotification(2, GroundRegWelcomeActivity.class);
        newMessageIcon.setText("");
        AnalyticsTracker.trackError("SIP", "Registration", "message", error);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ContactsUtils contactsUtils = ContactsUtils.getInstance();
        contactsUtils.init(this);

        context = this;

        setContentView(R.layout.activity_conversation_list);

        // Made visible here, but its text stays unset until onResume.
        newMessageIcon = (TextView) findViewById(R.id.new_message_icon);
        newMessageIcon.setVisibility(View.VISIBLE);
        newMessageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(context, MainMessagingActivity.class);
                startActivityForResult(mainIntent, 1);
            }
        });
        settingsIcon = (ImageView) findViewById(R.id.settings_icon);
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the base context rather than the activity to build the settings Intent.
                Intent settingsIntent = new Intent(getBaseContext(), MenuActivity.class);
                startActivity(settingsIntent);
            }
        });

        registrationManager = AppController.getInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Controller receivers are unregistered on every pause.
        registrationManager.unregisterReceivers();
        AnalyticsTracker.pauseLifecycleData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.collectLifecycleData(this);

        // The text is set from the SIP connection state first. showChecklistDialog may clear it again.
        boolean isConnected = registrationManager.isSipConnected();
        newMessageIcon.setText(isConnected ? "+" : "");
        showChecklistDialog();

        // Runs after showChecklistDialog, but a connect started there already received this
        // activity as its listener.
        registrationManager.setConnectionListener(this);

        // Assumes the layout holds this fragment id; the cast and call run on every resume and
        // restart loader 3.
        ConversationListFragment frag = (ConversationListFragment) getFragmentManager().findFragmentById(R.id.conversationListFragment);
        frag.reloadConversations();
    }
}
