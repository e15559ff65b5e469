/*
 * Keeps the SIP manager's network flag in step with connection events, reporting a SIP disconnect
 * onward as the airplane-mode-disabled error.
 */
package com.valneria.sip;

class AirplaneModeConnectionListener implements ConnectionListener {

    final AirplaneModeReceiver receiver;

    AirplaneModeConnectionListener(AirplaneModeReceiver airplaneModeReceiver) {

        receiver = airplaneModeReceiver;
    }

    @Override
    public void onStatusChanged(String message) {
        if (receiver.sipManager.connectionListener != null) {
            // Only the SIP_DISCONNECTED text matches, ignoring case; any other status changes
            // nothing, and message must not be null.
            if (message.equalsIgnoreCase(EventType.SIP_DISCONNECTED.toString())){
                receiver.sipManager.connectionListener.onError(EventType.AIRPLANE_MODE_DISABLED.toString());
                receiver.sipManager.networkConnected = false;
            }
        }
    }

    @Override
    public void onError(String message) {

        receiver.sipManager.networkConnected = false;
    }
}
