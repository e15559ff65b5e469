/*
 * Finishes the legal page screen when its back area is tapped, returning to whatever screen opened
 * it.
 */
package com.valneria.app.views.menu.legal;

import android.view.View;

class LegalBackClickListener implements View.OnClickListener {
    final LegalViewActivity activity;
    LegalBackClickListener(LegalViewActivity legalViewActivity) {
        activity = legalViewActivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
