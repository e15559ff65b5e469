/*
 * Schedules numbered one-shot timers through AlarmManager and, when an alarm broadcast comes back,
 * hands the timer id to a ScheduledAction that dispatches it to the SipService. One shared
 * instance is used, and start must run before scheduleTimer or cancelTimer because it supplies the
 * service and the alarm manager they use. scheduledIds records the pending ids, which lets a
 * firing ignore timers cancelled or stopped since. stop unregisters the receiver and cancels every
 * recorded alarm.
 */
package com.valneria.sip.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.valneria.gogosiplibrary.service.SipService;

import java.util.ArrayList;
import java.util.List;

public class AlarmScheduler extends BroadcastReceiver {
	private static AlarmScheduler instance;
	/**
	 * Holds at most one entry per pending id, because scheduleTimer removes an id before adding it
	 * again.
	 */
	final List<Integer> scheduledIds = new ArrayList<Integer>();
	SipService sipService;
	private AlarmManager alarmManager;
	private boolean registered = false;

	private TimerHelper timerHelper;

	private AlarmScheduler() {
        // Intentionally blank
    }

	public static AlarmScheduler getInstance() {
		if(instance == null) {
			instance = new AlarmScheduler();
		}
		return instance;
	}
	
	private PendingIntent createPendingIntent(int id) {
		Intent intent = new Intent("scheduleTimerWrapper");
		intent.setData(Uri.parse("timer://" + id));
		intent.putExtra("entry_extra", id);
		return PendingIntent.getBroadcast(sipService, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Returns a handle to a TimerHelper
	 */
	private TimerHelper getTimerHelper() {
		if(this.timerHelper == null)
			timerHelper = new TimerHelper(this);
		return this.timerHelper;
	}
	
	/**
	 * Schedule the timer. 
	 */
	public int scheduleTimer(int timerKind, int secTime) {
		Log.d("ScheduleTimer", "Schedule ID:" + timerKind + " with Time: " + secTime);
		if(instance == null)
			return -1;
		PendingIntent pendingIntent = createPendingIntent(timerKind);
		// Cancelling first means rescheduling an id replaces its earlier alarm instead of adding a
		// second one.
		alarmManager.cancel(pendingIntent);
		scheduledIds.remove(Integer.valueOf(timerKind));
		long timeout = SystemClock.elapsedRealtime();
		// Delays below 10 seconds are raised to 10. For example, secTime 5 gives elapsedRealtime plus
		// 10000 ms, and 30 gives plus 30000 ms.
		if(secTime < 10)
			timeout += 10000L;
		else
			timeout += secTime * 1000L;
		// ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device
		// when the alarm is due.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeout, pendingIntent);
		scheduledIds.add(timerKind);
		return 1;
	}

	public void onTimerFired(int timerId) {
		// The helper is created on first use and reused for later firings.
		getTimerHelper().post(new ScheduledAction(this, timerId));
	}

	public void start(SipService parent) {
		sipService = parent;
		alarmManager = (AlarmManager)parent.getSystemService(Context.ALARM_SERVICE);
		IntentFilter filter = new IntentFilter("scheduleTimerWrapper");
		// The alarm intents carry data, so the filter needs the timer scheme; a filter without a
		// scheme would not match them.
		filter.addDataScheme("timer");
		parent.registerReceiver(this, filter);
		registered = true;
	}
	
	public int cancelTimer(int timerId) {
		alarmManager.cancel(createPendingIntent(timerId));
		scheduledIds.remove(Integer.valueOf(timerId));
		return 1;
	}

	// shut down all timers
	public void stop() {
		if(registered) {
			registered = false;
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, and that exception is ignored here.
			try {
				sipService.unregisterReceiver(this);
			} catch(IllegalArgumentException ignored) { }
		}
		if(alarmManager != null) {
			for(Integer entryId : scheduledIds) {
				PendingIntent pendingIntent = createPendingIntent(entryId);
				if(pendingIntent != null)
					alarmManager.cancel(pendingIntent);
			}
		}
		// Once the list is cleared, an alarm broadcast still in flight is ignored by
		// ScheduledAction.
		scheduledIds.clear();
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("scheduleTimerWrapper".equalsIgnoreCase(action)) {
			if(instance != null) {
				// -1 is passed on when the extra is missing.
				int timerId = intent.getIntExtra ("entry_extra", -1);
				instance.onTimerFired(timerId);
			}
		}
	}
}
