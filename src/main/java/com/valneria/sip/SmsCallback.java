/*
 * Receives the registration server's SMS request from GroundRegistrationTask and stores it on the
 * GroundRegistration for sendRegistrationText. It then passes the number and body to the app
 * listener, or reports FAILED_TO_GET_SMS_TO_SEND on a nonzero result code.
 */
package com.valneria.sip;

import android.util.Log;

import com.valneria.registration.RegistrationInfo;
import com.valneria.registration.RegistrationListener;

public class SmsCallback implements RegistrationListener {

	final GroundRegistration registration;

	protected SmsCallback(GroundRegistration registration) {
		this.registration = registration;
	}

	@Override
	public void onRegistrationComplete(RegistrationInfo result) {

		// Stored before the result code is checked, so a failed reply also replaces the previous
		// request.
		registration.smsRequest = result;
		long errCode = result.getResult();

		if (0L != errCode) {

			Log.e("GROUND REGISTRATION", "Failed to get SMS to send");
			registration.callback.onRegistrationFailed(EventType.FAILED_TO_GET_SMS_TO_SEND.toString());


		}
		else {

			registration.callback.onSendSms(registration.smsRequest.getPhoneNumber(), registration.smsRequest.getRegistrationMessage());

		}
	}

}
