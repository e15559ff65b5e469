/*
 * Binds a Handler to the main looper, so its messages run on the main thread, and keeps the
 * scheduler it was built for.
 */
package com.valneria.sip.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the scheduler's fired timers on the main thread.
 */
class TimerHelper extends Handler {
	final AlarmScheduler scheduler;

	TimerHelper(AlarmScheduler scheduler) {
		super(Looper.getMainLooper());
		this.scheduler = scheduler;
	}
}
