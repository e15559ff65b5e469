/*
 * Finishes the messaging screen when its back area is tapped. The activity's onPause then still
 * unregisters the messaging receivers.
 */
package com.valneria.app.views.messaging;

import android.view.View;

class MessagingBackClickListener implements View.OnClickListener {
    final MainMessagingActivity activity;

    MessagingBackClickListener(MainMessagingActivity mainMessagingActivity) {
        activity = mainMessagingActivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
