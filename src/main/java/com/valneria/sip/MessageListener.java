/*
 * Callback interface for SIP text messaging: incoming messages, send outcomes, informational
 * notices and errors.
 */
package com.valneria.sip;

public interface MessageListener {


	public void onMessageReceived(String fromMsisdn, String message);

	public void onMessageSent(String toMsisdn, String message, boolean sent);
	
	public void onMessageInfo(String message);

	public void onMessageError(String error);

}
