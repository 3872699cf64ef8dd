/*
 * Checks the message screens. Stores and messages are written through the app's content provider
 * as a sync would write them. MessagesActivity then lists the stores and MessageListActivity lists
 * one store's messages, reporting reads to the test server and sharing a message with its image
 * attached. A second test binds one CursorAdapter row twice from a MatrixCursor, as list recycling
 * does, to check that a row drops an earlier image when the next item has none. The helpers read
 * rows straight from the ListFragment's list, so rows must be laid out, and waited for, before
 * use.
 */
package com.lornedor.lornedor;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lornedor.lornedor.provider.LornedorContract;
import com.lornedor.lornedor.ui.MessageListActivity;
import com.lornedor.lornedor.ui.MessageListFragment;
import com.lornedor.lornedor.ui.MessagesActivity;
import com.lornedor.lornedor.ui.SimpleSinglePaneActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: messages. */
public class MessagesTest extends AppTestCase {

    /** Stores a store with one message, as the sync does. */
    private static void store(int id, String title, String media, long received, int read) {
        // The store row is inserted first, and the message goes to that store's messages URI with
        // the same store_id. message_id is id*10, so store 2 gets message 20.
        ContentValues store = new ContentValues();
        store.put("store_id", id);
        store.put("title", title);
        store.put("thumbnail", "");
        app().getContentResolver().insert(LornedorContract.Stores.CONTENT_URI, store);
        ContentValues message = new ContentValues();
        message.put("message_id", id * 10);
        message.put("store_id", id);
        message.put("text", "Oferta de " + title);
        message.put("media_data", media);
        message.put("timestamp", "2024-05-02 10:00:00");
        message.put("timeversion", "100");
        // received_timestamp sets the order and the date shown: store 2 (2000) is listed before
        // store 1 (1000).
        message.put("received_timestamp", received);
        // A read value of 0 leaves the message unread, which is shown in bold.
        message.put("read", read);
        app().getContentResolver().insert(LornedorContract.Stores.buildMessagesDirUri(String.valueOf(id)), message);
    }

    private static ListView list(SimpleSinglePaneActivity activity) {
        return ((ListFragment) activity.getFragment()).getListView();
    }

    private static TextView text(ListView list, int row, int id) {
        // getChildAt indexes only rows already laid out, so callers wait for the child count
        // first.
        return (TextView) list.getChildAt(row).findViewById(id);
    }

    private static boolean bold(TextView text) {
        // Bold is judged by the typeface style, and a null typeface counts as not bold.
        return text.getTypeface() != null && text.getTypeface().getStyle() == Typeface.BOLD;
    }

    /**
     * Job 8: stores newest first with their last message's date, unread in bold; a store's
     * messages are read, reported and shared.
     */
    @Test
    public void storesOpenTheirMessagesWhichAreReadAndShared() throws Exception {
        signIn();
        store(1, "Loja Centro", "", 1000, 1);
        // media_data is JSON whose url points at an image on the server.
        String media = "{\"url\":\"" + app().getString(R.string.api_address) + "/images/loja2.png\"}";
        store(2, "Loja Paulista", media, 2000, 0);
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        ListView stores = list(messages);
        waitFor(() -> stores.getChildCount() == 2);
        assertEquals("Loja Paulista", text(stores, 0, R.id.store_name).getText().toString());
        assertTrue(bold(text(stores, 0, R.id.message)));
        assertFalse(bold(text(stores, 1, R.id.message)));
        // The date is the relative span of received_timestamp 2000, not the message's timestamp
        // string.
        assertEquals(DateUtils.getRelativeTimeSpanString(app(), 2000).toString(),
                text(stores, 0, R.id.date).getText().toString());

        shadowOf(stores).performItemClick(0);
        Intent open = shadowOf(messages).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), open.getComponent().getClassName());
        // msg_id "20" is the single message of store 2, which is id times 10.
        MessageListActivity messageList = Robolectric.buildActivity(MessageListActivity.class,
                open.putExtra("msg_id", "20")).setup().get();
        // Opening the list marks store 2's messages read in the provider before the server is
        // told.
        assertEquals(0, SyncTest.count(LornedorContract.Stores.buildMessagesDirUri("2"), "read = 0"));
        // The read is reported to the server asynchronously, so the test waits for the count to
        // reach 1.
        waitFor(() -> server.readCount("20") == 1);
        ListView rows = list(messageList);
        // The image view becomes visible only once the message's media has been handled, so both
        // conditions are waited for.
        waitFor(() -> rows.getChildCount() == 1
                && rows.getChildAt(0).findViewById(R.id.image).getVisibility() == View.VISIBLE);
        assertEquals("Oferta de Loja Paulista", text(rows, 0, R.id.message).getText().toString());

        rows.getChildAt(0).performLongClick();
        // The first item of the long-press dialog shares the message. The chooser wraps an
        // ACTION_SEND intent whose stream is a non-empty file.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent send = shadowOf(messageList).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    /** Binds a new row to the first of the rows, then the same row to the second, as a scrolled list does. */
    private static View rebind(SimpleSinglePaneActivity activity, MatrixCursor rows) {
        ListView list = list(activity);
        CursorAdapter adapter = (CursorAdapter) list.getAdapter();
        // newView plus bindView for the first row starts its image load. Rebinding the same view
        // to the second row must keep that load from showing.
        rows.moveToFirst();
        View row = adapter.newView(app(), rows, list);
        adapter.bindView(row, app(), rows);
        rows.moveToNext();
        adapter.bindView(row, app(), rows);
        // settle gives any pending load time to finish, so a stale image would already be visible
        // when checked.
        settle();
        return row;
    }

    /** Job 8: a row rebound to a store without thumbnail, or to a message without media, shows no earlier image. */
    @Test
    public void recycledRowsDropTheEarlierImage() throws Exception {
        signIn();
        String image = app().getString(R.string.api_address) + "/images/loja1.png?row=";
        MatrixCursor stores = new MatrixCursor(new String[] {"_id", "store_id", "thumbnail", "title",
                "last_message_text", "last_message_timestamp", "unread_messages_count"});
        stores.addRow(new Object[] {1, 1, image + 7, "Loja Centro", "Oferta", 1000, 0});
        // The second store has an empty thumbnail, which must leave the image empty.
        stores.addRow(new Object[] {2, 2, "", "Loja Paulista", "Oferta", 1000, 0});
        View storeRow = rebind(Robolectric.buildActivity(MessagesActivity.class).setup().get(), stores);
        assertNull(((ImageView) storeRow.findViewById(R.id.store_image)).getDrawable());

        MatrixCursor messages = new MatrixCursor(new String[] {"_id", "message_id", "text", "media_data", "timestamp",
                "timeversion", "received_timestamp", "read", "store_id", "thumbnail", "title"});
        messages.addRow(new Object[] {1, 10, "Foto", "{\"url\":\"" + image + "6\"}", "2024-05-02 10:00:00", "100", 1000, 1, 1, "", "Loja Centro"});
        // The second message has null media_data, the case with no image.
        messages.addRow(new Object[] {2, 11, "Texto", null, "2024-05-02 10:00:00", "100", 1000, 1, 1, "", "Loja Centro"});
        View messageRow = rebind(Robolectric.buildActivity(MessageListActivity.class, new Intent(app(),
                MessageListActivity.class).putExtra(MessageListFragment.EXTRA_STORE_ID, "1")).setup().get(), messages);
        assertNull(((ImageView) messageRow.findViewById(R.id.image)).getDrawable());
    }
}
