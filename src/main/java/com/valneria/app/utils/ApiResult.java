package com.valneria.app.utils;

import com.a.a.z;

/**
 * getStatusCode returns -1 when there is no response or response.a is null.
 */
public class ApiResult {
    private String message = "";
    private z response;
    private ErrorType errorType;

    public ApiResult(z response, ErrorType errorType, String message) {
        this.response = response;
        this.errorType = errorType;
        // ApiClient passes null here in its error paths, replacing the "" default.
        this.message = message;
    }

    public String getMessage() { return message; }

    public int getStatusCode() {
        return (null == response || null == response.a) ? -1 : response.a.a;
    }

    public String getBody() {
        return (response != null && response.a != null) ? new String(response.a.b) : (response != null ? response.toString() : "");
    }
}
