package com.valneria.sip;

public interface MessageListener {


	public void onMessageReceived(String fromMsisdn, String message, boolean isFromGroundSms);

	public void onMessageSent(String toMsisdn, String message);
	
	public void onMessageFailed(String message);

	public void onMessageError(String string);

}
