package com.valneria.app.views.checklist;

/**
 * Receives the user's choice from OrderDialogFragment: continue or cancel.
 */
public interface ChecklistListener2 {
    public void onCancel();
    public void onContinue();
}
