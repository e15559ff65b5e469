/*
 * Receives the outcome of ApiClient.login: the parsed User, or an ApiResult describing the
 * failure.
 */
package com.valneria.app.utils;

import com.valneria.app.model.User;

public interface UserCallback {

    public void onError(ApiResult error);
    public void onUserLoaded(User user);

}
