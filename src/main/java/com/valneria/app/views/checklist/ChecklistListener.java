/*
 * Callbacks for when the checklist confirms or is dismissed.
 */
package com.valneria.app.views.checklist;

public interface ChecklistListener {
    public void onConfirm();
    public void onCancel();
}
