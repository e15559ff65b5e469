/*
 * Finishes the FAQ list screen when its back area is tapped, returning to the previous screen.
 */
package com.valneria.app.views.menu.faq;

import android.view.View;

class FaqBackClickListener implements View.OnClickListener {
    final FaqActivity activity;
    FaqBackClickListener(FaqActivity faqActivity) {
        activity = faqActivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
