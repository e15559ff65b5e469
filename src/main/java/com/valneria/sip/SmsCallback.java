package com.valneria.sip;

import android.util.Log;

import com.valneria.registration.RegistrationResult;
import com.valneria.registration.RegistrationResultListener;

public class SmsCallback implements RegistrationResultListener {

	final GroundRegistration registration;

	protected SmsCallback(GroundRegistration registration) {
		this.registration = registration;
	}

	@Override
	public void onRegistrationComplete(RegistrationResult result) {

		registration.smsRequest = result;
		long errCode = result.getErrorCode().longValue();

		if (0L != errCode) {

			Log.e("GROUND REGISTRATION", "Failed to get SMS to send");
			registration.callback.onRegistrationFailed(EventType.FAILED_TO_GET_SMS_TO_SEND.toString());


		}
		else {

			registration.callback.onSendSms(registration.smsRequest.getSmsAddress(), registration.smsRequest.getSmsBody());

		}
	}

}
