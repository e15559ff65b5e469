/*
 * Lets the user send an email address and a free-text message through AppController, then reports
 * the outcome. sendFeedback checks that the message is not blank, swaps the send layout for a
 * sending layout and calls submitFeedback, which reads both fields and passes them on with a
 * callback. The callback restores the send layout. On success it shows a toast and clears both
 * fields; on failure it shows a dialog and logs an analytics error.
 */
package com.valneria.app.views.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valneria.app.AppController;
import com.valneria.app.Callback;
import com.valneria.app.R;
import com.valneria.app.utils.AnalyticsTracker;

public class FeedbackActivity extends Activity {

	/**
	 * Both fields are read again here instead of being passed in. The email is passed on exactly
	 * as typed, even when empty, because only the message is validated.
	 */
	private void submitFeedback() {
		final EditText emailView = (EditText) findViewById(R.id.feedback_email);
		final EditText messageView = (EditText) findViewById(R.id.feedback_message);
		String email = emailView.getText().toString();
		String feedback = messageView.getText().toString();
		AppController.getInstance().submitAnalytics(email, feedback, new Callback<Boolean>() {
			@Override
			public void onResult(Boolean result) {
				findViewById(R.id.feedback_send_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.feedback_sending_layout).setVisibility(View.GONE);
				// The fields are cleared only on success, so a failed attempt keeps the typed text
				// for a retry.
				if (result) {
					Toast.makeText(context, "Feedback Sent!", Toast.LENGTH_SHORT).show();
					((EditText) findViewById(R.id.feedback_email)).setText("");
					((EditText) findViewById(R.id.feedback_message)).setText("");
				} else {
					showMessageDialog("Feedback not sent.  Please try again.");
					AnalyticsTracker.trackError("App Feedback", "Send Feedback", "error", "Failed to send feedback");
				}
			}
		});
	}

	/**
	 * Works like the support screen's notice: the message goes in textView, textView2 is hidden,
	 * and OK just dismisses the dialog.
	 */
	final void showMessageDialog(String message) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.dialog_confirm, null);
		((TextView) v.findViewById(R.id.textView)).setText(message);
		v.findViewById(R.id.textView2).setVisibility(View.GONE);
		dialogBuilder.setView(v);
		dialogBuilder.setPositiveButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialogBuilder.show();
	}

	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		TextView header = (TextView) findViewById(R.id.text_header);
		header.setText(R.string.feedback_title);

		TextView headerMenuText = (TextView) findViewById(R.id.menu_text);
		headerMenuText.setText(R.string.menu);

		RelativeLayout backButton = (RelativeLayout) findViewById(R.id.back_button_layout);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsTracker.pauseLifecycleData();
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.collectLifecycleData(this);
	}

	public void sendFeedback(View view) {
		EditText messageView = (EditText) findViewById(R.id.feedback_message);
		// Because of the trim, a message made only of spaces, such as "   ", has length 0 and gets
		// an inline error instead of being submitted.
		if (messageView.getText().toString().trim().length() == 0) {
			messageView.setError("Field cannot be blank");
		} else {
			// The layouts are swapped before the call so the send control is gone while the
			// request is in flight; the callback swaps them back.
			findViewById(R.id.feedback_send_layout).setVisibility(View.GONE);
			findViewById(R.id.feedback_sending_layout).setVisibility(View.VISIBLE);
			submitFeedback();
		}
	}
}
