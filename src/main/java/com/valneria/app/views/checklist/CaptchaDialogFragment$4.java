package com.valneria.app.views.checklist;

import android.content.DialogInterface;

class CaptchaDialogFragment$4 implements DialogInterface.OnClickListener {
    final CaptchaDialogFragment fragment;

    CaptchaDialogFragment$4(CaptchaDialogFragment captchaDialogFragment) {
        this.fragment = captchaDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Closes the retry dialog and starts a fresh puzzle.
        dialog.cancel();
        this.fragment.generatePuzzle();
    }
}
