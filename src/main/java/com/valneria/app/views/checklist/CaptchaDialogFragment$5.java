package com.valneria.app.views.checklist;

class CaptchaDialogFragment$5 implements Runnable {
    final CaptchaDialogFragment fragment;

    CaptchaDialogFragment$5(CaptchaDialogFragment captchaDialogFragment) {
        this.fragment = captchaDialogFragment;
    }

    @Override
    public void run() {
        // Ticks once a second. After phase ticks it shows the retry dialog and doubles phase, so 5
        // becomes 10.
        if (this.fragment.pendingCount >= this.fragment.phase) {
            this.fragment.finished = false;
            this.fragment.phase *= 2;
            this.fragment.showRetryDialog();
            return;
        }
        this.fragment.pendingCount++;
        this.fragment.mainHandler.postDelayed(this, 1000);
    }
}
