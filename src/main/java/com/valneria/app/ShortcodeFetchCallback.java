/*
 * Reduces a shortcode lookup to a plain string for the caller. Success gives the loaded
 * shortcode's text. An error is first handled by the controller and then reported as an empty
 * string, so an empty string marks failure.
 */
package com.valneria.app;

import com.valneria.app.model.Shortcode;
import com.valneria.app.utils.ApiResult;
import com.valneria.app.utils.ShortcodeCallback;

class ShortcodeFetchCallback implements ShortcodeCallback {
    final Callback<String> callback;
    final AppController controller;

    ShortcodeFetchCallback(AppController controller,Callback<String> callback) {
        this.controller=controller;
        this.callback = callback;
    }

    @Override
    public void onShortcodeLoaded(Shortcode shortcode) {
        callback.onResult(shortcode.getShortcode());
    }

    @Override
    public void onError(ApiResult result) {
        controller.handleResponse(result);
        callback.onResult("");
    }
}
