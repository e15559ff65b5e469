/*
 * Acts on the provisioning result: when it is true, it starts the shared SIP service if that is
 * still set; otherwise it broadcasts a service-unavailable state change through the SIP manager's
 * context.
 */
package com.valneria.sip;

import android.content.Context;
import android.content.Intent;

class ProvisionCompleteTask extends ProvisionTask {

    final SipManager sipManager;

    ProvisionCompleteTask(SipManager sipManager, Context context) {

        super(context);
        this.sipManager = sipManager;
    }

    @Override
    public void onPostExecute(Boolean available) {

        if (available) {
            // sipService is null once disconnected while provisioning ran.
            if (SipManager.sipService != null)
                SipManager.sipService.start();
        } else {
            // The intent names only an action, so it reaches every receiver registered for that
            // action string.
            Intent intent = new Intent();
            intent.setAction("com.valneria.sipServiceChange");
            intent.putExtra("sipServiceStateInfo", "SipServiceUnavailable");
            sipManager.context.sendBroadcast(intent);
        }
    }
}
