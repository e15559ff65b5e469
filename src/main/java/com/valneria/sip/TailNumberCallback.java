/*
 * Handles a flight-info reply. A receipt saves its tail number to preferences. No receipt marks
 * the manager disconnected and reports NOT_CONNECTED_TO_GOGO_NETWORK to any connection listener.
 */
package com.valneria.sip;

class TailNumberCallback implements FlightInfoListener {

	final SipManager sipManager;

	TailNumberCallback(SipManager mgr) {
		sipManager = mgr;
	}

	@Override
	public void onFlightInfo(Receipt result) {
		if (result != null) {
			sipManager.preferences.putString("tail_number", result.getTailNumber());
		} else {
			sipManager.networkConnected = false;
			if (sipManager.connectionListener != null)
				sipManager.connectionListener.onError(EventType.NOT_CONNECTED_TO_GOGO_NETWORK.toString());

		}
	}

}
