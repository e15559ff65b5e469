/*
 * Chains the tail lookup into the flight info fetch. A found receipt starts a
 * FlightInfoCallbackTask with the manager's context, while a failed lookup reports null to the
 * listener directly.
 */
package com.valneria.sip;

import android.content.Context;

class TailLookupCallbackTask extends TailLookupTask {

    final FlightInfoListener listener;
    final NetworkManager networkManager;

    TailLookupCallbackTask(NetworkManager networkManager, Context context, FlightInfoListener listener) {

        super(context);
        this.networkManager = networkManager;
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Receipt receipt) {

        if (receipt != null) {
            new FlightInfoCallbackTask(this, networkManager.context).execute(receipt);
        }
        else {
            listener.onFlightInfo(null);
        }
    }
}
