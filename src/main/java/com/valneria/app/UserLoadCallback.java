/*
 * On a loaded user, sets the user's privileges as the API client's privacy token and its id as the
 * user id, then saves both through the controller. The static ApiClient values are set before the
 * controller saves them.
 */
package com.valneria.app;

import com.valneria.app.model.User;
import com.valneria.app.utils.ApiClient;
import com.valneria.app.utils.ApiResult;
import com.valneria.app.utils.UserCallback;

class UserLoadCallback implements UserCallback {
    final AppController controller;
    UserLoadCallback(AppController controller) {
        this.controller = controller;
    }

    @Override
    public void onUserLoaded(User user) {
        ApiClient.setPrivacyToken(user.getPrivileges());
        ApiClient.setUserId(user.getId());
        controller.saveCredentials(user.getPrivileges(), user.getId());
    }

    @Override
    public void onError(ApiResult result) {

    }
}
