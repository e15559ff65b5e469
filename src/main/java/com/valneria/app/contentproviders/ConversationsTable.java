/*
 * Creates the CONVERSATIONS table and moves an older layout to one keyed by _id. upgradeTable
 * probes for an _id column. Only when that probe fails does it rename the old table, recreate it
 * with createTable, copy the rows across with threadId mapped to _id, and then drop the renamed
 * copy.
 */
package com.valneria.app.contentproviders;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ConversationsTable {

    private static final String TAG = ConversationsTable.class.getSimpleName();

    public static void createTable(SQLiteDatabase db, int databaseVersion){
        String createStatement = "CREATE TABLE IF NOT EXISTS CONVERSATIONS(" +
                "_id " + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "recipients TEXT, " +
                "snippet TEXT, " +
                "messageCount INTEGER, " +
                "date LONG, " +
                "read INTEGER " +
                ");";
        db.execSQL(createStatement);
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // rawQuery compiles the statement, so a missing _id column throws here and sends
            // control into the migration; the cursor is closed at once because only the probe
            // matters.
            db.rawQuery("SELECT _id FROM CONVERSATIONS LIMIT 1", null).close();
        } catch (Exception ex){
            db.execSQL("ALTER TABLE CONVERSATIONS RENAME TO TEMP_CONVERSATIONS");
            ConversationsTable.createTable(db, newVersion);
            db.execSQL("INSERT INTO CONVERSATIONS(_id, recipients, snippet, read, messageCount, date) " +
                    "SELECT threadId, recipients, snippet, read, messageCount, date FROM TEMP_CONVERSATIONS");
            Log.d(TAG, "Upgrade done");
            try {
                // The temporary table is dropped only after the new table passes the same probe;
                // if it fails, TEMP_CONVERSATIONS stays and an error is logged.
                db.rawQuery("SELECT _id FROM CONVERSATIONS LIMIT 1", null).close();
                db.execSQL("DROP TABLE IF EXISTS TEMP_CONVERSATIONS");
            } catch (Exception exc){
                Log.e(TAG, "Table did not add _id field");
            }
        }
    }
}
