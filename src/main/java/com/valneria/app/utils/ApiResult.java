/*
 * Carries the details of a failed request to callbacks: either a Volley error with its status and
 * body, or a parse failure with its type and message.
 */
package com.valneria.app.utils;

import com.android.volley.VolleyError;

/**
 * getStatusCode returns -1 when there is no response or response.networkResponse is null.
 */
public class ApiResult {
    /**
     * The constructor overwrites this default, so message is null for network errors, which are
     * built with a null message.
     */
    private String message = "";
    private VolleyError response;
    private ErrorType errorType;

    public ApiResult(VolleyError response, ErrorType errorType, String message) {
        this.response = response;
        this.errorType = errorType;
        this.message = message;
    }

    public String getMessage() { return message; }

    public int getStatusCode() {
        return (null == response || null == response.networkResponse) ? -1 : response.networkResponse.statusCode;
    }

    public String getBody() {
        // The body bytes are decoded in the platform default charset. Without a network response
        // it falls back to the error's toString, and for parse failures it returns an empty
        // string.
        return (response != null && response.networkResponse != null) ? new String(response.networkResponse.data) : (response != null ? response.toString() : "");
    }
}
