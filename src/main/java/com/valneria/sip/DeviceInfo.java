/*
 * Builds a User-Agent string from Android build properties, the default locale and the Wi-Fi MAC
 * address, and caches it. The cache is a static field shared by the whole process. ProvisionTask
 * calls initUserAgent in its constructor, so the value is set before its HTTP requests read
 * getUserAgent.
 */
package com.valneria.sip;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.Locale;

class DeviceInfo {

	private final static String TAG = DeviceInfo.class.getSimpleName();
	/**
	 * Stays null until initUserAgent runs, so getUserAgent returns null before then.
	 */
	private static String userAgent;

	private DeviceInfo() {
		// not called
	}

	/**
	 * @return - User-Agent header to be used once requests are sent to the server.
	 */
	public static String getUserAgent() {
		return userAgent;
	}

	public static void initUserAgent(Context context) {
		String version = android.os.Build.VERSION.RELEASE;
		String manufacturer = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;
		String device = android.os.Build.DEVICE;
		String buildDisplay = android.os.Build.DISPLAY;

		// Create the locale, the form matches the format for Language-Country tag
		Locale locale = Locale.getDefault();
		// Joins language and country with an underscore, e.g. "en_US"; a locale with no country
		// gives "en_".
		String localeStr = locale.getLanguage() + "_" + locale.getCountry();

		// Concatenate together all the user agent information
		userAgent = "GGTT" +":" + "Android"+":" + version + "("
				+ manufacturer +":" + model +":" + device +":" 
				+ buildDisplay +":" + localeStr +":" + getMacAddress(context) +")";

		Log.d(TAG, "User-Agent: " + userAgent);
		Log.d(TAG, "User-Agent Meta-Data: GGTT:Android:RELEASE(MANUFACTURER:MODEL:DEVICE:DISPLAY:LOCALE:MAC)");
	}

	/**
	 * Needs WIFI_SERVICE from the given context and returns whatever the current connection info
	 * reports as the MAC address.
	 */
	private static String getMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		String macAddress = wifiInfo.getMacAddress();
		return macAddress;
	}


}
