/*
 * Builds the app menu screen. Each row of the layout starts one screen through an explicit Intent,
 * covering FAQ, flight info, settings, support, feedback, legal text and purchase history. The
 * back arrow finishes the activity, returning to whatever started it. The header shows the menu
 * title with a back label beside it, and the pause and resume hooks hand lifecycle data to
 * AnalyticsTracker.
 */
package com.valneria.app.views.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneria.app.R;
import com.valneria.app.utils.AnalyticsTracker;
import com.valneria.app.views.menu.faq.FaqActivity;
import com.valneria.app.views.menu.legal.LegalViewActivity;

public class MenuActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		// All eight views are looked up before any listener is attached. Each ID must exist in
		// activity_menu, or the later setOnClickListener call fails with a NullPointerException.
		ImageView backArrow = (ImageView) findViewById(R.id.back_icon);
		RelativeLayout faqLayout = (RelativeLayout) findViewById(R.id.faq_layout);
		RelativeLayout flightInfoLayout = (RelativeLayout) findViewById(R.id.flight_info_layout);
		RelativeLayout settingsLayout = (RelativeLayout) findViewById(R.id.settings_layout);
		RelativeLayout legalLayout = (RelativeLayout) findViewById(R.id.legal_layout);
		RelativeLayout supportLayout = (RelativeLayout) findViewById(R.id.support_layout);
		RelativeLayout feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);
		RelativeLayout purchaseHistoryLayout = (RelativeLayout) findViewById(R.id.purchase_history_layout);

		// Brand-specific menu: some entries are hidden for the "vna" brand
		if ("gogo".equalsIgnoreCase("vna")) {
			flightInfoLayout.setVisibility(View.GONE);
			supportLayout.setVisibility(View.GONE);
			feedbackLayout.setVisibility(View.GONE);
			findViewById(R.id.cursor1).setVisibility(View.GONE);
			findViewById(R.id.cursor2).setVisibility(View.GONE);
			findViewById(R.id.cursor3).setVisibility(View.GONE);
		}
		// Each row builds its Intent from getBaseContext() and the target class. Starting it puts
		// the new screen on top of this one and leaves the menu in the back stack.
		faqLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getBaseContext(), FaqActivity.class);
				startActivity(i);
			}
		});

		flightInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getBaseContext(), FlightInfoActivity.class);
				startActivity(i);
			}
		});

		settingsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getBaseContext(), SettingsActivity.class);
				startActivity(i);
			}
		});

		supportLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getBaseContext(), CustomerSupportActivity.class);
				startActivity(i);
			}
		});

		feedbackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getBaseContext(), FeedbackActivity.class);
				startActivity(i);
			}
		});

		legalLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getBaseContext(), LegalViewActivity.class);
				startActivity(i);
			}
		});
		purchaseHistoryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getBaseContext(),
						PurchaseHistoryActivity.class);
				startActivity(i);
			}
		});

		// Closes only the menu, so the screen beneath it in the back stack is shown again.
		backArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		TextView header = (TextView) findViewById(R.id.text_header);
		header.setText(R.string.menu);

		// Here the secondary header text is a back label, whereas the support, feedback and flight
		// info screens put the menu label in the same view.
		TextView headerMenuText = (TextView) findViewById(R.id.menu_text);
		headerMenuText.setText(R.string.nav_back);
	}

	/**
	 * Paired with onResume, so AnalyticsTracker stops collecting while the menu is not in the
	 * foreground and starts again when it returns.
	 */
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
