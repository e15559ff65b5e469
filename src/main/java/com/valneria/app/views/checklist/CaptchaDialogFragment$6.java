package com.valneria.app.views.checklist;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.valneria.app.R;

class CaptchaDialogFragment$6 implements View.OnTouchListener {
    final CaptchaDialogFragment fragment;

    CaptchaDialogFragment$6(CaptchaDialogFragment captchaDialogFragment) {
        this.fragment = captchaDialogFragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int yCoord = (int) event.getRawY();
        int xCoord = (int) event.getRawX();
        // restartCount and attemptCount hold the last raw Y and X. Moves of at most 1 px on both
        // axes are ignored.
        if (Math.abs(Math.abs(this.fragment.restartCount) - Math.abs(yCoord)) > 1 || Math.abs(Math.abs(this.fragment.attemptCount) - Math.abs(xCoord)) > 1) {
            Hotspot hotspot;
            // Masking with 255 drops the pointer index: 0 is ACTION_DOWN and 2 is ACTION_MOVE. The
            // down offset stops the view jumping under the finger.
            switch (event.getAction() & 255) {
                case 0:
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    this.fragment.offsetX = xCoord - lParams.leftMargin;
                    this.fragment.offsetY = yCoord - lParams.topMargin;
                    break;
                case 2:
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.leftMargin = xCoord - this.fragment.offsetX;
                    layoutParams.topMargin = yCoord - this.fragment.offsetY;
                    layoutParams.rightMargin = -250;
                    layoutParams.bottomMargin = -250;
                    view.setLayoutParams(layoutParams);
                    break;
            }
            // The larger axis change picks the sprite. moveCounter is 0 for up, 1 for right, 2 for
            // down and 3 for left.
            if (Math.abs(Math.abs(this.fragment.restartCount) - Math.abs(yCoord)) > Math.abs(Math.abs(this.fragment.attemptCount) - Math.abs(xCoord))) {
                if (Math.abs(this.fragment.restartCount) < Math.abs(yCoord)) {
                    this.fragment.moveCounter = 2;
                    this.fragment.planeView.setImageResource(R.drawable.plane_d);
                } else {
                    this.fragment.moveCounter = 0;
                    this.fragment.planeView.setImageResource(R.drawable.plane_u);
                }
            } else if (Math.abs(this.fragment.attemptCount) < Math.abs(xCoord)) {
                this.fragment.moveCounter = 1;
                this.fragment.planeView.setImageResource(R.drawable.plane);
            } else {
                this.fragment.moveCounter = 3;
                this.fragment.planeView.setImageResource(R.drawable.plane_l);
            }
            boolean errorClicked2 = true;
            int i = 0;
            // The touch must fall inside an enabled hotspot, and only the last hotspot finishes
            // the puzzle. With no hotspots, errorClicked2 stays true and a retry starts.
            while (true) {
                if (i >= this.fragment.hotspots.size()) {
                    break;
                }
                hotspot = (Hotspot) this.fragment.hotspots.get(i);
                if (i == this.fragment.hotspots.size() - 1 && hotspot.isEnabled() && hotspot.getBounds().contains((int) event.getRawX(), (int) event.getRawY())) {
                    this.fragment.planeView.setOnTouchListener(null);
                    this.fragment.finish();
                    errorClicked2 = false;
                    break;
                } else if (hotspot.isEnabled() && hotspot.getBounds().contains((int) event.getRawX(), (int) event.getRawY())) {
                    errorClicked2 = false;
                    break;
                } else {
                    errorClicked2 = true;
                    i++;
                }
            }
            if (errorClicked2) {
                switch (this.fragment.moveCounter) {
                    case 0:
                        this.fragment.planeView.setImageResource(R.drawable.broken_u);
                        break;
                    case 1:
                        this.fragment.planeView.setImageResource(R.drawable.broken);
                        break;
                    case 2:
                        this.fragment.planeView.setImageResource(R.drawable.broken_d);
                        break;
                    case 3:
                        this.fragment.planeView.setImageResource(R.drawable.broken_l);
                        break;
                }
                // Touches stop doing anything until the retry sets up the puzzle again.
                this.fragment.planeView.setOnTouchListener(null);
                this.fragment.retryCaptcha();
            }
            // Stored for the next event's movement check and direction choice.
            this.fragment.attemptCount = xCoord;
            this.fragment.restartCount = yCoord;
            this.fragment.container.invalidate();
        }
        return true;
    }
}
