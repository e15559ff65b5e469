package com.valneria.app.views.checklist;

class CaptchaDialogFragment$1 implements Runnable {
    final CaptchaDialogFragment fragment;

    CaptchaDialogFragment$1(CaptchaDialogFragment captchaDialogFragment) {
        this.fragment = captchaDialogFragment;
    }

    @Override
    public void run() {
        // Builds a new puzzle on the fragment each time it runs.
        this.fragment.generatePuzzle();
    }
}
