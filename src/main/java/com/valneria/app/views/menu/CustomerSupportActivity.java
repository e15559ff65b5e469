/*
 * Shows a support screen where a button press asks AppController for a PIN through a callback,
 * then either displays the returned string or reports a failure. getPin swaps the generate-button
 * layout for a progress layout, and the callback decides which layout comes back.
 * showMessageDialog builds the error dialog from the context field, and the pause and resume hooks
 * stop and restart analytics collection.
 */
package com.valneria.app.views.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneria.app.AppController;
import com.valneria.app.Callback;
import com.valneria.app.R;
import com.valneria.app.utils.AnalyticsTracker;

public class CustomerSupportActivity extends Activity {

	/**
	 * Reuses the shared confirm layout as a one-button notice: the message goes in textView,
	 * textView2 is set to GONE so it takes no space, and OK only dismisses the dialog.
	 */
	final void showMessageDialog(String message) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	
	/**
	 * The View argument is unused. While the request runs, the progress layout is visible and the
	 * button layout is invisible, so the button cannot be pressed again until a result arrives.
	 */
	public void getPin(View view) {
		final TextView pinView = (TextView) findViewById(R.id.support_pin);
		findViewById(R.id.support_generating_pin_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.generate_pin_button_layout).setVisibility(View.INVISIBLE);
		
		AppController.getInstance().sendFeedback(new Callback<String>() {
			@Override
			public void onResult(String pin) {
				findViewById(R.id.support_generating_pin_layout).setVisibility(View.INVISIBLE);
				// A non-empty string counts as success, so it is shown and the button stays
				// hidden. An empty string shows the dialog, logs an analytics error and restores
				// the button so the user can retry.
				if (!pin.isEmpty()) {
					findViewById(R.id.generate_pin_button_layout).setVisibility(View.INVISIBLE);
					pinView.setText(pin);
				} else {
					showMessageDialog("Could not generate PIN.");
					AnalyticsTracker.trackError("Customer Support", "Get PIN", "error", "Could not generate PIN");
					findViewById(R.id.generate_pin_button_layout).setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_support);

		TextView header = (TextView) findViewById(R.id.text_header);
		header.setText(getString(R.string.support_title));

		TextView headerMenuText = (TextView) findViewById(R.id.menu_text);
		headerMenuText.setText(getString(R.string.menu));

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
}
