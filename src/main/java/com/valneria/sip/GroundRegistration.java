/*
 * Runs ground registration of the device in stages. start asks the registration server
 * (GroundRegistrationTask) for an SMS, and SmsCallback stores that request and passes its number
 * and body to the listener. sendRegistrationText then sends the SMS, with SmsSentReceiver
 * registered for the sent broadcast. fetchCertificate requests the signed certificate, which
 * CertificateCallback stores. The stages share the session, smsRequest and preferences fields, so
 * start must run before sendRegistrationText or fetchCertificate; unregister clears the saved
 * identity and deletes the DER files.
 */
package com.valneria.sip;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.valneria.gogosiplibrary.EnvironmentPrefs;
import com.valneria.gogosiplibrary.ServerEnvironment;
import com.valneria.registration.CertRegistrationTask;
import com.valneria.registration.GroundRegistrationTask;
import com.valneria.registration.RegistrationInfo;
import com.valneria.registration.RegistrationSession;
import com.valneria.sip.prefs.PrefsStore;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

class GroundRegistration {

	Context context;
	PrefsStore preferences;
	/**
	 * Receives every success and failure of all stages as EventType names.
	 */
	RegistrationListener callback;
	/**
	 * Set by the constructor only when mobile data is on and the device is not yet registered;
	 * startRegistration replaces it with a new session.
	 */
	RegistrationSession session;


	/**
	 * Calls the hidden getMobileDataEnabled method of ConnectivityManager through reflection. Any
	 * failure, such as the method being absent, yields false, and registration then treats mobile
	 * data as off.
	 */
	protected static boolean isMobileDataEnabled(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean mobileDataEnabled = false; // Assume disabled
		try {
			Class cmClass = Class.forName(cm.getClass().getName());
			Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true); // Make the method callable
			// get the setting for "mobile data"
			mobileDataEnabled = (Boolean) method.invoke(cm);
		} catch (Exception e) {
			// reflection failed, keep the default
		}
		return mobileDataEnabled;
	}

	/**
	 * With data off and the device unregistered, the constructor reports NO_DATA_CONNECTIVITY
	 * itself. A following start also reports MOBILE_DATA_TURNED_OFF, so the listener can receive
	 * two failures.
	 */
	public GroundRegistration(Context context, RegistrationListener callback) {
		this.context = context;
		this.callback = callback;
		preferences = new PrefsStore(context);

		if(isMobileDataEnabled(context)) {
			boolean alreadyRegistered = preferences.getBoolean("reg", false);
			if(!alreadyRegistered) {
				session = new RegistrationSession(context);
			}
		}
		else {
			boolean alreadyRegistered = preferences.getBoolean("reg", false);
			if(!alreadyRegistered)
				callback.onRegistrationFailed(EventType.NO_DATA_CONNECTIVITY.toString());
		}
	}

	final void fetchCertificate() {

		CertificateCallback certificateCallback = new CertificateCallback(this);

		// requireNonNull throws NullPointerException when no session exists, for example when the
		// constructor skipped it and start never ran.
		CertRegistrationTask task = new CertRegistrationTask(Objects.requireNonNull(session), certificateCallback);
		task.execute(session.getRegistrationInfo().getRegistrationUrl());

	}

	private String smsSentAction = "SMS Sent";
	/**
	 * Created with the object, so the same instance is registered before sending and unregistered
	 * if sending throws.
	 */
	private BroadcastReceiver smsSentReceiver = new SmsSentReceiver(this);

	/**
	 * Set by SmsCallback from the server's reply; sendRegistrationText reads its phone number and
	 * message, so it must be set first.
	 */
	RegistrationInfo smsRequest;


	protected void sendRegistrationText() {

		// The receiver is registered before sending, so the broadcast fired through sentPI has a
		// receiver when it arrives.
		context.registerReceiver(smsSentReceiver, new IntentFilter(smsSentAction));
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(smsSentAction), 0);
		SmsManager smsManager = SmsManager.getDefault();
		Log.d("GROUND REGISTRATION", "Sending Registration Text Message");

		try {

			smsManager.sendTextMessage(smsRequest.getPhoneNumber(), null, smsRequest.getRegistrationMessage(), sentPI, null);
		}

		catch (Exception ex) {

			ex.printStackTrace();
			// Only this error path unregisters the receiver here, before the failure is reported.
			context.unregisterReceiver(smsSentReceiver);
			callback.onRegistrationFailed(EventType.SENDING_GROUND_REG_SMS_FAIL.toString());

		}

	}

	private void startRegistration() {
		SmsCallback smsRequestCallback = new SmsCallback(this);
		if(isMobileDataEnabled(context)) {

			session = new RegistrationSession(context);

			GroundRegistrationTask task = new GroundRegistrationTask(Objects.requireNonNull(session), smsRequestCallback);

			TelephonyManager phoneMgr = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			// Carrier details come from the SIM; a null operator name, or a null or empty operator
			// code, ends the attempt with SIM_OPERATOR_NOT_FOUND.
			if(phoneMgr.getSimOperatorName() != null) {
				session.getRegistrationInfo().setCarrierName(phoneMgr.getSimOperatorName());
				session.getRegistrationInfo().setIsoCountryCode(phoneMgr.getSimCountryIso());
				if(phoneMgr.getSimOperator() != null && phoneMgr.getSimOperator().length() != 0) {
					// The operator code is split into the first three digits and the rest, e.g.
					// "123456" gives "123" and "456".
					session.getRegistrationInfo().setMobileCountryCode(phoneMgr.getSimOperator().substring(0, 3));
					session.getRegistrationInfo().setMobileNetworkCode(phoneMgr.getSimOperator().substring(3));

					// The uppercased random UUID loses its first two characters and gets the "ca"
					// prefix, which keeps the 36-character length.
					String gdid = "ca" + UUID.randomUUID().toString().toUpperCase(Locale.US).substring(2);
					session.getRegistrationInfo().setSubscriberIdentity(gdid);

					ServerEnvironment environment = EnvironmentPrefs.getEnvironment(context);
					session.getRegistrationInfo().setRegistrationUrl(environment.getRegistrationHost());
					Log.d("ACCUROAM URL", session.getRegistrationInfo().getRegistrationUrl());
					session.getRegistrationInfo().setImsi(phoneMgr.getSubscriberId());
					// The task runs asynchronously and hands its result to SmsCallback.
					task.execute(session.getRegistrationInfo().getRegistrationUrl());
				}
				else {
					callback.onRegistrationFailed(EventType.SIM_OPERATOR_NOT_FOUND.toString());
				}

			}
			else {
				callback.onRegistrationFailed(EventType.SIM_OPERATOR_NOT_FOUND.toString());
			}

		}
		else {
			callback.onRegistrationFailed(EventType.MOBILE_DATA_TURNED_OFF.toString());
		}

	}

	protected void start() {
		startRegistration();

	}

	/**
	 * Clearing the "reg" flag makes SipManager.isRegistered return false, so a later connect
	 * reports NOT_GROUND_REGISTERED. The results of the file deletions are ignored, and success is
	 * reported either way.
	 */
	protected void unregister() {

		preferences.putString("gdid", null);
		preferences.putString("msisdn", null);
		preferences.putString("password", null);
		preferences.putBoolean("reg", false);

		File certFile = new File(context.getFilesDir().toString() + "/cert.der");
		certFile.delete();

		File privateKeyFile = new File(context.getFilesDir().toString() + "/privatekey.der");
		privateKeyFile.delete();

		Log.d("GROUND REGISTRATION", "********* Device un-registered *********");
		callback.onSuccess(EventType.UNREGISTER_DEVICE_SUCCESS.toString());

	}



}
