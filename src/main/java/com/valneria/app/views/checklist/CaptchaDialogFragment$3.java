package com.valneria.app.views.checklist;

import android.content.DialogInterface;

class CaptchaDialogFragment$3 implements DialogInterface.OnClickListener {
    final CaptchaDialogFragment fragment;

    CaptchaDialogFragment$3(CaptchaDialogFragment captchaDialogFragment) {
        this.fragment = captchaDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Closes the retry dialog, reports cancellation and dismisses the captcha.
        dialog.cancel();
        this.fragment.listener.onCaptchaCancelled();
        this.fragment.dismiss();
    }
}
