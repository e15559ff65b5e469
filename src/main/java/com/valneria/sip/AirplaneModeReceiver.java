/*
 * Reacts to airplane-mode broadcasts, for which SipManager.connect registers it. Turning airplane
 * mode off tears down the SIP connection. Turning it on starts a flight-info lookup, and
 * TailNumberCallback then stores the tail number or reports a network error.
 */
package com.valneria.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valneria.sip.util.DeviceUtils;

class AirplaneModeReceiver extends BroadcastReceiver {

	final SipManager sipManager;

	AirplaneModeReceiver(SipManager mgr) {
		sipManager = mgr;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
			final boolean on = DeviceUtils.isAirplaneModeOn(context);
			if(!on) {
				// SipManager.disconnect does nothing unless the service is bound, so this is a
				// no-op when SIP was never connected.
				sipManager.disconnect(new AirplaneModeConnectionListener(this));
			}
			else {
				Log.i("FLIGHTINFO", "Checking flight info because airplane mode changed to ON");
				sipManager.networkManager.requestFlightInfo(new TailNumberCallback(sipManager));
			}
		}
	}

}
