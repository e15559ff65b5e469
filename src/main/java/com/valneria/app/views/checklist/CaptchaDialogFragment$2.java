package com.valneria.app.views.checklist;

import android.view.View;

class CaptchaDialogFragment$2 implements View.OnClickListener {
    final CaptchaDialogFragment fragment;

    CaptchaDialogFragment$2(CaptchaDialogFragment captchaDialogFragment) {
        this.fragment = captchaDialogFragment;
    }

    @Override
    public void onClick(View v) {
        // Notifies the listener first, then dismisses. The listener must be non-null.
        this.fragment.listener.onCaptchaCancelled();
        this.fragment.dismiss();
    }
}
