/*
 * Callbacks a captcha dialog uses to report a pass or a cancel.
 */
package com.valneria.app.views.checklist;

public interface CaptchaListener {
    public void onCaptchaPassed();
    public void onCaptchaCancelled();
}
