/*
 * Callbacks PaymentDialog fires after a successful purchase or a cancel.
 */
package com.valneria.app.views.checklist;

public interface PaymentListener {
    void onSuccess();
    void onCancel();
}
