/*
 * Creates the MESSAGES table and rebuilds an older one that lacks an _id column. The rebuild
 * renames the old table to SIP_MESSAGES and recreates MESSAGES through createTable. It then copies
 * each row with id mapped to _id and threadId to conversation_Id, and drops SIP_MESSAGES only once
 * the new table answers the _id probe.
 */
package com.valneria.app.contentproviders;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MessagesTable {

    private static final String TAG = MessagesTable.class.getSimpleName();

    public static void createTable(SQLiteDatabase db, int databaseVersion){
        // sender is NOT NULL, so an insert without a sender value fails on this constraint.
        // conversation_Id holds the conversation row id as text, and SmsStore binds it as a string
        // in each lookup.
        String createStatement = "CREATE TABLE IF NOT EXISTS MESSAGES(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "recipient TEXT, " +
                "sender TEXT not null, " +
                "body TEXT, " +
                "date LONG, " +
                "type INTEGER, " +
                "conversation_Id TEXT, " +
                "read INTEGER " +
                ");";
        db.execSQL(createStatement);
        Log.d(TAG, "On Create table MESSAGES");
    }

    public static void upgradeTable(final SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.rawQuery("SELECT _id FROM MESSAGES LIMIT 1", null).close();
        } catch (Exception ex){
            Log.d(TAG, "OnUpgrade - create new table with primary key _id");
            db.execSQL("ALTER TABLE MESSAGES RENAME TO SIP_MESSAGES");
            MessagesTable.createTable(db, newVersion);
            db.execSQL("INSERT INTO MESSAGES(_id, body, read, sender, recipient, type, conversation_Id, date) " +
                    "SELECT id, body, read, sender, recipient, type, threadId, date FROM SIP_MESSAGES");
            Log.d(TAG, "Upgrade done");
            try {
                db.rawQuery("SELECT _id FROM MESSAGES LIMIT 1", null).close();
                db.execSQL("DROP TABLE IF EXISTS SIP_MESSAGES");
            } catch (Exception exc){
                Log.e(TAG, "Table did not add _id field");
            }
        }
    }
}
