/*
 * Ties the bound SIP service to the manager. On connect it publishes the service in the static
 * SipManager.sipService, marks the manager bound, then starts provisioning. On disconnect it only
 * clears the bound flag.
 */
package com.valneria.sip;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.valneria.gogosiplibrary.service.SipServiceBinder;

class SipServiceConnection implements ServiceConnection {

    final SipManager sipManager;

    SipServiceConnection(SipManager sipManager) {

        this.sipManager = sipManager;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service){
        // The binder must be a SipServiceBinder or the cast throws ClassCastException; storing the
        // service before startProvisioning lets the later start call find it.
        SipManager.sipService = ((SipServiceBinder) service).getService();
        sipManager.bound = true;
        Log.d("SIP ACTIVITY", "onServiceConnected");

        sipManager.startProvisioning();
    }

    @Override
    public void onServiceDisconnected(ComponentName name){
        sipManager.bound = false;
        Log.d("SIP ACTIVITY", "onServiceDisconnected");
    }
}
