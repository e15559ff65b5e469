/*
 * Reads and writes conversations, messages and receipts through the ContentResolver, using the
 * URIs of TextContentProvider. init must supply a Context before any query or write. Saving a
 * batch of messages first builds a sorted recipient key. It then reuses the newest conversation
 * with exactly that key or inserts a new one, and inserts each message tagged with the
 * conversation id. The FromCursor methods turn a positioned cursor back into model objects, and
 * deleting a message also removes its conversation once no messages remain.
 */
package com.valneria.app.contentproviders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.TextBasedSmsColumns;
import android.util.Log;

import com.valneria.app.model2.Conversation;
import com.valneria.app.model2.CallInfo;
import com.valneria.app.model2.PurchaseRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SmsStore {

    private static final String TAG = SmsStore.class.getSimpleName();

    /**
     * conversationFromCursor looks these columns up by name, so their order does not matter, but
     * every column it reads must be listed here.
     */
    public static final String CONVERSATION_PROJECTION[] = new String[]{
            "_id",
            "recipients",
            "snippet",
            "messageCount",
            "date",
            "read",
    };



    /**
     * Holds every column messageFromCursor reads, and is the projection of the cursors that
     * queryConversationMessages returns.
     */
    public static final String MESSAGE_PROJECTION[] = new String[]{
            "sender",
            "recipient",
            "body",
            "date",
            "conversation_Id",
            "type",
            "read",
            "_id"
    };

    /**
     * Holds every column receiptFromCursor reads; queryLatestReceipt uses it as its projection.
     */
    public static final String[] RECEIPT_PROJECTION = new String[]{
            "_id",
            "date",
            "origin",
            "destination",
            "tail",
            "flight",
            "service_Id"
    };

    TextContentProvider textContentProvider;

    private static SmsStore instance;
    private Context context;

    private SmsStore(){}

    /**
     * Created on the first call; SmsRepository fetches it on every call, so the Context set by
     * init is shared.
     */
    public static SmsStore getInstance(){
        if(instance == null){
            instance = new SmsStore();
        }
        return instance;
    }

    /**
     * Inserts one conversation row for the batch and returns its row id as a string, taken as the
     * last path segment of the provider's URI (conversation/7 gives "7"). date comes from the
     * first message and snippet from the last; outgoing batches start as read and incoming ones as
     * unread.
     */
    private String insertConversation(List<CallInfo> messages, boolean isOutgoing){
        String recipients = buildRecipientList(messages, isOutgoing);
        ContentValues values = new ContentValues();
        values.put("recipients", recipients);
        values.put("messageCount", messages.size());
        values.put("date", messages.get(0).getTime());
        values.put("snippet", messages.get(messages.size()-1).getBody());
        if(isOutgoing) {
            values.put("read", 1);
        } else{
            values.put("read", 0);
        }

        Uri uri = context.getContentResolver().insert(TextContentProvider.CONVERSATION_URI, values);
        return uri.getLastPathSegment();
    }

    /**
     * Inserts one message row linked to conversationId and returns its row id, or -1 when the
     * resolver returns no URI. A failed SQLite insert also ends as -1, because the provider puts
     * the -1 from insert into the URI path.
     */
    private int insertMessage(CallInfo message, boolean isOutgoing, String conversationId) {
        int result;
        String from = null;
        if(message.getFromNumber() != null) {
            from = message.getFromNumber();
        }
        int type;
        // Outgoing messages are stored as queued and incoming ones as inbox messages.
        if(isOutgoing) {
            type = TextBasedSmsColumns.MESSAGE_TYPE_QUEUED;
            // The queued type is also set on the passed object, so the caller's CallInfo matches
            // the stored row.
            message.setType(TextBasedSmsColumns.MESSAGE_TYPE_QUEUED);
        } else{
            type = TextBasedSmsColumns.MESSAGE_TYPE_INBOX;
        }

        ContentValues values = new ContentValues();
        values.put("body", message.getBody());
        values.put("date", message.getTime());
        // Outgoing messages are stored as read and incoming ones as unread, matching the
        // conversation's starting read flag.
        values.put("read", isOutgoing ? 1 : 0);
        values.put("recipient", message.getToDigits());
        values.put("sender", from);
        values.put("type", type);
        values.put("conversation_Id", conversationId);
        Uri uri = context.getContentResolver().insert(TextContentProvider.MESSAGE_URI, values);

        if(uri != null) {
            result = Integer.parseInt(uri.getLastPathSegment());
        } else {
            result = -1;
            Log.e(TAG, "Message did not insert to db");
        }
        return  result;
    }

    /**
     * Stores a receipt row and returns its id or -1, parsing the URI the same way as
     * insertMessage; a missing receipt id or product code becomes an empty string to satisfy the
     * NOT NULL columns.
     */
    private int insertReceipt(PurchaseRecord receipt){
        ContentValues values = new ContentValues();
        values.put("date", receipt.getPurchaseTime());
        values.put("origin", receipt.getReceiptId() != null ?
                receipt.getReceiptId() : "");
        values.put("destination", receipt.getProductCode() != null ?
                receipt.getProductCode() : "");
        values.put("flight", receipt.getLocale());
        values.put("tail", receipt.getCurrency());
        values.put("service_Id", receipt.getExpiry());
        Uri uri = context.getContentResolver().insert(TextContentProvider.RECEIPT_URI, values);
        int result;
        if(uri != null) {
            result = Integer.parseInt(uri.getLastPathSegment());
        } else {
            result = -1;
            Log.e(TAG, "Receipt did not insert to db");
        }
        return  result;
    }

    /**
     * Builds the key that identifies a conversation from recipient numbers when outgoing or sender
     * digits when incoming. It removes duplicates, sorts the rest case-insensitively and joins
     * them with commas. For example, "2125550100", "12125550100" and "3125550199" give
     * "12125550100,13125550199": the first number gains a leading 1 and then equals the second.
     * The list must not be empty.
     */
    private String buildRecipientList(List<CallInfo> messages, boolean isOutgoing){
        String result = "";
        ArrayList<String> allNumbers = new ArrayList<String>();
        for(CallInfo m : messages) {
            String number = "";
            if(isOutgoing){
                number = m.getToDigits();
            } else{
                number = m.getFromDigits();
            }
            // Ten-digit numbers get the leading country code 1
            if(number.length() == 10){
                char c = number.charAt(0);
                if (c != '1'){
                    number = "1" + number;
                }
            }
            Log.d(TAG, "number: " + number);
            if(!allNumbers.contains(number)){
                allNumbers.add(number);
            }
        }
        Collections.sort(allNumbers, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        for(int i = 0; i < allNumbers.size(); i++){
            result += allNumbers.get(i) + ",";
        }
        result = result.substring(0, result.length() - 1);
        return result;
    }

    public Cursor queryConversations(String selection){
        return context.getContentResolver().query(TextContentProvider.CONVERSATION_URI,
                CONVERSATION_PROJECTION, selection, null, "date DESC");
    }

    /**
     * Matches the recipients key exactly and sorts newest first, so saveConversation reuses the
     * most recent conversation with that key.
     */
    private Cursor queryConversationIdsByRecipients(String recipients){
        String projection[] = new String[]{"_id"};
        String selection = "recipients = ?";
        return context.getContentResolver().query(TextContentProvider.CONVERSATION_URI,
                projection, selection, new String[]{recipients}, "date DESC");
    }

    /**
     * The subquery keeps the ids of the newest limit messages in the conversation; with limit "20"
     * and 50 messages, the 20 latest dates remain. The outer query gives no sort order, so rows
     * come back in whatever order SQLite yields. LIKE without wildcards matches the whole id.
     */
    private Cursor queryMessagesByConversationId(String conversationId, String limit){
        String selection = "conversation_Id LIKE ? AND _id IN " +
                "(SELECT _id FROM MESSAGES WHERE conversation_Id LIKE ?" +
                " ORDER BY date DESC  LIMIT ?)";

        return context.getContentResolver().query(TextContentProvider.MESSAGE_URI,
                MESSAGE_PROJECTION, selection, new String[]{conversationId, conversationId, limit},
                null);
    }

    /**
     * Points the conversation at its latest message by rewriting snippet and date; messageCount
     * and read stay unchanged.
     */
    private void updateConversationSnippet(CallInfo lastMessage, String conversationId){
        ContentValues values = new ContentValues();
        values.put("snippet", lastMessage.getBody());
        values.put("date", lastMessage.getTime());

        updateRows(TextContentProvider.CONVERSATION_URI, values, "_id = ?",
                new String[]{conversationId});
    }

    public void updateRows(Uri uri, ContentValues values, String where, String[] selectionArgs){
        context.getContentResolver().update(uri,
                values, where, selectionArgs);
    }

    /**
     * Removes the conversation row once no message row still carries its id.
     */
    private void deleteConversationIfEmpty(String conversationId) {
        if(countMessagesById(conversationId) < 1){
            deleteConversationById(conversationId);
        }
    }

    /**
     * Reads one conversation from the current cursor row by column name; read counts as true only
     * when it is stored as 1.
     */
    public Conversation conversationFromCursor(Cursor cursor){
        String id = cursor.getString(cursor.getColumnIndex("_id"));
        String recipients = cursor.getString(cursor.getColumnIndex("recipients"));
        String snippet = cursor.getString(cursor.getColumnIndex("snippet"));
        int count = cursor.getInt(cursor.getColumnIndex("messageCount"));
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        boolean isRead = cursor.getInt(cursor.getColumnIndex("read")) == 1;
        return new Conversation(id, snippet, count, date, recipients, isRead);
    }

    private int countUnreadMessagesById(String id){
        String selection = "conversation_Id = ?" +
                " and read = " + 0;
        return countRows(selection, new String[]{id});
    }

    private int countMessagesById(String id){
        String selection =  "conversation_Id = ?";
        return countRows(selection, new String[]{id});
    }

    private int countRows(String selection){
        return countRows(selection, null);
    }

    /**
     * Counts the MESSAGES rows that match by querying only _id and taking the cursor's row count.
     */
    private int countRows(String selection, String[] selectionArgs){
        String[] projection = new String[] {"_id"};
        Cursor cursor = context.getContentResolver().query(TextContentProvider.MESSAGE_URI,
                projection, selection, selectionArgs, null);
        int result = cursor.getCount();
        cursor.close();
        return result;
    }

    /**
     * Deletes one conversation row by id and returns the number of deleted rows, logging when
     * nothing matched; its messages are left in place.
     */
    private int deleteConversationById(String id){
        int result = 0;
        String where = "_id = ?";
        result = context.getContentResolver().delete(TextContentProvider.CONVERSATION_URI,
                where, new String[]{id});

        if(result == 0) {
            Log.e(TAG, "Conversation Not deleted : " + id);
        }
        return  result;
    }

    /**
     * Returns the conversation id the batch was filed under, or null for a null or empty list. An
     * existing conversation with the same recipient key keeps its id and takes the last message as
     * its snippet. Otherwise a new row is created with messageCount set to the batch size. Every
     * message is then inserted under that id, whatever insertMessage returns.
     */
    public String saveConversation(List<CallInfo> messages, boolean isOutgoing){
        String retval = null;

        if(messages == null || messages.isEmpty()){
            return null;
        }

        String recipients = buildRecipientList(messages, isOutgoing);
        Cursor cursor = queryConversationIdsByRecipients(recipients);
        // moveToFirst lands on the newest match, because the lookup sorts by date descending.
        if (cursor != null && cursor.moveToFirst()) {
            retval = cursor.getString(cursor.getColumnIndex("_id"));
            updateConversationSnippet(messages.get(messages.size()-1), retval);
        }else{
            retval = insertConversation(messages, isOutgoing);
        }
        if (cursor != null) {
            cursor.close();
        }

        for(CallInfo m : messages) {
            insertMessage(m, isOutgoing, retval);
        }

        return retval;
    }

    /**
     * getId() is the conversation row id.
     */
    public Cursor queryConversationMessages(Conversation conversation, String limit){
        String conversationId = conversation.getId();
        return queryMessagesByConversationId(conversationId, limit);
    }

    /**
     * Returns the first conversation whose recipients match through LIKE, which compares ASCII
     * case-insensitively and treats % and _ as wildcards; null input returns null without a query.
     */
    public Conversation findConversationByRecipients(String recipients) {
        Conversation retval = null;
        if (recipients != null) {
            String selection = "recipients LIKE ?";
            Cursor cursor = context.getContentResolver().query(TextContentProvider.CONVERSATION_URI,
                    CONVERSATION_PROJECTION, selection, new String[]{recipients}, null);
            if (cursor.moveToFirst()) {
                retval = conversationFromCursor(cursor);
            }
            cursor.close();
        }
        return retval;
    }

    /**
     * Must run before any method that uses the ContentResolver, because context stays null until
     * it is set here.
     */
    public void init(Context context){
        this.context = context;
        this.textContentProvider = new TextContentProvider();
    }

    public Conversation findConversationById(String id){
        String selection = "_id = ?";
        Cursor cursor = context.getContentResolver().query(TextContentProvider.CONVERSATION_URI,
                CONVERSATION_PROJECTION, selection, new String[]{id}, "date DESC");
        Conversation result = null;
        if(cursor.moveToFirst()){
            result = conversationFromCursor(cursor);
        }
        cursor.close();
        return result;
    }

    public void deleteConversation(Conversation conversation){
        deleteConversationById(conversation.getId());
    }

    /**
     * Builds a CallInfo from the current row and copies conversation_Id into its thread id; a null
     * cursor gives null.
     */
    public CallInfo messageFromCursor(Cursor cursor){
        CallInfo result = null;
        if(cursor != null) {
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            String from = cursor.getString(cursor.getColumnIndex("sender"));
            String to = cursor.getString(cursor.getColumnIndex("recipient"));
            String body = cursor.getString(cursor.getColumnIndex("body"));
            long time = cursor.getLong(cursor.getColumnIndex("date"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            String threadId = cursor.getString(cursor.getColumnIndex("conversation_Id"));
            result = new CallInfo(id, from, to, null, body, null, time, type, null);
            result.setThreadId(threadId);
        }

        return result;
    }

    /**
     * getId() is the message row id. The message is deleted before the conversation's
     * messages are counted, so removing the last message also removes its conversation.
     */
    public void deleteMessage(CallInfo message){
        if (message != null){
            String projection [] = new String[]{"_id", "conversation_Id"};
            String selection = "_id = ?";
            // The row is read first so that its conversation id is known before the row is gone;
            // an unknown id changes nothing.
            Cursor cursor = context.getContentResolver().query(TextContentProvider.MESSAGE_URI,
                    projection, selection, new String[]{String.valueOf(message.getId())}, null);
            if(cursor.moveToFirst()){
                String threadId = cursor.getString(cursor.getColumnIndex("conversation_Id"));
                selection = "_id = " + cursor.getInt(cursor.getColumnIndex("_id"));
                context.getContentResolver().delete(TextContentProvider.MESSAGE_URI,selection,null);
                deleteConversationIfEmpty(threadId);
            }
            cursor.close();
        }
    }

    /**
     * Sets read first on the conversation row and then on each of its messages, as two separate
     * updates.
     */
    public void markConversationAsRead(Conversation conversation){
        ContentValues values = new ContentValues();
        values.put("read", 1);
        updateRows(TextContentProvider.CONVERSATION_URI, values, "_id = ?",
                    new String[]{conversation.getId()});
        ContentValues messageUpdate = new ContentValues();
        messageUpdate.put("read", 1);
        updateRows(TextContentProvider.MESSAGE_URI, messageUpdate, "conversation_Id = ?",
                    new String[]{conversation.getId()});
    }

    public void saveReceipt(PurchaseRecord receipt){
        if (receipt != null){
            insertReceipt(receipt);
        }
    }

    /**
     * Maps the receipt columns back into the constructor arguments, reading _id as an int and
     * service_Id as a long.
     */
    public PurchaseRecord receiptFromCursor(Cursor cursor){
        String origin = cursor.getString(cursor.getColumnIndex("origin"));
        String destination = cursor.getString(cursor.getColumnIndex("destination"));
        long serviceId = cursor.getLong(cursor.getColumnIndex("service_Id"));
        String flight =  cursor.getString(cursor.getColumnIndex("flight"));
        String tail = cursor.getString(cursor.getColumnIndex("tail"));
        long purchaseTime = cursor.getLong(cursor.getColumnIndex("date"));
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        return new PurchaseRecord(id, origin, destination, purchaseTime, serviceId, tail, flight);
    }

    public Cursor queryLatestReceipt(){
        String projection[] = RECEIPT_PROJECTION;
        // The sort string carries LIMIT 1, which the query builder appends after ORDER BY, so at
        // most the newest receipt by date comes back.
        return context.getContentResolver().query(TextContentProvider.RECEIPT_URI, projection, null, null, "date DESC LIMIT 1");
    }

    public void deleteReceipt(PurchaseRecord receipt){
        if (receipt != null){
            String projection [] = new String[]{"_id"};
            String selection = "_id = ?";
            Cursor cursor = context.getContentResolver().query(TextContentProvider.RECEIPT_URI,
                    projection, selection, new String[]{String.valueOf(receipt.getQuantity())}, null);
            // getQuantity() is used as the receipt row id.
            if(cursor.moveToFirst()){
                // Only a receipt that was found is deleted, and the delete uses the _id read back
                // from its row.
                selection = "_id = " + cursor.getInt(cursor.getColumnIndex("_id"));
                context.getContentResolver().delete(TextContentProvider.RECEIPT_URI,selection,null);
                deleteConversationIfEmpty("-1");
            }
            cursor.close();
        }
    }

    /**
     * Counts the messages in the conversation whose read column is 0.
     */
    public int countUnreadMessages(Conversation conversation){
        return countUnreadMessagesById(conversation.getId());
    }
}
