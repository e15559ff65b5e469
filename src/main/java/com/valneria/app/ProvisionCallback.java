/*
 * Finishes the flight-detection chain. When provisioning answers, the answer becomes the
 * controller's ready flag. The receipt kept from detection is then forwarded to the listener
 * wrapped by FlightDetectCallback, if there is one.
 */
package com.valneria.app;

import android.util.Log;

import com.valneria.sip.ProvisionListener;
import com.valneria.sip.Receipt;

class ProvisionCallback implements ProvisionListener {

    final FlightDetectCallback detectCallback;
    final Receipt receipt;

    ProvisionCallback(FlightDetectCallback detectCallback, Receipt receipt) {
        this.detectCallback = detectCallback;
        this.receipt = receipt;
    }

    @Override
    public void onProvisionResult(Boolean provisioned) {
        Log.i("GOGO", (provisioned != null ? "Tail provisioned" : "Tail not provisioned"));
        // The ready flag is set before the wrapped listener receives the receipt.
        detectCallback.controller.ready = provisioned;
        if (detectCallback.listener != null) {
            detectCallback.listener.onFlightInfo(receipt);
        }
    }
}
