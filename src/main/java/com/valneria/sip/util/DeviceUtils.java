/*
 * Static queries about device state: whether airplane mode is on, and whether a service with a
 * given class name is running.
 */
package com.valneria.sip.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtils {

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@SuppressWarnings("deprecation")
	public static boolean isAirplaneModeOn(Context context) {

		boolean isAirPlaneModeOn = true;

		int apiVersion = Build.VERSION.SDK_INT;

		// From API 17 the setting is read from Settings.Global, and before that from
		// Settings.System. A missing value defaults to 0, which gives false.
		if (apiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

			isAirPlaneModeOn = Settings.Global.getInt(context.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) != 0;

		} else {

			isAirPlaneModeOn = Settings.System.getInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		}
		return isAirPlaneModeOn;

	}

	public static boolean isServiceRunning(String name, Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// name is compared with the class name of each running service's component, so it must be
		// the fully qualified name. The first match returns true.
		for (ActivityManager.RunningServiceInfo runningService : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (name.equals(runningService.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
