/*
 * Reacts to a flight-info result. A non-null receipt makes it ask the controller to provision, and
 * a ProvisionCallback later hands that receipt on to the wrapped listener. A null receipt ends the
 * chain here, so the wrapped listener is not called.
 */
package com.valneria.app;

import android.util.Log;

import com.valneria.sip.FlightInfoListener;
import com.valneria.sip.Receipt;

class FlightDetectCallback implements FlightInfoListener {

    final AppController controller;
    final FlightInfoListener listener;

    FlightDetectCallback(AppController controller, FlightInfoListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public void onFlightInfo(final Receipt receipt) {
        Log.i("GOGO", (receipt != null ? "Gogo detected" : "Gogo not detected"));
        if (receipt != null) {
            controller.provision(new ProvisionCallback(this, receipt));
        }
    }
}
