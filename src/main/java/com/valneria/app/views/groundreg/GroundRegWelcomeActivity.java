/*
 * Decides at launch whether ground registration is still needed. If AppController reports the
 * phone as registered, it forwards to ConversationListActivity and finishes before any layout is
 * set. Otherwise the button starts registration with this activity as the listener. The
 * RegistrationListener callbacks then send the registration text, forward on GROUND_REG_SUCCESS,
 * or show the error and re-enable the button.
 */
package com.valneria.app.views.groundreg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valneria.app.AppController;
import com.valneria.app.R;
import com.valneria.app.views.checklist.ConversationListActivity;
import com.valneria.sip.EventType;
import com.valneria.sip.RegistrationListener;

/**
 * The launcher. A phone that is ground-registered goes on to the conversation list; otherwise the
 * user registers it here, which sends the registration text.
 */
public class GroundRegWelcomeActivity extends Activity implements RegistrationListener {

    private TextView message;
    private Button registerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView, so message and registerButton are never assigned on this
        // path.
        if (AppController.getInstance().isRegistered()) {
            showConversations();
            return;
        }
        setContentView(R.layout.activity_ground_reg_welcome);
        message = (TextView) findViewById(R.id.ground_reg_message);
        registerButton = (Button) findViewById(R.id.ground_reg_button);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only onRegistrationFailed re-enables the button, so a second tap cannot start
                // another registration while one runs.
                registerButton.setEnabled(false);
                message.setText(R.string.ground_reg_registering);
                AppController.getInstance().startGroundRegistration(GroundRegWelcomeActivity.this);
            }
        });
    }

    private void showConversations() {
        Intent intent = new Intent(this, ConversationListActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a ConversationListActivity already in the task instead
        // of stacking a new one. finish removes this screen from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSendSms(String phoneNumber, String body) {
        // The number and body passed in are not used; sendRegistrationText is called with no
        // arguments.
        AppController.getInstance().sendRegistrationText();
    }

    @Override
    public void onSuccess(String event) {
        // Any other event string is ignored and the screen stays.
        if (EventType.GROUND_REG_SUCCESS.toString().equals(event)) {
            showConversations();
        }
    }

    @Override
    public void onRegistrationFailed(String error) {
        message.setText(error);
        registerButton.setEnabled(true);
    }
}
