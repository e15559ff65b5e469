/*
 * start creates SipConfig once, starts the endpoint, arms AlarmScheduler timer 2 and registers the
 * stored account. SipAccount.onRegState then calls onRegistrationState, which cancels that timer,
 * records the state in SipConfig and broadcasts it. isSipRegistered reads that recorded state, and
 * SipManager.sendMessage checks it before sending. unregisterSip and shutdown post to
 * AsyncTask.SERIAL_EXECUTOR, so a shutdown asked for after an unregister starts only once the
 * disconnect has finished.
 */
package com.valneria.gogosiplibrary.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.valneria.gogosiplibrary.contentproviders.PreferencesProviderWrapper;
import com.valneria.gogosiplibrary.sipconfig.SipConfig;
import com.valneria.gogosiplibrary.sipconfig.SipManager;
import com.valneria.sip.prefs.PrefsStore;
import com.valneria.sip.util.AlarmScheduler;

/**
 * Bound in-process. start brings up the SIP endpoint and registers the ground-registered account;
 * each outcome is broadcast as com.valneria.sipServiceChange. Unregistering and shutting down run
 * in order on a background thread, since SipConfig.disconnectAccount sleeps.
 */
public class SipService extends Service {
    /** Time the registrar has to answer, in seconds as AlarmScheduler counts them. */
    private static final int REGISTRATION_TIMEOUT = 30;

    /**
     * Built with the service, so every bind gets the same binder.
     */
    private final SipServiceBinder binder = new SipServiceBinder(this);
    private final SipManager manager = new SipManager(this);
    /**
     * Null until the first start. unregisterSip, onRegistrationState and onRegistrationTimeout use
     * it without a check, so they assume start has run.
     */
    private SipConfig sipConfig;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public PreferencesProviderWrapper getPreferences() {
        // Each call builds a new wrapper over this service's context.
        return new PreferencesProviderWrapper(this);
    }

    public SipManager getMessaging() {
        return manager;
    }

    /**
     * The account is the msisdn that ground registration stored. A registrar that does not answer
     * in time is reported by onRegistrationTimeout. Once registered, start only announces it again.
     */
    public void start() {
        if (isSipRegistered()) {
            broadcastState("SipServiceAvailable");
            return;
        }
        if (sipConfig == null)
            sipConfig = new SipConfig(manager, this);
        if (!sipConfig.startEndpoint(this)) {
            broadcastState("SipServiceUnavailable");
            return;
        }
        // Timer 2 is the one onRegistrationState cancels. It is armed before registerAccount so
        // that even an immediate reply finds a timer to cancel.
        AlarmScheduler.getInstance().scheduleTimer(2, REGISTRATION_TIMEOUT);
        // The user comes from PrefsStore key "msisdn" and is null when unset.
        sipConfig.registerAccount(new PrefsStore(this).getString("msisdn", null));
    }

    public void onRegistrationState(boolean registered) {
        AlarmScheduler.getInstance().cancelTimer(2);
        // The state is recorded before the broadcast, so receivers that call isSipRegistered
        // already see the new value.
        sipConfig.setConnected(registered);
        broadcastState(registered ? "SipServiceAvailable" : "SipServiceUnavailable");
    }

    public void onRegistrationTimeout() {
        // Cancels nothing and does not unregister; it only marks the account disconnected and
        // reports it.
        sipConfig.setConnected(false);
        broadcastState("SipServiceUnavailable");
    }

    /** Renews the registration. */
    public void onScheduledTimerFired() {
        try {
            // Uses the manager's current account. After closeSipProfile that account is null, and
            // the resulting exception is caught and logged.
            manager.getAccount().setRegistration(true);
        } catch (Exception e) {
            Log.e("SipService", "Could not renew the registration", e);
        }
    }

    private void broadcastState(String state) {
        Intent intent = new Intent("com.valneria.sipServiceChange");
        intent.putExtra("sipServiceStateInfo", state);
        sendBroadcast(intent);
    }

    public boolean isSipRegistered() {
        return sipConfig != null && sipConfig.isConnected();
    }

    public void unregisterSip() {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the serial executor, so disconnectAccount's sleep keeps the calling
                // thread free.
                sipConfig.disconnectAccount();
            }
        });
    }

    public void closeSipProfile() {
        // Once the account is null, sendMessage returns 0 without sending.
        manager.setAccount(null);
    }

    public void shutdown() {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Null when start never ran; stopSelf runs either way.
                if (sipConfig != null)
                    sipConfig.stopEndpoint();
                stopSelf();
            }
        });
    }
}
