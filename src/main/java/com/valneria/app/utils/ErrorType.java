/*
 * Error kinds for ApiResult; ApiClient uses ParsingError for replies it cannot map.
 */
package com.valneria.app.utils;

public enum ErrorType {
    ParsingError;
}
