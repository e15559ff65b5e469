/*
 * Records which conversation row was long-pressed in the fragment's selectedPosition.
 */
package com.valneria.app.views.messaging;

import android.view.View;
import android.widget.AdapterView;

class ConversationLongClickListener implements AdapterView.OnItemLongClickListener {
    final ConversationFragment conversationFragment;

    ConversationLongClickListener(ConversationFragment fragment){
        conversationFragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        conversationFragment.selectedPosition = position;
        // Returning false leaves the long press unconsumed, so default handling, such as a context
        // menu, still runs.
        return false;
    }
}
