/*
 * Opens the SMS database at version 3 and chooses between building fresh tables and migrating an
 * older layout. onCreate probes CONVERSATIONS for a threadId column. If the probe compiles, it
 * hands over to onUpgrade; otherwise it creates all three tables. onUpgrade runs the upgrades for
 * messages, then conversations, then receipts, and each one decides from the schema itself, not
 * from the version numbers.
 */
package com.valneria.app.contentproviders;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SmsDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = SmsDatabaseHelper.class.getSimpleName();
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "SMS";

    private Context context;

    public SmsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An older schema still keyed by threadId is migrated instead of created anew
        try {
            // The probe throws when CONVERSATIONS or its threadId column is absent, which is the
            // path a brand-new database takes.
            db.rawQuery("SELECT threadId FROM CONVERSATIONS LIMIT 1", null);
            onUpgrade(db, 0, DATABASE_VERSION);
        } catch (Exception ex){
            Log.d(TAG, "On Create DB");
            MessagesTable.createTable(db, DATABASE_VERSION);
            ConversationsTable.createTable(db, DATABASE_VERSION);
            ReceiptsTable.createTable(db, DATABASE_VERSION);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "UPGRADE ");
        MessagesTable.upgradeTable(db, oldVersion, newVersion);
        ConversationsTable.upgradeTable(db, oldVersion, newVersion);
        ReceiptsTable.upgradeTable(db, oldVersion, newVersion);
    }
}
