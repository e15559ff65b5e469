package com.valneria.sip;

public interface FlightInfoListener {

    /**
     * Called on the main thread. The receipt is null when the status tray or tail lookup fails or
     * flight info answers 404.
     */
    void onFlightInfo(Receipt receipt);
}
