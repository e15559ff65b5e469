/*
 * Wraps the SmsStore singleton for callers that work with model objects. init must run first
 * because it hands the Context to the store, and every other call reaches that store through
 * SmsStore.getInstance(); the store field and those calls refer to the same instance. Most methods
 * forward their call directly. queryLatestReceipt and queryConversationMessages walk and close the
 * returned cursors, and updateMessageType builds its own update.
 */
package com.valneria.app.contentproviders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valneria.app.model2.Conversation;
import com.valneria.app.model2.CallInfo;
import com.valneria.app.model2.PurchaseRecord;

import java.util.ArrayList;
import java.util.List;

public class SmsRepository {

    private SmsStore store;
    private static SmsRepository instance;

    private SmsRepository(){}

    /**
     * Created on the first call and shared after that; the private constructor makes this the only
     * way to get an instance.
     */
    public static SmsRepository getInstance(){
        if(instance == null){
            instance = new SmsRepository();
        }
        return instance;
    }

    public Conversation findConversationById(String id){
        return SmsStore.getInstance().findConversationById(id);
    }

    public void init(Context context){
        store = SmsStore.getInstance();
        store.init(context);
    }

    public void deleteConversation(Conversation conversation){
        if(conversation != null){
            SmsStore.getInstance().deleteConversation(conversation);
        }
    }

    public void deleteMessage(CallInfo message){
        SmsStore.getInstance().deleteMessage(message);
    }

    public void markConversationAsRead(Conversation conversation){
        // The read flag is set on the passed object before the rows are updated.
        conversation.setRead(true);
        SmsStore.getInstance().markConversationAsRead(conversation);
    }

    public void deleteReceipt(PurchaseRecord receipt){
        SmsStore.getInstance().deleteReceipt(receipt);
    }

    public void saveReceipt(PurchaseRecord receipt){
        SmsStore.getInstance().saveReceipt(receipt);
    }

    public int countUnreadMessages(Conversation conversation){
        return SmsStore.getInstance().countUnreadMessages(conversation);
    }

    public Conversation findConversationByRecipients(String recipients){
        Conversation retval = null;
        if(recipients != null) {
            retval = SmsStore.getInstance().findConversationByRecipients(recipients);
        }
        return retval;
    }

    public PurchaseRecord queryLatestReceipt(){
        Cursor cursor = SmsStore.getInstance().queryLatestReceipt();
        PurchaseRecord record = null;
        // With no receipt rows the cursor is empty, so the method returns null.
        if(cursor.moveToFirst()){
           record = SmsStore.getInstance().receiptFromCursor(cursor);
        }
        cursor.close();
        return record;
    }

    /**
     * Passing false keys the conversation by sender numbers and stores the messages as unread
     * inbox rows; saveSentConversation passes true, which uses recipient numbers, read rows and
     * the queued type.
     */
    public String saveReceivedConversation(List<CallInfo> messages){
        return SmsStore.getInstance().saveConversation(messages, false);
    }

    public void updateMessageType(CallInfo message, int type){
        ContentValues values = new ContentValues();
        values.put("type", type);
        // Only the newest row for this recipient and body is targeted, because the subquery picks
        // its date. For example, two rows with body "hi" to the same number at dates 1000 and 2000
        // give 2000, so only the later row changes type, along with any other matching row that
        // has that exact date.
        SmsStore.getInstance().updateRows(TextContentProvider.MESSAGE_URI, values,
                "recipient = ? AND body = ? AND date = (SELECT date FROM MESSAGES WHERE recipient = ? AND body = ?  ORDER BY date DESC LIMIT 1)",
                new String[]{message.getToDigits(), message.getBody(),
                        message.getToDigits(), message.getBody()});
    }

    public String saveSentConversation(List<CallInfo> messages){
        return SmsStore.getInstance().saveConversation(messages, true);
    }

    public ArrayList<CallInfo> queryConversationMessages(Conversation conversation, String limit){
        ArrayList<CallInfo> retval = new ArrayList<>();
        Cursor cursor = SmsStore.getInstance().queryConversationMessages(conversation, limit);
        // moveToFirst is false for an empty cursor, so no rows give an empty list; rows are added
        // in the order the store returns them.
        boolean cursorOpen = cursor.moveToFirst();
        while(cursorOpen){
            retval.add(SmsStore.getInstance().messageFromCursor(cursor));
            cursorOpen = cursor.moveToNext();
        }
        cursor.close();
        return retval;
    }
}
