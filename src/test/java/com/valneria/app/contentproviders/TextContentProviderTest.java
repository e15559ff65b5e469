/*
 * Checks TextContentProvider end to end through a ContentResolver. It registers the provider under
 * the app's authority, inserts one conversation, one message linked to it and one receipt, then
 * reads each table back. The conversation's row id, taken from the URI that insert returns, is the
 * link the message query filters on.
 */
package com.valneria.app.contentproviders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.valneria.app.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextContentProviderTest {

    @Test
    public void storesAndReadsMessagesConversationsAndReceipts() {
        // Robolectric routes resolver calls only to providers set up this way; the authority is
        // then checked against the app's content_provider_authority resource.
        Robolectric.setupContentProvider(TextContentProvider.class, "com.valneria.app");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertEquals("com.valneria.app", RuntimeEnvironment.getApplication().getString(R.string.content_provider_authority));

        ContentValues conversation = new ContentValues();
        conversation.put("recipients", "15551234567");
        conversation.put("snippet", "hello");
        conversation.put("date", 1000L);
        Uri conversationUri = resolver.insert(TextContentProvider.CONVERSATION_URI, conversation);
        // The new row's id is the last path segment, so a URI ending in /5 gives "5"; it must
        // parse as a positive number.
        String conversationId = conversationUri.getLastPathSegment();
        assertTrue(Long.parseLong(conversationId) > 0);

        ContentValues message = new ContentValues();
        message.put("recipient", "15551234567");
        message.put("sender", "me");
        message.put("body", "hello");
        // Stored as the id string; the query below selects on the same column with that string as
        // its argument.
        message.put("conversation_Id", conversationId);
        resolver.insert(TextContentProvider.MESSAGE_URI, message);

        ContentValues receipt = new ContentValues();
        receipt.put("date", 2000L);
        receipt.put("origin", "ORD");
        receipt.put("destination", "LAX");
        resolver.insert(TextContentProvider.RECEIPT_URI, receipt);

        // The ? placeholder is bound to the id, and try-with-resources closes the cursor.
        try (Cursor c = resolver.query(TextContentProvider.MESSAGE_URI, null, "conversation_Id = ?", new String[]{conversationId}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("hello", c.getString(c.getColumnIndex("body")));
        }
        try (Cursor c = resolver.query(TextContentProvider.CONVERSATION_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("15551234567", c.getString(c.getColumnIndex("recipients")));
        }
        // Receipts live in their own table, apart from conversations; only destination is read
        // back.
        try (Cursor c = resolver.query(TextContentProvider.RECEIPT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("LAX", c.getString(c.getColumnIndex("destination")));
        }
    }
}
