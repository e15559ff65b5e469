/*
 * Receives the log entries of the pjsua2 endpoint that SipConfig configures and prints each
 * message to the Android verbose log.
 */
package com.valneria.gogosiplibrary.sipconfig;

import android.util.Log;

import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;

class SipLogWriter extends LogWriter {
    final SipConfig owner;

    SipLogWriter(SipConfig sipConfig) {
        owner = sipConfig;
    }

    @Override
    public void write(LogEntry entry) {
        Log.v("libpjsua2", entry.getMsg());
    }
}
