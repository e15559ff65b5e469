/*
 * Keeps the controller's flight state in step with each flight-info result. The connected flag and
 * receipt are updated only after notifyCallbacks returns, and a null receipt clears both.
 */
package com.valneria.app;

import com.valneria.sip.FlightInfoListener;
import com.valneria.sip.Receipt;

class FlightInfoUpdateCallback implements FlightInfoListener {

    final AppController controller;

    FlightInfoUpdateCallback(AppController controller) {
        this.controller = controller;
    }

    @Override
    public void onFlightInfo(Receipt receipt) {
        controller.notifyCallbacks(receipt);
        controller.connected = receipt != null;
        controller.receipt = receipt;
    }
}
