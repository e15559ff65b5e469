/*
 * Forwards airplane-mode and wifi network-state broadcasts to the checklist fragment's flags.
 */
package com.valneria.app.views.checklist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Its flightInfo field is read here, which relies on the fragment's onResume, where this
     * receiver is registered.
     */
    final ChecklistDialogFragment owner;

    ConnectivityReceiver(ChecklistDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
            // A missing "state" extra counts as false.
            boolean state = intent.getBooleanExtra("state", false);
            this.owner.setCheckState(1, state);
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // When connected, the flight-info check runs 500 ms later through a handler; a
            // disconnect clears the wifi flag at once.
            if (this.owner.flightInfo.isNetworkConnected(info)) {
            	Log.i("FLIGHTINFO", "Checking flight info because wifi state changed - checklistdialogfragment");
            	
            	// Run the check after a short delay
            	Handler handler = new Handler();
        		handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
		                owner.flightInfo.runWhenReady(owner);
					}
				}, 500L);
            } else {
            	owner.setCheckState(0, false);
            }
        }
	}
}
