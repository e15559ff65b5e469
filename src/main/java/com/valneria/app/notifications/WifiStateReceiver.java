/*
 * Rechecks a recent purchase when a broadcast reports a connected network. It queues a callback on
 * the app controller. When flight info later delivers a receipt that the validator rejects, it
 * disconnects and mirrors the disconnect outcome in the SIP notification. The validator context,
 * message repository and notification helper are set up first, so the deferred callback finds them
 * ready.
 */
package com.valneria.app.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.valneria.app.AppController;
import com.valneria.app.contentproviders.SmsRepository;
import com.valneria.app.model2.ReceiptValidator;
import com.valneria.app.views.groundreg.GroundRegWelcomeActivity;
import com.valneria.sip.ConnectionListener;
import com.valneria.sip.EventType;
import com.valneria.sip.FlightInfoListener;
import com.valneria.sip.Receipt;

public class WifiStateReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        final AppController appController = AppController.getInstance();
        final ReceiptValidator validator = ReceiptValidator.getInstance();
        validator.setContext(context);
        
        SmsRepository.getInstance().init(context);

        NotificationHelper.getInstance().init(context);
        
        Log.i("RECEIVED CAST", action);

        if(appController.hasRecentPurchase())
        {
            // Broadcasts without this extra, or whose network is not yet connected, do nothing.
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            
            if(networkInfo != null && networkInfo.isConnected())
            {
                // Runs later, when the controller delivers flight info, and uses the finals
                // captured here.
                appController.addPendingCallback(new FlightInfoListener()
                {
					@Override
					public void onFlightInfo(final Receipt receipt)
					{
						// A null or valid receipt leaves the connection alone; only a rejected one
						// disconnects.
						if(receipt != null)
						{
							if(!validator.validate(receipt))
							{
								/* Pass is invalid: disconnect from service */
								Log.i("RECEIPT", "Disconnecting due to pass invalidation");

								appController.disconnect(new ConnectionListener()
								{

									@Override
									public void onError(String errMsg)
									{
										NotificationHelper.getInstance().showSipNotification(2, GroundRegWelcomeActivity.class);
									}

									@Override
									public void onStatusChanged(String disconnectReason)
									{
										// The status is matched case-insensitively against event
										// names: success shows state 0, disconnected shows state
										// 1, and any other status leaves the notification as it
										// is.
										if(disconnectReason.equalsIgnoreCase(EventType.SIP_CONNECTION_SUCCESS.toString()))
										{
											NotificationHelper.getInstance().showSipNotification(0, GroundRegWelcomeActivity.class);
										}
										else if(disconnectReason.equalsIgnoreCase(EventType.SIP_DISCONNECTED.toString()))
										{
											NotificationHelper.getInstance().showSipNotification(1, GroundRegWelcomeActivity.class);
										}
									}
								});
							}
						}
					}
                });
            }
        }
    }
}
