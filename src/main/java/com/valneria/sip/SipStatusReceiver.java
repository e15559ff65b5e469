/*
 * Tracks whether the SIP service is available from status broadcasts. It stores the result in the
 * SipManager's networkConnected flag and reports success or failure to the manager's connection
 * listener.
 */
package com.valneria.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * This is receiver handles status intents from the sip service
 */

class SipStatusReceiver extends BroadcastReceiver {

    final SipManager owner;

    SipStatusReceiver(SipManager mgr) {
        this.owner = mgr;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();


        // Any other action, and a null action, leaves the flag and the listener untouched.
        if ((action != null) && action.equals("com.valneria.sipServiceChange")) {
            String stateStr = intent.getStringExtra("sipServiceStateInfo");
            // Only the exact string SipServiceAvailable counts as available; every other value is
            // treated as unavailable.
            if ( stateStr.equals("SipServiceAvailable") ) {
                Log.d("SIP ACTIVITY", "************* SIP Service AVAILABLE *************");

                // The flag is set before the listener runs, so the listener already sees the new
                // state.
                owner.networkConnected = true;
                if (owner.connectionListener != null) {
                    owner.connectionListener.onStatusChanged(EventType.SIP_CONNECTION_SUCCESS.toString());
                }
                return;
            } else {
                owner.networkConnected = false;
                if (owner.connectionListener != null) {
                    owner.connectionListener.onError(EventType.SIP_CONNECTION_FAIL.toString());
                }

                Log.d("SIP ACTIVITY", "********* SIP Service UNAVAILABLE *********");
                return;
            }
        }
    }
}
