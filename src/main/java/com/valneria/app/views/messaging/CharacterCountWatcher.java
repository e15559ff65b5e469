package com.valneria.app.views.messaging;

import android.text.Editable;
import android.text.TextWatcher;

import com.valneria.app.R;

import java.io.UnsupportedEncodingException;

/**
 * Updates the character count (in UTF-8 bytes and number of messages) as the message is typed,
 * and refreshes the send button state.
 */
class CharacterCountWatcher implements TextWatcher {
    final MainMessagingActivity activity;

    CharacterCountWatcher(MainMessagingActivity mainMessagingActivity) {
        activity = mainMessagingActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void afterTextChanged(Editable s) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            int byteLength = s.toString().getBytes("UTF-8").length;
            String msgCount = "";

            // The segment count shows only above 140 bytes, as byteLength / 139 rounded up. For
            // example, 300 bytes gives (3), matching splitMessage's 139, 139 and 22.
            if (byteLength > activity.maxLength)
                msgCount = "\n(" + (byteLength + 138) / 139 + ")";

            String formatStr = activity.getResources().getString(R.string.messaging_character_count);

            // The format string takes the byte count, the limit and the segment suffix, in that
            // order.
            activity.characterCount.setText(String.format(formatStr, byteLength, activity.maxLength, msgCount));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        activity.updateSendButton();
    }
}
