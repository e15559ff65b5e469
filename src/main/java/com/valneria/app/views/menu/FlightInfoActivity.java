/*
 * Displays the current flight's details from a Receipt: time remaining, airline, flight and tail
 * numbers, airport codes, speed and altitude. onResume renders whatever receipt AppController
 * already holds. The refresh icon clears the screen, shows a progress layout and registers this
 * activity as a pending FlightInfoListener. When onFlightInfo is called, it hides the progress
 * layout, shows the time layout and renders through the same showFlightInfo path, where a null
 * receipt fills every field with dashes.
 */
package com.valneria.app.views.menu;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneria.app.AppController;
import com.valneria.app.R;
import com.valneria.app.utils.AnalyticsTracker;
import com.valneria.app.utils.TimeFormatter;
import com.valneria.sip.FlightInfoListener;
import com.valneria.sip.Receipt;

public class FlightInfoActivity extends Activity implements FlightInfoListener {

	TextView hoursView;
	TextView minutesView;
	TextView altitudeView;
	TextView airlineView;
	TextView flightNumberView;
	TextView tailNumberView;
	TextView departureView;
	TextView destinationView;
	TextView speedView;
	ImageView refreshIcon; 
	RelativeLayout progressBarLayout;
	LinearLayout flightTimeLeftLayout;
	/**
	 * Set once in onCreate and used both to read the cached receipt and to register refresh
	 * callbacks.
	 */
	AppController api;

	/**
	 * Every field is cleared and the progress bar shown before registering the callback, so old
	 * values are not visible while waiting. onFlightInfo reverses the visibility swap.
	 */
	final void refreshFlightInfo() {
		hoursView.setText("");
		minutesView.setText("");
		altitudeView.setText("");
		airlineView.setText("");
		flightNumberView.setText("");
		tailNumberView.setText("");
		departureView.setText("");
		destinationView.setText("");
		speedView.setText("");
		progressBarLayout.setVisibility(View.VISIBLE);
		flightTimeLeftLayout.setVisibility(View.GONE);
		Log.i("FLIGHTINFO", "Checking flight info on Flight Info screen");
		api.addPendingCallback(this);
	}


	/**
	 * TimeFormatter returns two strings built from the receipt's UTC time and expected arrival,
	 * hours at index 0 and minutes at index 1. Each gets a unit suffix, and speed gets " kts"
	 * appended.
	 */
	private void showFlightInfo(Receipt receipt) {
		if (receipt != null) {
			String[] time = TimeFormatter.getElapsedHoursAndMinutes(
					receipt.getUtcTime(), receipt.getExpectedArrival());

			hoursView.setText(time[0] + "h");
			minutesView.setText(time[1] + "m");
			airlineView.setText(receipt.getAirlineName());
			flightNumberView.setText(receipt.getFlightNumber());
			tailNumberView.setText(receipt.getTailNumber());
			departureView.setText(receipt.getDepartureIcao());
			destinationView.setText(receipt.getDestinationIcao());
			speedView.setText(receipt.getHSpeed() + " kts");

			// Altitude, converted from metres to feet
			if (receipt.getAltitude() != null && !receipt.getAltitude().isEmpty()) {
				// For example, 1000 m × 3.28084 = 3280.84, and the int cast truncates it to 3280 ft.
				// With a null or empty altitude the view keeps whatever text it already had.
				double alt = Double.parseDouble(receipt.getAltitude()) * 3.28084;
				String altString = Integer.toString((int) alt);
				altitudeView.setText(altString + " ft");
			}
		}
		else {
			// Without a receipt, hours and minutes show a single dash and the other fields show
			// two. Unlike the non-null branch, this branch also overwrites altitude.
			hoursView.setText("-");
			minutesView.setText("-");
			airlineView.setText("--");
			flightNumberView.setText("--");
			tailNumberView.setText("--");
			departureView.setText("--");
			destinationView.setText("--");
			altitudeView.setText("--");
			speedView.setText("--");		
		}
	}

	/**
	 * Callback target registered by refreshFlightInfo. It undoes that method's visibility swap
	 * before rendering, so a null result still leaves the time layout visible, filled with dashes.
	 */
	@Override
	public void onFlightInfo(Receipt receipt) {
		progressBarLayout.setVisibility(View.GONE);
		flightTimeLeftLayout.setVisibility(View.VISIBLE);
		showFlightInfo(receipt);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flight_info);

		api = AppController.getInstance();
		hoursView = (TextView) findViewById(R.id.hours);
		minutesView = (TextView) findViewById(R.id.minutes);
		altitudeView = (TextView) findViewById(R.id.altitude);
		airlineView = (TextView) findViewById(R.id.airline);
		flightNumberView = (TextView) findViewById(R.id.flight_number);
		tailNumberView = (TextView) findViewById(R.id.tail_number);
		departureView = (TextView) findViewById(R.id.departure);
		destinationView = (TextView) findViewById(R.id.destinationAirportCodeICAO);
		speedView = (TextView) findViewById(R.id.speed);
		progressBarLayout = (RelativeLayout) findViewById(R.id.progress_bar_layout);
		flightTimeLeftLayout = (LinearLayout) findViewById(R.id.flight_time_left_layout);
		refreshIcon = (ImageView) findViewById(R.id.refresh_icon);

		refreshIcon.setVisibility(View.VISIBLE);

		RelativeLayout backButton = (RelativeLayout) findViewById(R.id.back_button_layout);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		refreshIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refreshFlightInfo();
			}
		});

		TextView headerView = (TextView) findViewById(R.id.text_header);
		headerView.setText(R.string.flightinfo_title);

		TextView headerMenuText = (TextView) findViewById(R.id.menu_text);
		headerMenuText.setText(R.string.menu);
		// The screen starts in the loaded state. onResume then fills the fields from the cached
		// receipt, so opening the screen requests no refresh.
		progressBarLayout.setVisibility(View.GONE);
		flightTimeLeftLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsTracker.pauseLifecycleData();
	}

	@Override
	protected void onResume() {
		super.onResume();		
		AnalyticsTracker.collectLifecycleData(this);
		// Runs on every resume, so returning to the screen shows whatever receipt AppController
		// holds at that moment, or dashes if it holds none.
		showFlightInfo(api.getReceipt());
	}
}
