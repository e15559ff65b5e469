/*
 * Shows four readiness checks, then either confirms by itself once all pass or offers a purchase
 * path. setCheckState stores each flag by numeric id, updates its icon and re-evaluates: all four
 * set calls onConfirm, three set with data not loaded and feedback enabled turns the buy button
 * on, and anything else dims it. Flags come from AppController in onResume, from the flight-info
 * callback and from ConnectivityReceiver, which is registered only between onResume and onPause.
 * The buy button leads through the captcha unless the "captcha" preference is false, then the
 * order dialog, then the payment dialog; each cancel restores the button and a successful payment
 * calls onConfirm.
 */
package com.valneria.app.views.checklist;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneria.app.AppController;
import com.valneria.app.R;
import com.valneria.app.utils.AnalyticsTracker;
import com.valneria.sip.FlightInfoListener;
import com.valneria.sip.Receipt;

public class ChecklistDialogFragment extends DialogFragment implements FlightInfoListener {
	
	/**
	 * Set only in newInstance.
	 */
	ChecklistListener listener;
	/**
	 * Context from onAttach, used for the purchase dialogs, preferences and receiver registration.
	 */
	Context activity;
	/**
	 * Flags kept by setCheckState: id 0 wifiReady, 1 airplaneModeOff, 2 dataLoaded, 3 grReady.
	 */
	private boolean wifiReady;
	private boolean airplaneModeOff;
	private boolean dataLoaded;
	private boolean grReady;
	private ImageView wifiCheck;
	private ImageView airplaneCheck;
	private ImageView grCheck;
	/**
	 * Assigned in onResume; setCheckState and ConnectivityReceiver read it, so they rely on
	 * onResume having run.
	 */
	AppController flightInfo;
	private ProgressBar wifiProgress;
	private RelativeLayout buyLayout;
	private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver(this);

	public static ChecklistDialogFragment newInstance(ChecklistListener listener) {
		ChecklistDialogFragment fragment = new ChecklistDialogFragment();
        fragment.listener = listener;
        fragment.setCancelable(false);

		return fragment;
	}

    /**
     * Touches the view fields, so it is only valid after onCreateView. For id 0, false shows the
     * progress spinner and hides the check; id 2 changes no icon; other ids only re-evaluate. The
     * flight-info rerun in the last branch fires only for an id 1 update with a true value when
     * neither earlier branch applies.
     */
    final void setCheckState(int id, boolean enabled) {
        switch(id) {
	        case 0:
	            this.wifiReady = enabled;
	            this.wifiProgress.setVisibility(!enabled ? View.VISIBLE : View.GONE);
	            this.wifiCheck.setVisibility(enabled ? View.VISIBLE : View.GONE);
	            break;
	        case 1:
	            this.airplaneModeOff = enabled;
	            this.airplaneCheck.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
	            break;
	        case 2:
	            this.dataLoaded = enabled;
	            break;
	        case 3:
	            this.grReady = enabled;
	            this.grCheck.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
	            break;
        }
        if (dataLoaded && grReady && airplaneModeOff && wifiReady ) {
        	if (getView() != null) {
        		((TextView)getView().findViewById(R.id.checklist_button)).setText(R.string.checklist_connecting);
        		setBuyButton(R.string.checklist_connecting, View.GONE, 0.3f);
        	}
            listener.onConfirm();
        } else if (grReady && airplaneModeOff && wifiReady && flightInfo.isFeedbackEnabled()) {
            this.buyLayout.setAlpha(1f);
            this.buyLayout.setEnabled(true);
        } else {
            this.buyLayout.setAlpha(0.3f);
            this.buyLayout.setEnabled(false);
            if (id == 1 && airplaneModeOff) {
            	Log.i("FLIGHTINFO", "Checking flight info because airplane mode changed - checklistdialogfragment");
                this.flightInfo.runWhenReady(this);
            }
        }
    }

    /**
     * Continue records a checkout event and moves on to payment; cancel restores the buy button.
     */
    final void showOrderDialog() {
    	FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
    	
    	OrderDialogFragment orderFrag = OrderDialogFragment.newInstance(activity, new OrderListener() {

			@Override
			public void onContinue() {
				AnalyticsTracker.trackCheckout();
				showPaymentDialog();
			}

			@Override
			public void onCancel() {
				setBuyButton(R.string.checklist_buy_text_pass, View.GONE, 1);
			}
		});
    	
    	orderFrag.show(ft, "orderdialog");
    }

    /**
     * Success keeps the button dimmed with the progress bar showing and calls onConfirm.
     */
    final void showPaymentDialog() {
    	FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
    	
    	PaymentDialog payFrag = PaymentDialog.newInstance(activity, new PaymentListener() {

			@Override
			public void onSuccess() {
				setBuyButton(R.string.checklist_connecting, View.VISIBLE, 0.3f);
				listener.onConfirm();
			}

			@Override
			public void onCancel() {
				setBuyButton(R.string.checklist_buy_text_pass, View.GONE, 1);
			}
		});
    	
    	payFrag.show(ft, "paymentdialog");
    }

    /**
     * A pass moves on to the order dialog; a cancel re-enables the buy button.
     */
    public void showCaptcha() {
    	FragmentTransaction fragmentTransaction = getActivity().getFragmentManager().beginTransaction();
    	CaptchaDialogFragment captchaDialog = CaptchaDialogFragment.newInstance(new CaptchaListener() {
			
			@Override
			public void onCaptchaPassed() {
				showOrderDialog();
			}
			
			@Override
			public void onCaptchaCancelled() {
				setBuyButton(R.string.checklist_buy_text_pass, View.GONE, 1);
			}
		});
    	
    	captchaDialog.show(fragmentTransaction, "captchadialog");
    }
    
    /**
     * The enabled state follows alpha: 1 enables the button and 0.3 disables it. Reads getView(),
     * so the view must exist.
     */
    public void setBuyButton(int resId, int visibility, float alpha) {
        ((TextView)getView().findViewById(R.id.checklist_button)).setText(resId);
        getView().findViewById(R.id.purchase_progress_bar).setVisibility(visibility);
        buyLayout.setAlpha(alpha);
        buyLayout.setEnabled(alpha >= 1);
    }

    /**
     * The receipt argument is not read; both flags come from AppController, data first and then
     * wifi, each call re-evaluating the checklist.
     */
    @Override
    public void onFlightInfo(Receipt receipt) {
        setCheckState(2, flightInfo.isReceiptValid());
        setCheckState(0, flightInfo.isFeedbackEnabled());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CHECKLIST_DIALOG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_checklist, container, false);
    	((ImageButton)view.findViewById(R.id.checklist_dismiss)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onCancel();
				dismiss();
			}
		});
    	
    	wifiCheck = (ImageView)view.findViewById(R.id.wifi_check);
    	airplaneCheck = (ImageView)view.findViewById(R.id.airplane_mode_check);
    	grCheck = (ImageView)view.findViewById(R.id.gr_check);
    	wifiProgress = (ProgressBar)view.findViewById(R.id.wifi_progressbar);
    	buyLayout = (RelativeLayout) view.findViewById(R.id.buy_layout_button);
    	buyLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
            	AnalyticsTracker.trackAddToCart();
                // Dims and disables the button before any dialog opens, so a second tap can't
                // start another flow.
                setBuyButton(R.string.checklist_purchasing, View.VISIBLE, 0.3f);

                // The "captcha" preference defaults to true, so the captcha shows unless false was
                // stored.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                if (prefs.getBoolean("captcha", true)) {
                    showCaptcha();
                } else {
                    showOrderDialog();
                }
			}
		});
    	return view;
    }

    @Override
    public void onPause() {
    	super.onPause();
    	// unregisterReceiver removes both filter registrations made in onResume.
    	activity.unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onResume() {
    	super.onResume();
    	// Registered on each resume and removed on each pause, so broadcasts arrive only while the
    	// fragment is resumed.
    	activity.registerReceiver(connectivityReceiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
    	activity.registerReceiver(connectivityReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    	flightInfo = AppController.getInstance();
    	// Initial flag values are read here, after flightInfo is assigned.
    	setCheckState(1, flightInfo.isAirplaneModeOn());
    	setCheckState(3, flightInfo.isRegistered());
        setCheckState(2, flightInfo.isReceiptValid());

        // Asks AppController for flight info; onFlightInfo then sets the data and wifi flags.
        this.flightInfo.runWhenReady(this);
    }
}
