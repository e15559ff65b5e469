/*
 * A Volley string request whose headers come from ApiClient's static fields. They are read each
 * time getHeaders runs, not when the request is built.
 */
package com.valneria.app.utils;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A StringRequest that sends ApiClient's app key, user agent, privacy token and client id as
 * headers; a value that is not set yet is left out.
 */
public class ApiRequest extends StringRequest {

    public ApiRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new map is built on every call and holds at most these four names, each added only
        // when its ApiClient value is non-null.
        Map<String, String> headers = new HashMap<String, String>();
        put(headers, "X-App-Key", ApiClient.label);
        put(headers, "User-Agent", ApiClient.userAgent);
        put(headers, "X-Privacy-Token", ApiClient.privacyToken);
        put(headers, "X-Client-Id", ApiClient.clientId);
        return headers;
    }

    private static void put(Map<String, String> headers, String name, String value) {
        if (value != null) {
            headers.put(name, value);
        }
    }
}
