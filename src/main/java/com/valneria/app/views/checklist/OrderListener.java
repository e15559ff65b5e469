/*
 * Callbacks that OrderDialogFragment makes when the user continues or cancels.
 */
package com.valneria.app.views.checklist;

public interface OrderListener {
    public void onCancel();
    public void onContinue();
}
