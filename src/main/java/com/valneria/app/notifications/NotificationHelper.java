/*
 * Posts the app's two kinds of status-bar notifications from one process-wide instance. init must
 * run first, because it stores the application context and the notification and vibrator services
 * that every show method reads. The broadcast receivers call it on each broadcast. SIP state
 * always goes to one fixed slot that each new state overwrites. Message notifications are keyed by
 * conversation id, use a contact name when one is found, and honour the sound and vibrate
 * preferences.
 */
package com.valneria.app.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.valneria.app.R;
import com.valneria.app.model2.CallInfo;
import com.valneria.app.model2.ItemList;
import com.valneria.app.utils.ContactsUtils;

/**
 * Helper class that shows SIP connection state and
 * message notifications.
 */

public class NotificationHelper
{
	private Context context; 
	private NotificationManager notificationManager;
    private Vibrator vibrator;
    private AudioManager audioManager;
    /**
     * Created lazily by getInstance and never replaced, so an init from any caller rewires it for
     * every caller.
     */
    private static NotificationHelper instance = null;

	private NotificationHelper()
	{

	}

	public static NotificationHelper getInstance()
	{
		if(instance == null)
		{
			instance = new NotificationHelper();
		}
		
		return instance;
	}
	
	private void vibrate()
	{
		// A single 500 ms buzz made directly, separate from the notification's own vibration
		// settings.
		vibrator.vibrate(500);
	}
	
	/**
	 * state follows the case labels: 0 connected, 1 disconnected, 2 connection error; 1 and 2
	 * produce the same icon and text.
	 */
	public void showSipNotification(int state, Class<?> activityNotified)
	{
		Notification.Builder builder = null;
		
		switch (state) 
		{
			case 0 /* connected */:
				builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_sync_white_24dp)
				.setContentTitle(context.getResources().getString(R.string.app_name))
				.setContentText(context.getString(R.string.notification_connected));
			
				break;
				
			case 1 /* disconnected */:
				builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_sync_problem_white_24dp)
				.setContentTitle(context.getResources().getString(R.string.app_name))
				.setContentText(context.getString(R.string.notification_disconnected));				
				
				break;

			case 2 /* connection error */:
				builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_sync_problem_white_24dp)
				.setContentTitle(context.getResources().getString(R.string.app_name))
				.setContentText(context.getString(R.string.notification_disconnected));				
				
				break;

			default:
				break;
		}
	
		// Creates an Intent for the Activity
		Intent resultIntent = new Intent(context, activityNotified);
		// Brings an already running instance of the activity to the front rather than stacking a
		// new one.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		// Request code 0 with FLAG_UPDATE_CURRENT means every SIP notification reuses one
		// PendingIntent, whose contents are refreshed each time.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(
				context,
				0,
				resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(resultPendingIntent);

		Notification notification = null;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
		{
			builder.setPriority(Notification.PRIORITY_MAX);
			notification = builder.build();
		}
		else
		{
			notification = builder.getNotification();
		}
		
		if(state == 0)
		{
			// Plain assignment: only the connected state becomes an ongoing, non-swipeable
			// notification, and states 1 and 2 replace it with a dismissible one.
			notification.flags = Notification.FLAG_ONGOING_EVENT;
		}
		// Fixed tag and id so a new state replaces the previous SIP notification, and no message's.
		notificationManager.notify("sip", 3, notification);
	}
	
	public void init(final Context context)
	{
		// Only the application context is kept, so the long-lived instance doesn't hold on to a
		// receiver's context.
		this.context = context.getApplicationContext();
		
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	/**
	 * threadId must be null or a decimal integer string, since it is parsed with Integer.parseInt;
	 * for example "12" gives notification id 12.
	 */
	public void showMessageNotification(CallInfo smsInfo, String threadId, Class<?> activityNotified, boolean outbound)
	{
		// A message with no stored conversation has no thread id.
		int notificationId = threadId != null ? Integer.parseInt(threadId) : 0;
		Notification.Builder builder = null;
		Intent resultIntent = new Intent(context, activityNotified);
		// Needed to start an activity from the application context stored by init.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		resultIntent.putExtra("incoming_message_thread_id", threadId);

		String fromDigits = smsInfo.getFromDigits();
		String toDigits = smsInfo.getToDigits();
		
		ItemList item = null;
		
		if(outbound)
		{
			if(toDigits != null)
			{
				item = ContactsUtils.getInstance().findContactBySuffix(toDigits);
			}
			
			builder = new Notification.Builder(context)
			.setSmallIcon(R.drawable.ic_sms_failed_white_24dp)
			.setContentTitle(item != null ? item.getName() : toDigits)
			.setContentText(smsInfo.getBody());
			resultIntent.putExtra("incoming_message_from_address", toDigits);
		}
		else
		{
			if(fromDigits != null)
			{
				item = ContactsUtils.getInstance().findContactBySuffix(fromDigits);
			}
			
			if(item != null && item.getName() != null)
			{
				builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_sms_white_24dp)
				.setContentTitle(item.getName())
				.setContentText(smsInfo.getBody());
			}
			else
			{
				builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_sms_white_24dp)
				.setContentTitle(fromDigits)
				.setContentText(smsInfo.getBody());
			}
			resultIntent.putExtra("incoming_message_from_address", fromDigits);
		}
		
		// Using the notification id as the request code gives each conversation its own
		// PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras when the same thread
		// notifies again.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(
				context,
				notificationId,
				resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(resultPendingIntent);
                
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        
        // Both preferences default to true when never stored.
        boolean playSound = sp.getBoolean("sound", true);
        boolean vibrate = sp.getBoolean("vibrate", true);

		if (playSound)
		{
			builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}
        
		if (vibrate)
		{
			vibrate();
		}
		
		Notification notification = null;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
		{
			notification = builder.build();
		}
		else
		{
			notification = builder.getNotification();
		}
		
		// A pattern of zero delay and zero buzz keeps the notification itself from vibrating; the
		// vibrate() call above is the only buzz.
		notification.vibrate = new long[] { 0, 0 };
		notification.defaults |= Notification.DEFAULT_LIGHTS; 
		notification.flags |= Notification.FLAG_AUTO_CANCEL|Notification.FLAG_SHOW_LIGHTS;
		
		if(item != null && item.getName() != null)
		{
			notification.tickerText = (outbound ? "Message Failed: "+item.getName() : item.getName()) + ": " + smsInfo.getBody();
		}
		else
		{
			// Outbound tickers get a prefix: a failed send to 5550100 with body "hi" and no
			// contact gives "Message Failed: 5550100: hi".
			notification.tickerText = (outbound ? "Message Failed: "+toDigits : fromDigits) + ": " + smsInfo.getBody();
		}
		
		// A new message on a conversation replaces that conversation's notification, and all
		// messages with no conversation share id 0.
		notificationManager.notify(notificationId, notification);
	}	
	
}
