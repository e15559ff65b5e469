/*
 * Creates the RECEIPTS table, and on upgrade adds it when it is missing.
 */
package com.valneria.app.contentproviders;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ReceiptsTable {

    private static final String TAG = ReceiptsTable.class.getSimpleName();

    public static void createTable(SQLiteDatabase db, int databaseVersion){
        // date, origin and destination are NOT NULL; SmsStore writes an empty string in place of a
        // missing id or product code so that its inserts meet the constraint.
        String createStatement = "CREATE TABLE IF NOT EXISTS RECEIPTS(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "date LONG not null, " +
                "origin TEXT not null, " +
                "destination TEXT not null, " +
                "tail TEXT, " +
                "flight TEXT, " +
                "service_Id LONG " +
                ");";
        db.execSQL(createStatement);
        Log.d(TAG, "On Create table RECEIPTS");
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // If this probe fails, createTable runs, but because of IF NOT EXISTS it has an effect
            // only when no RECEIPTS table exists, so a table that is present without _id stays
            // unchanged.
            db.rawQuery("SELECT _id FROM RECEIPTS LIMIT 1", null).close();
        } catch (Exception ex){
           ReceiptsTable.createTable(db, newVersion);
        }
    }
}
