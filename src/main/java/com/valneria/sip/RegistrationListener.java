/*
 * Callbacks reporting registration success or failure, and requests to send an SMS.
 */
package com.valneria.sip;

public interface RegistrationListener {

	public void onSuccess(String event);
	public void onRegistrationFailed(String error);
	public void onSendSms(String phoneNumber, String message);

	


}
