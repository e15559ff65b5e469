/*
 * onBind returns this binder; a client in the same process casts it and calls getService to use
 * SipService directly.
 */
package com.valneria.gogosiplibrary.service;

import android.os.Binder;

/**
 * Hands the service itself to a client bound in the same process.
 */
public class SipServiceBinder extends Binder {
    private final SipService service;

    SipServiceBinder(SipService service) {
        this.service = service;
    }

    public SipService getService() {
        return service;
    }
}
