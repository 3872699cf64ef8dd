package com.lornedor.lornedor.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class LornedorContract {

    public static final String CONTENT_AUTHORITY = "com.lornedor.lornedor";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    private static final String PATH_STORES = "stores";
    private static final String PATH_MESSAGES = "messages";

    interface StoresColumns {
        String STORE_ID = "store_id";
        String STORE_THUMBNAIL = "thumbnail";
        String STORE_TITLE = "title";
    }

    interface MessagesColumns {
        String MESSAGE_ID = "message_id";
        String MESSAGE_TEXT = "text";
        String MESSAGE_TIMESTAMP = "timestamp";
        String MESSAGE_TIMEVERSION = "timeversion";
        String MESSAGE_MEDIA_DATA = "media_data";
        String MESSAGE_RECEIVED_TIMESTAMP = "received_timestamp";
        String MESSAGE_READ = "read";
    }

    public static class Stores implements StoresColumns, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_STORES).build();
        public static final String LAST_MESSAGE_TEXT = "last_message_text";
        public static final String LAST_MESSAGE_TIMESTAMP = "last_message_timestamp";
        public static final String UNREAD_MESSAGES_COUNT = "unread_messages_count";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lornedor.store";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lornedor.store";

        public static Uri buildStoreUri(String storeId) {
            return CONTENT_URI.buildUpon().appendPath(storeId).build();
        }

        public static Uri buildMessagesDirUri(String storeId) {
            return CONTENT_URI.buildUpon().appendPath(storeId).appendPath(PATH_MESSAGES).build();
        }

        public static String getStoreId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class Messages implements MessagesColumns, StoresColumns, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MESSAGES).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lornedor.message";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lornedor.message";

        public static Uri buildMessageUri(String messageId) {
            return CONTENT_URI.buildUpon().appendPath(messageId).build();
        }

        public static String getMessageId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }
}
