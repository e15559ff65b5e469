/*
 * Handles the sent-status broadcast for the ground registration SMS. Success shows a toast and
 * goes on to fetch the certificate; the four listed SMS errors show a toast and report
 * registration failure. Either outcome unregisters this receiver.
 */
package com.valneria.sip;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

class SmsSentReceiver extends BroadcastReceiver {

    final GroundRegistration groundRegistration;

    SmsSentReceiver(GroundRegistration groundRegistration) {

        this.groundRegistration = groundRegistration;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any result code not listed below does nothing and leaves the receiver registered.
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                Toast.makeText(groundRegistration.context, StringResources.sms_sent, Toast.LENGTH_SHORT).show();
                groundRegistration.fetchCertificate();
                // The receiver must have been registered on this same context, otherwise Android
                // throws IllegalArgumentException here.
                groundRegistration.context.unregisterReceiver(this);
                break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
            case SmsManager.RESULT_ERROR_RADIO_OFF:
            case SmsManager.RESULT_ERROR_NULL_PDU:
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                Toast.makeText(groundRegistration.context, StringResources.sms_failed, Toast.LENGTH_SHORT).show();
                groundRegistration.callback.onRegistrationFailed(EventType.SENDING_GROUND_REG_SMS_FAIL.toString());
                groundRegistration.context.unregisterReceiver(this);
                break;
        }
    }
}
