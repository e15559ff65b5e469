/*
 * Serves the three tables to the ContentResolver and routes each call by the code that URI_MATCHER
 * returns for its URI. onCreate creates the database helper, and every operation opens the
 * writable database from it. Inserts, updates and deletes notify observers of the URI they were
 * given. query registers that same URI on its cursor so that those notifications reach open
 * cursors.
 */
package com.valneria.app.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Exposes the MESSAGES, CONVERSATIONS and RECEIPTS tables, one per URI. The authority
 * "com.valneria.app" must match in the URI constants and the matcher, or nothing matches.
 */
public class TextContentProvider extends ContentProvider {

    private static final String TAG = TextContentProvider.class.getSimpleName();
    private SmsDatabaseHelper dbHelper;

    public static final Uri MESSAGE_URI = Uri.parse("content://com.valneria.app/message");
    public static final Uri CONVERSATION_URI = Uri.parse("content://com.valneria.app/conversation");
    public static final Uri RECEIPT_URI = Uri.parse("content://com.valneria.app/receipt");

    /**
     * Match codes returned by URI_MATCHER, which each switch below uses to pick a table; they only
     * need to differ from each other and from NO_MATCH.
     */
    public static final int MESSAGES = 10;
    public static final int CONVERSATIONS = 20;
    public static final int RECEIPTS = 30;

    public static final  UriMatcher URI_MATCHER;

    static {
        // With NO_MATCH as the root code, any unregistered path returns NO_MATCH, and no switch
        // case handles that value.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.valneria.app", "message", MESSAGES);
        URI_MATCHER.addURI("com.valneria.app", "conversation", CONVERSATIONS);
        URI_MATCHER.addURI("com.valneria.app", "receipt", RECEIPTS);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int matchType = URI_MATCHER.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int c = 0;

        // An unmatched URI deletes nothing and returns 0, but observers are still notified.
        switch(matchType){
            case MESSAGES:
                c = db.delete("MESSAGES", selection, selectionArgs);
                break;
            case CONVERSATIONS:
                c = db.delete("CONVERSATIONS", selection, selectionArgs);
                break;
            case RECEIPTS:
                c = db.delete("RECEIPTS", selection, selectionArgs);
                break;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int matchType = URI_MATCHER.match(uri);
        String s = "";
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch(matchType){
            case MESSAGES:
                // The returned URI is the table path plus the new row id, such as message/12, and
                // SmsStore reads the id back as the last path segment; a failed insert gets -1
                // from SQLiteDatabase.insert, so the path then ends in -1.
                s = "message/" + db.insert("MESSAGES", null, values);
                break;
            case CONVERSATIONS:
                s = "conversation/" + db.insert("CONVERSATIONS", null, values);
                break;
            case RECEIPTS:
                s = "receipt/" + db.insert("RECEIPTS", null, values);
                break;
            default:
                // Only insert rejects unknown URIs; delete and update fall through and return 0.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.parse(s);
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper; the database file is opened or created on the first
        // getWritableDatabase call.
        dbHelper = new SmsDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int matchType = URI_MATCHER.match(uri);

        switch(matchType){
            case MESSAGES:
                queryBuilder.setTables("MESSAGES");
                break;
            case CONVERSATIONS:
                queryBuilder.setTables("CONVERSATIONS");
                break;
            case RECEIPTS:
                queryBuilder.setTables("RECEIPTS");
                break;
        }

        // The writable database also serves reads, and the first such call triggers the helper's
        // create or upgrade.
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        Cursor cursor = null;
        try{
            cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null,
                    sortOrder);
            // Registering the URI lets this cursor see the notifyChange calls that the write
            // methods make for the same URI.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }catch(SQLiteException ex){
            ex.printStackTrace();
            cursor = null;
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int matchType = URI_MATCHER.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int c = 0;

        // Returns the number of changed rows, or 0 for an unmatched URI.
        switch(matchType){
            case MESSAGES:
                c = db.update("MESSAGES", values, selection, selectionArgs);
                break;
            case CONVERSATIONS:
                c = db.update("CONVERSATIONS", values, selection, selectionArgs);
                break;
            case RECEIPTS:
                c = db.update("RECEIPTS", values, selection, selectionArgs);
                break;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return c;
    }

}
