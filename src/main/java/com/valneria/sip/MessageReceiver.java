/*
 * Turns message broadcasts into calls on the SipManager's message listener, for one received
 * action and two send outcomes, each reading an address and a body from the intent extras. While
 * the owner has no listener, nothing is reported and the broadcast is not aborted.
 */
package com.valneria.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class MessageReceiver
        extends BroadcastReceiver {
    /**
     * The manager's messageListener field is read again on every broadcast, so a listener set or
     * cleared later takes effect at the next broadcast.
     */
    final SipManager owner;

    MessageReceiver(SipManager manager) {
        this.owner = manager;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.owner.messageListener != null) {
            String action = intent.getAction();
            String from;
            String msg;
            // A received message reports onMessageInfo before onMessageReceived. The two sent outcomes
            // report onMessageSent before onMessageInfo or onMessageError.
            if (action.equals("com.valneria.messageReceived")) {
                from = intent.getStringExtra("messageReceivedInfoFromAddress");
                msg = intent.getStringExtra("messageReceivedInfoMsgBody");
                if (this.owner.messageListener != null) {
                    this.owner.messageListener.onMessageInfo(EventType.RECEIVE_MESSAGE_SUCCESS.toString());
                    this.owner.messageListener.onMessageReceived(from, msg);
                }
            } else if (action.equals("com.valneria.messageSentSuccessful")) {
                // The send outcomes read their address and body under different extra keys from
                // the ones the received case uses.
                String address = intent.getStringExtra("intent_extra_sent_message_to_address");
                String message = intent.getStringExtra("intent_extra_sent_message_body");
                Log.d("Messaging", "Msg sent SUCCESS for number: " + address);
                if (this.owner.messageListener != null) {
                    this.owner.messageListener.onMessageSent(address, message, true);
                    this.owner.messageListener.onMessageInfo(EventType.SEND_MESSAGE_SUCCESS.toString());
                }
            } else if (action.equals("com.valneria.messageFailure")) {
                String address = intent.getStringExtra("intent_extra_sent_message_to_address");
                String message = intent.getStringExtra("intent_extra_sent_message_body");
                Log.d("Messaging", "Msg sent FAILED for number: " + address);
                if (this.owner.messageListener != null) {
                    this.owner.messageListener.onMessageSent(address, message, false);
                    this.owner.messageListener.onMessageError(EventType.SEND_MESSAGE_FAILED.toString());
                }
            }
            // abortBroadcast stops an ordered broadcast from reaching lower-priority receivers. It
            // runs for every action whenever a listener is set, including actions that match no
            // branch.
            abortBroadcast();
        }
    }
}
