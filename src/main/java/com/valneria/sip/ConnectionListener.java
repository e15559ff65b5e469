/*
 * Callback interface through which SipManager reports SIP connection status changes and errors as
 * event-name strings.
 */
package com.valneria.sip;

public interface ConnectionListener {

	/** SIP connected (SIP_CONNECTION_SUCCESS) or disconnected (SIP_DISCONNECTED). */
	public void onStatusChanged(String status);

	/**
	 * Receives error event names, such as NOT_GROUND_REGISTERED when connecting an unregistered
	 * device.
	 */
	public void onError(String error);

}
