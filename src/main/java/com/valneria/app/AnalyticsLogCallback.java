/*
 * Adapts an analytics callback into a boolean result for the caller. A logged event reports true.
 * An error is first passed to the controller's response handling and then reports false.
 */
package com.valneria.app;

import com.valneria.app.model.AnalyticsData;
import com.valneria.app.utils.AnalyticsCallback;
import com.valneria.app.utils.ApiResult;

class AnalyticsLogCallback implements AnalyticsCallback {
    final AppController controller;
    final Callback<Boolean> callback;
    AnalyticsLogCallback(AppController controller, Callback<Boolean> callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void onAnalyticsLogged(AnalyticsData data) {
        callback.onResult(true);
    }

    @Override
    public void onError(ApiResult result) {
        controller.handleResponse(result);
        callback.onResult(false);
    }
}
