/*
 * Brings new messages from the server into the local content provider, then shows a notification
 * for each one. The sync method sends the locally saved messages version to the service, inserts
 * the returned stores and then the messages, and saves the server's version. It then reads each
 * inserted message back, along with its store's title and thumbnail, to build the notification and
 * the intent that opens that store's message list. The two static methods remove those
 * notifications again.
 */
package com.lornedor.lornedor.sync.data;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.lornedor.lornedor.model.AppHelper;
import com.lornedor.lornedor.provider.LornedorContract;
import com.lornedor.lornedor.service.data.ListMessagesResponse;
import com.lornedor.lornedor.service.data.Store;
import com.lornedor.lornedor.sync.SyncAdapter;
import com.lornedor.lornedor.sync.SyncHelper;
import com.lornedor.lornedor.ui.MessageListActivity;
import com.lornedor.lornedor.ui.MessageListFragment;
import com.lornedor.lornedor.utils.NotificationUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageSyncHelper extends SyncHelper {

    public MessageSyncHelper(SyncAdapter syncAdapter) {
        super(syncAdapter);
    }

    /**
     * Uses ACTION_MESSAGE, the same action value attached to the message notifications built in
     * sync().
     */
    public static void cancelNotifications(Context context) {
        Bundle extras = new Bundle();
        extras.putString(NotificationUtils.ATTR_ACTION, String.valueOf(NotificationUtils.ACTION_MESSAGE));
        NotificationUtils.cancel(context, extras);
    }

    public static void cancelAllNotifications(Context context) {
        // Passes no action filter, so it is not limited to the message notifications that
        // cancelNotifications targets.
        NotificationUtils.cancelAll(context);
    }

    @Override
    public void sync(String remoteTimeversion) {
        // The locally saved version marks the starting point for the server's list;
        // remoteTimeversion replaces it only after every insert below has returned.
        String currentTimeversion = getAppHelper().getVersion(AppHelper.PREF_VERSION_MESSAGES);
        List<Uri> receivedMessages = new ArrayList<>(); //armazena os uris das mensagens recebidas
        ListMessagesResponse listMessagesResponse = getService().listMessages(currentTimeversion);
        if (listMessagesResponse == null) {
            // The exception leaves sync without saving the new version, so the next run asks again
            // from the old one; SyncAdapter.onPerformSync catches it as a Throwable and logs it.
            throw new NullPointerException("Returned null response in listMessages.");
        }
        // add the received stores and their messages to the db.
        for (Store store : listMessagesResponse.getContent().getStores()) {
            // All stores are inserted before any message, so a message's store row is already
            // present when the message goes in under that store's URI.
            getContentResolver().insert(LornedorContract.Stores.CONTENT_URI, store.getContentValues());
        }

        for (ListMessagesResponse.Message message : listMessagesResponse.getContent().getMessages()) {
            String storeId = String.valueOf(message.getStoreId());
            // Each message goes under its own store's messages URI, built from the numeric store
            // id as a string; the URI returned by insert is kept so the row can be read back
            // below.
            receivedMessages.add(getContentResolver().insert(LornedorContract.Stores.buildMessagesDirUri(storeId), message.getContentValues()));
        }

        // set the current remote version now that all the records has been added to the db.
        getAppHelper().setVersion(AppHelper.PREF_VERSION_MESSAGES, remoteTimeversion);

        // create a notification for each of the received messages.
        for (Uri uri : receivedMessages) {
            // Reads back the stored row, including the store's title and thumbnail columns, so the
            // notification shows what the provider holds.
            Cursor cursor = getContentResolver().query(uri, MessageQuery.PROJECTION, null, null, null);
            // A URI whose query finds no row produces no notification and is skipped.
            if (cursor != null && cursor.moveToFirst()) {
                Bundle extras = new Bundle();
                extras.putString(NotificationUtils.ATTR_MESSAGE_ID, cursor.getString(MessageQuery.MESSAGE_ID));
                extras.putString(NotificationUtils.ATTR_ID, cursor.getString(MessageQuery.STORE_ID));
                extras.putString(NotificationUtils.ATTR_ACTION, String.valueOf(NotificationUtils.ACTION_MESSAGE));
                extras.putString(NotificationUtils.ATTR_BODY, cursor.getString(MessageQuery.MESSAGE_TEXT));
                extras.putString(NotificationUtils.ATTR_TITLE, cursor.getString(MessageQuery.STORE_TITLE));
                extras.putString(NotificationUtils.ATTR_MEDIA, cursor.getString(MessageQuery.MEDIA_DATA));
                extras.putString(NotificationUtils.ATTR_STORE_THUMB, cursor.getString(MessageQuery.STORE_THUMB));

                // Tapping the notification opens the message list for that store, with the message
                // id passed under "msg_id".
                final Intent messagesActivityIntent = new Intent(getContext(), MessageListActivity.class)
                        .putExtra(Intent.EXTRA_TITLE, cursor.getString(MessageQuery.STORE_TITLE))
                        .putExtra(MessageListFragment.EXTRA_STORE_ID, cursor.getString(MessageQuery.STORE_ID))
                        .putExtra("msg_id", cursor.getString(MessageQuery.MESSAGE_ID));

                NotificationUtils.display(getContext(), extras, messagesActivityIntent);
            }
            // The cursor is closed whether or not it had a row.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Each index constant is the position of its column in PROJECTION; a change to the array order
     * must be made to the constants too.
     */
    private interface MessageQuery {
        String[] PROJECTION = {
                "message_id",
                "text",
                "store_id",
                "title",
                "media_data",
                "thumbnail"
        };
        int MESSAGE_ID = 0;
        int MESSAGE_TEXT = 1;
        int STORE_ID = 2;
        int STORE_TITLE = 3;
        int MEDIA_DATA = 4;
        int STORE_THUMB = 5;
    }
}
