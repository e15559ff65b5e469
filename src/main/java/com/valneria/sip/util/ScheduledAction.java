/*
 * Runs when an alarm fires and dispatches the timer id to the SipService, but only if the
 * scheduler still lists that id as pending.
 */
package com.valneria.sip.util;

import android.util.Log;

class ScheduledAction implements Runnable {
	private final int scheduleId;
	final AlarmScheduler scheduler;
	
	public ScheduledAction(AlarmScheduler scheduler, int scheduleid) {
		this.scheduler = scheduler;
		scheduleId = scheduleid;
	}
	
	@Override
	public void run() {
		try {
			// An id no longer listed does nothing, for example one that was cancelled or cleared
			// by stop. Removing the id marks this firing as used.
			boolean firing = scheduler.scheduledIds.contains(scheduleId);
			if(firing)
				scheduler.scheduledIds.remove(Integer.valueOf(scheduleId));
			if(firing) {
				Log.i("ScheduleTimer FIRED", "Schedule ID:" + scheduleId);
				// Ids 1 and 2 call the service and id 3 only logs; any other listed id is just
				// removed.
				if(scheduleId == 1) {
					scheduler.sipService.onScheduledTimerFired();
				} else if(scheduleId == 2) {
					Log.i("ScheduleTimerWrapper", "Registration Timed out!!");
					scheduler.sipService.onRegistrationTimeout();
				} else if(scheduleId == 3)
					Log.i("ScheduleTimerWrapper", "Hangup Timed out");
			}
		} catch(Exception e) {
			// Any exception from a service callback is logged and swallowed here, so it never
			// leaves run.
			Log.e("ScheduledTimerWrapper", "fire error");
			e.printStackTrace();
		}
	}
}
