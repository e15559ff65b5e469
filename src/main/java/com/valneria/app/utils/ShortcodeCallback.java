/*
 * Receives a shortcode request's outcome: the parsed Shortcode on success, an ApiResult on
 * failure.
 */
package com.valneria.app.utils;

import com.valneria.app.model.Shortcode;

/**
 * onError also fires if onShortcodeLoaded throws, since that call sits inside the parse try block.
 */
public interface ShortcodeCallback {
    public void onError(ApiResult error);
    public void onShortcodeLoaded(Shortcode shortcode);
}
