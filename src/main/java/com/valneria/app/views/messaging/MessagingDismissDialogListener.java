/*
 * Closes the dialog it is attached to, such as the 911 warning, by canceling it, which also
 * triggers any cancel listener set on that dialog.
 */
package com.valneria.app.views.messaging;

import android.content.DialogInterface;

class MessagingDismissDialogListener implements DialogInterface.OnClickListener {
    final MainMessagingActivity activity;

    MessagingDismissDialogListener(MainMessagingActivity mainMessagingActivity) {
        activity = mainMessagingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
