/*
 * Checks the app's content provider through a ContentResolver. Store and message rows are built
 * from JSON with Gson, turned into ContentValues by the model classes, and inserted through the
 * stores URI and a store's messages URI. seed makes two stores and three messages with received
 * timestamps, which the tests read back as joined and aggregated rows. row flattens the cursor's
 * current row to one string, so a whole row is compared in one assertion.
 */
package com.lornedor.lornedor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.lornedor.lornedor.provider.LornedorContract.Messages;
import com.lornedor.lornedor.provider.LornedorContract.Stores;
import com.lornedor.lornedor.service.data.ListMessagesResponse;
import com.lornedor.lornedor.service.data.Store;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/** Job 7/8: the stores and messages that the sync stores and the messages screens read. */
public class ProviderTest extends AppTestCase {
    /**
     * Resolver for the test application, taken when the test instance is built.
     */
    private final ContentResolver resolver = app().getContentResolver();

    private Uri store(int id, String title) {
        // Returns the Uri the provider gives the new row; seed checks that it equals buildStoreUri
        // of the id.
        return resolver.insert(Stores.CONTENT_URI, new Gson().fromJson("{\"store_id\":" + id
                + ",\"title\":\"" + title + "\",\"thumbnail\":\"t" + id + ".png\"}", Store.class).getContentValues());
    }

    private Uri message(int id, int storeId, String text, String timestamp, long received) {
        // Messages are inserted under their store's messages URI, and received_timestamp is added
        // after conversion because the JSON does not carry it.
        ContentValues values = new Gson().fromJson("{\"message_id\":" + id + ",\"store_id\":" + storeId
                + ",\"text\":\"" + text + "\",\"timestamp\":\"" + timestamp + "\"}",
                ListMessagesResponse.Message.class).getContentValues();
        values.put("received_timestamp", received);
        return resolver.insert(Stores.buildMessagesDirUri(String.valueOf(storeId)), values);
    }

    private void seed() {
        assertEquals(Stores.buildStoreUri("1"), store(1, "Padaria"));
        store(2, "Mercado");
        // Message 10 has the older timestamp text but the largest received value, 3000, while
        // message 11 is newer by text but received at 1000, so the tests can tell the two
        // orderings apart.
        assertEquals(Messages.buildMessageUri("10"), message(10, 1, "antiga", "2020-01-01 08:00", 3000));
        message(11, 1, "nova", "2020-01-02 08:00", 1000);
        message(20, 2, "oi", "2020-01-01 09:00", 2000);
    }

    private String row(Cursor cursor) {
        String[] row = new String[cursor.getColumnCount()];
        for (int i = 0; i < row.length; i++) {
            // Every column is read with getString, so numbers come back as text, e.g. store_id 1
            // as "1".
            row[i] = cursor.getString(i);
        }
        return Arrays.toString(row);
    }

    /** Stores list and store by id: newest text, unread count, newest received first. */
    @Test
    public void storesCarryLastMessageUnreadCountAndNewestFirst() {
        seed();
        ContentValues read = new ContentValues();
        read.put("read", 1);
        // Only message 20 is marked read, leaving store 1 with 2 unread and store 2 with 0.
        assertEquals(1, resolver.update(Messages.buildMessageUri("20"), read, null, null));
        String[] projection = {"store_id", "title", "last_message_text", "last_message_timestamp", "unread_messages_count"};
        // Sorting by last_message_timestamp DESC puts store 1 (3000) before store 2 (2000).
        try (Cursor cursor = resolver.query(Stores.CONTENT_URI, projection, null, null, "last_message_timestamp DESC")) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            // Store 1 shows "nova", the message with the later timestamp text, next to 3000, the
            // largest received value among its messages, so the last text and last timestamp
            // follow different columns.
            assertEquals("[1, Padaria, nova, 3000, 2]", row(cursor));
            cursor.moveToNext();
            assertEquals("[2, Mercado, oi, 2000, 0]", row(cursor));
        }
        try (Cursor cursor = resolver.query(Stores.buildStoreUri("2"), projection, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("[2, Mercado, oi, 2000, 0]", row(cursor));
        }
    }

    /** A store's messages and a message by id: the messages' _id and store_id, the store joined. */
    @Test
    public void messagesJoinTheirStore() {
        seed();
        String[] projection = {"_id", "message_id", "text", "store_id", "title", "thumbnail"};
        // Ordering by timestamp text DESC puts "2020-01-02" before "2020-01-01", and _id follows
        // insertion order: 10 is 1, 11 is 2, 20 is 3.
        try (Cursor cursor = resolver.query(Stores.buildMessagesDirUri("1"), projection, null, null, "timestamp DESC")) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("[2, 11, nova, 1, Padaria, t1.png]", row(cursor));
            cursor.moveToNext();
            assertEquals("[1, 10, antiga, 1, Padaria, t1.png]", row(cursor));
        }
        try (Cursor cursor = resolver.query(Messages.buildMessageUri("20"), projection, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("[3, 20, oi, 2, Mercado, t2.png]", row(cursor));
        }
    }

    /** Marking a store's messages read and deleting touch only the rows of that URI. */
    @Test
    public void updateAndDeleteKeepToTheirUri() {
        seed();
        ContentValues read = new ContentValues();
        read.put("read", 1);
        // The selection is combined with the store's URI: the first call marks store 1's two
        // messages, and the repeat finds none still unread and returns 0.
        assertEquals(2, resolver.update(Stores.buildMessagesDirUri("1"), read, "read = 0", null));
        assertEquals(0, resolver.update(Stores.buildMessagesDirUri("1"), read, "read = 0", null));
        // Only message 20, of store 2, is still unread afterwards.
        try (Cursor cursor = resolver.query(Messages.CONTENT_URI, new String[]{"message_id"}, "read = ?", new String[]{"0"}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("20", cursor.getString(0));
        }
        // Deleting message 10 and store 2 leaves one store, whose last text is still "nova" from
        // message 11.
        assertEquals(1, resolver.delete(Messages.buildMessageUri("10"), null, null));
        assertEquals(1, resolver.delete(Stores.buildStoreUri("2"), null, null));
        try (Cursor cursor = resolver.query(Stores.CONTENT_URI, new String[]{"store_id", "last_message_text"}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("[1, nova]", row(cursor));
        }
    }

    /** Types per URI; unknown URIs and inserts where none is supported are refused. */
    @Test
    public void typesAndRefusedUris() {
        assertEquals(Stores.CONTENT_TYPE, resolver.getType(Stores.CONTENT_URI));
        assertEquals(Stores.CONTENT_ITEM_TYPE, resolver.getType(Stores.buildStoreUri("1")));
        assertEquals(Messages.CONTENT_TYPE, resolver.getType(Stores.buildMessagesDirUri("1")));
        assertEquals(Messages.CONTENT_TYPE, resolver.getType(Messages.CONTENT_URI));
        assertEquals(Messages.CONTENT_ITEM_TYPE, resolver.getType(Messages.buildMessageUri("1")));
        // A path the provider does not match; get-type, query and delete on it must throw.
        Uri unknown = Uri.parse("content://com.lornedor.lornedor/spots");
        assertThrows(UnsupportedOperationException.class, () -> resolver.getType(unknown));
        assertThrows(UnsupportedOperationException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.delete(unknown, null, null));
        // Messages.CONTENT_URI answers queries, but an insert there is refused; messages go in
        // through a store's messages URI.
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(Messages.CONTENT_URI, new ContentValues()));
    }
}
