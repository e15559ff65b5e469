/*
 * Closes the FAQ answer screen when its back area is tapped, returning to the screen that started
 * it.
 */
package com.valneria.app.views.menu.faq;

import android.view.View;

class FaqAnswersBackClickListener implements View.OnClickListener {
    final FaqAnswersActivity activity;

    FaqAnswersBackClickListener(FaqAnswersActivity faqAnswersActivity) {
        activity = faqAnswersActivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
