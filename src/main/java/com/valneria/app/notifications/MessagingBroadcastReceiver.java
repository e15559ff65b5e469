/*
 * Handles the app's messaging and SIP broadcasts by action string. An incoming message is saved as
 * an inbox entry in a conversation and announced. A sent message only has its stored type updated.
 * A failed send is marked failed, matched to a conversation by its stripped number and announced
 * as a failure. A SIP state change swaps the single SIP notification to connected or error. The
 * notification helper and message repository are initialized with the context on every broadcast,
 * before any branch uses them.
 */
package com.valneria.app.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony.TextBasedSmsColumns;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.valneria.app.contentproviders.SmsRepository;
import com.valneria.app.model2.Conversation;
import com.valneria.app.model2.CallInfo;
import com.valneria.app.utils.AnalyticsTracker;
import com.valneria.app.views.groundreg.GroundRegWelcomeActivity;
import com.valneria.app.views.messaging.MainMessagingActivity;
import com.valneria.sip.EventType;

import java.util.ArrayList;
import java.util.List;

public class MessagingBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        
        NotificationHelper helper = NotificationHelper.getInstance();
        // The helper's context and system services are null until init, and the show methods below
        // need them.
        helper.init(context);
        SmsRepository.getInstance().init(context);
        
        Log.i("RECEIVED CAST", action);

        if(action.equals("com.valneria.messageReceived"))
        {
        	String address = intent.getStringExtra("messageReceivedInfoFromAddress");
        	String body = intent.getStringExtra("messageReceivedInfoMsgBody");
        	
        	// The sender address goes in the second slot and "me" in the third, with the current
        	// time and inbox type; the sent and failure branches swap these two slots.
        	CallInfo msg = new CallInfo(null, address, "me", null, body, null, System.currentTimeMillis(), TextBasedSmsColumns.MESSAGE_TYPE_INBOX, null);
        	List<CallInfo> messages = new ArrayList<CallInfo>();
        	messages.add(msg);
        	// The returned conversation id doubles as the notification's thread id and id, so it
        	// must be a numeric string.
        	String conversationId = SmsRepository.getInstance().saveReceivedConversation(messages);

        	helper.showMessageNotification(msg, conversationId, MainMessagingActivity.class, false);
        	AnalyticsTracker.trackError("Messaging", "Send/Receive", "message", EventType.RECEIVE_MESSAGE_SUCCESS.toString());
        }
        else if(action.equals("com.valneria.messageSentSuccessful"))
        {
        	String toAddr = intent.getStringExtra("intent_extra_sent_message_to_address");
        	String body = intent.getStringExtra("intent_extra_sent_message_body");
        	
        	CallInfo msg = new CallInfo(null, "me", toAddr, null, body, null, System.currentTimeMillis(), TextBasedSmsColumns.MESSAGE_TYPE_SENT, null);
        	Log.d("Messaging", "Msg sent SUCCESS for number: " + toAddr);
        	
        	// Success only rewrites the stored type; no notification is shown.
        	SmsRepository.getInstance().updateMessageType(msg, TextBasedSmsColumns.MESSAGE_TYPE_SENT);
        	
        	AnalyticsTracker.trackError("Messaging", "Send/Receive", "message", EventType.SEND_MESSAGE_SUCCESS.toString());
        }
        else if(action.equals("com.valneria.messageFailure"))
        {
        	String toAddr = intent.getStringExtra("intent_extra_sent_message_to_address");
        	String body = intent.getStringExtra("intent_extra_sent_message_body");
        	
        	CallInfo msg = new CallInfo(null, "me", toAddr, null, body, null, System.currentTimeMillis(), TextBasedSmsColumns.MESSAGE_TYPE_FAILED, null);
        	Log.d("Messaging", "Msg sent FAILED for number: " + toAddr);
        	
        	SmsRepository.getInstance().updateMessageType(msg, TextBasedSmsColumns.MESSAGE_TYPE_FAILED);
        	
        	// Separators are removed before lookup, so "555-0100" is searched as "5550100".
        	Conversation conversation = SmsRepository.getInstance().findConversationByRecipients(PhoneNumberUtils.stripSeparators(toAddr));
        	
        	// With no matching conversation the id is null, which the helper turns into
        	// notification id 0; true marks this as a failed outbound message.
        	helper.showMessageNotification(msg, conversation != null ? conversation.getId() : null, MainMessagingActivity.class, true);
        	AnalyticsTracker.trackError("Messaging", "Send/Receive", "error", EventType.SEND_MESSAGE_FAILED.toString());
        }
        else if(action.equals("com.valneria.sipServiceChange"))
        {
            String newSipState =
                    intent.getStringExtra("sipServiceStateInfo");

            if(newSipState.equals("SipServiceAvailable"))
            {
                Log.d("SIP ACTIVITY", "************* SIP Service AVAILABLE *************");
                helper.showSipNotification(0, GroundRegWelcomeActivity.class);
            }
            else
            {
                Log.d("SIP ACTIVITY", "********* SIP Service UNAVAILABLE *********");
                // Any state other than "SipServiceAvailable" shows state 2, the error
                // notification, which looks the same as state 1.
                helper.showSipNotification(2, GroundRegWelcomeActivity.class);
                AnalyticsTracker.trackError("SIP", "Registration", "message", EventType.SIP_DISCONNECTED.toString());
            }
        }
    }
}
