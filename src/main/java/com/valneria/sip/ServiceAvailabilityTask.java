/*
 * Checks on a background thread whether provisioning service is available, using the given
 * provision task. It then reports the answer to the listener on the main thread.
 */
package com.valneria.sip;

import android.os.AsyncTask;

class ServiceAvailabilityTask extends AsyncTask<Void,Void,Boolean> {

    final SipManager sipManager;
    final ProvisionTask provisionTask;
    final ProvisionListener listener;

    ServiceAvailabilityTask(SipManager sipManager, ProvisionTask provisionTask, ProvisionListener listener) {

        this.sipManager = sipManager;
        this.provisionTask = provisionTask;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return provisionTask.isServiceAvailable();
    }

    @Override
    protected void onPostExecute(Boolean available) {

        listener.onProvisionResult(available);
    }
}
