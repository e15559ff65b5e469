/*
 * Holds process-wide flight info state as a lazily created singleton. init stores the application
 * context, and requestFlightInfo starts a background task chain with it. The tasks store each
 * successful receipt here for getReceipt to return.
 */
package com.valneria.sip;

import android.content.Context;

import com.valneria.gogosiplibrary.EnvironmentPrefs;

public class NetworkManager {

    private static NetworkManager instance;

    Context context;

    private Receipt receipt;

    private String carrier;

    private NetworkManager() {

    }

    public static NetworkManager getInstance() {

        if (instance == null)
            instance = new NetworkManager();

        return instance;
    }

    void setReceipt(Receipt receipt) {
        this.receipt = receipt;
    }

    private void startStatusTrayTask(FlightInfoListener listener) {
        new StatusTrayCallbackTask(this, context, listener).execute();
    }

    private void startTailLookupTask(FlightInfoListener listener) {
        new TailLookupCallbackTask(this, context, listener).execute();
    }

    public void init(Context context) {

        // Keeping the application context stops the singleton from holding on to an Activity; init
        // must run before any request, or the tasks get a null context.
        this.context = context.getApplicationContext();
    }

    public void requestFlightInfo(FlightInfoListener listener) {

        // Tail lookup is used only when the name contains "vna"
        if ("gogo".contains("vna"))
            startTailLookupTask(listener);
        else
            startStatusTrayTask(listener);
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setEnvironment(String environment) {

        EnvironmentPrefs.setEnvironment(context, environment);
    }

    public Receipt getReceipt() {

        return receipt;
    }
}
