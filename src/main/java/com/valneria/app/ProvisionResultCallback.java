/*
 * Forwards each provisioning result, including null, unchanged to the controller's listeners
 * through notifyListeners.
 */
package com.valneria.app;

import com.valneria.sip.ProvisionListener;

class ProvisionResultCallback implements ProvisionListener {
    final AppController controller;
    ProvisionResultCallback(AppController controller) {
        this.controller = controller;
    }

    @Override
    public void onProvisionResult(Boolean result) {
        this.controller.notifyListeners(result);
    }
}
