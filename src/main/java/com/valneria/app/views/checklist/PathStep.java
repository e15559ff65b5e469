/*
 * One grid cell of the captcha route, with row, column and the direction moved to enter it; the
 * direction stays 0, the fragment's up value, until setDirection runs.
 */
package com.valneria.app.views.checklist;

class PathStep {
    public int row;
    public int column;
    private int direction;
    final CaptchaDialogFragment owner;

    public PathStep(CaptchaDialogFragment owner, int row, int column) {
        this.owner = owner;
        this.row = row;
        this.column = column;
    }

    public int getDirection() {
        return this.direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }
}
