/*
 * On each broadcast, initializes the network manager, hands it to the SIP engine and initializes
 * the notification helper, in that order. Then, for a SIP state change, it shows the connected
 * notification when the service is available and the disconnected one otherwise.
 */
package com.valneria.app.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valneria.app.views.groundreg.GroundRegWelcomeActivity;
import com.valneria.sip.NetworkManager;
import com.valneria.sip.SipManager;

/**
 * Listens for SIP service state changes and updates
 * the connection notification.
 */

public class ServiceBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        NetworkManager mgr = NetworkManager.getInstance();
        // The manager is set up before the engine receives it.
        mgr.init(context);

        SipManager engine = SipManager.getInstance();

        // Initialize the SIP engine with the network manager
        engine.init(context, mgr);

        NotificationHelper helper = NotificationHelper.getInstance();
        helper.init(context);
        
        Log.i("RECEIVED CAST", action);

        if(action.equals("com.valneria.sipServiceChange"))
        {
            String newSipState =
                    intent.getStringExtra("sipServiceStateInfo");
            
            if(newSipState.equals("SipServiceAvailable"))
            {
            	Log.d("SIP ACTIVITY", "************* SIP Service AVAILABLE *************");
            	helper.showSipNotification(0, GroundRegWelcomeActivity.class);
            }
            else
            {
            	Log.d("SIP ACTIVITY", "********* SIP Service UNAVAILABLE *********");
            	// Uses state 1 here, where MessagingBroadcastReceiver uses 2 for the same
            	// broadcast; both render identically.
            	helper.showSipNotification(1, GroundRegWelcomeActivity.class);
            }
        }
    }
}
