/*
 * Runs the flight info fetch and passes its result, which is null on a 404, to the listener of the
 * tail lookup task that started it.
 */
package com.valneria.sip;

import android.content.Context;

class FlightInfoCallbackTask extends FlightInfoTask {

    final TailLookupCallbackTask tailLookup;

    FlightInfoCallbackTask(TailLookupCallbackTask tailLookup, Context context) {

        super(context);
        this.tailLookup = tailLookup;
    }

    @Override
    public void onPostExecute(Receipt receipt) {

        tailLookup.listener.onFlightInfo(receipt);
    }
}
