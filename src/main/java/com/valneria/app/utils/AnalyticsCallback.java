/*
 * Receives the outcome of ApiClient.logAnalytics: the parsed reply, or an ApiResult describing the
 * failure.
 */
package com.valneria.app.utils;

import com.valneria.app.model.AnalyticsData;

public interface AnalyticsCallback {
    public void onError(ApiResult error);
    public void onAnalyticsLogged(AnalyticsData data);
}
