/*
 * Stores a screen rectangle and an enabled flag for one cell of the captcha route; both are set
 * only in the constructor, and the touch handlers test raw touch coordinates against the
 * rectangle.
 */
package com.valneria.app.views.checklist;

import android.graphics.Rect;

class Hotspot {
    private boolean enabled;
    private Rect bounds;
    final CaptchaDialogFragment owner;

    public Hotspot(CaptchaDialogFragment owner, Rect bounds, boolean enabled) {
        this.owner = owner;
        this.bounds = bounds;
        this.enabled = enabled;
    }

    public Rect getBounds() {
        return this.bounds;
    }
    public boolean isEnabled() {
        return this.enabled;
    }
}
