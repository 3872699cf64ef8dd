package com.lornedor.lornedor.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.lornedor.lornedor.utils.SelectionBuilder;

public class LornedorProvider extends ContentProvider{
    private LornedorDatabase mOpenHelper;
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    private static final int STORES = 100;
    private static final int STORES_ID = 101;
    private static final int STORES_ID_MESSAGES = 102;

    private static final int MESSAGES = 200;
    private static final int MESSAGES_ID = 201;

    private interface Subquery {
        String STORE_LAST_MESSAGE_TEXT = "(SELECT " + LornedorContract.MessagesColumns.MESSAGE_TEXT +
                " FROM messages WHERE messages.store_id = stores.store_id ORDER BY " +
                LornedorContract.MessagesColumns.MESSAGE_TIMESTAMP + " DESC LIMIT 1)";

        String STORE_LAST_MESSAGE_TIMESTAMP = "(SELECT " + LornedorContract.MessagesColumns.MESSAGE_RECEIVED_TIMESTAMP +
                " FROM messages WHERE messages.store_id = stores.store_id ORDER BY " +
                LornedorContract.MessagesColumns.MESSAGE_RECEIVED_TIMESTAMP + " DESC LIMIT 1)";

        String STORE_UNREAD_MESSAGES_COUNT = "(SELECT COUNT(1) FROM messages WHERE messages.store_id = stores.store_id " +
                "AND " + LornedorContract.MessagesColumns.MESSAGE_READ + " = 0)";
    }

    private interface Qualified {
        String STORES_STORE_ID = LornedorDatabase.Tables.STORES + "." + LornedorContract.StoresColumns.STORE_ID;
        String MESSAGES_STORE_ID = LornedorDatabase.Tables.MESSAGES + "." + LornedorContract.StoresColumns.STORE_ID;
    }

    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = LornedorContract.CONTENT_AUTHORITY;

        matcher.addURI(authority, "stores", STORES);
        matcher.addURI(authority, "stores/#", STORES_ID);
        matcher.addURI(authority, "stores/#/messages", STORES_ID_MESSAGES);

        matcher.addURI(authority, "messages", MESSAGES);
        matcher.addURI(authority, "messages/#", MESSAGES_ID);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new LornedorDatabase(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case STORES:
                return LornedorContract.Stores.CONTENT_TYPE;
            case STORES_ID:
                return LornedorContract.Stores.CONTENT_ITEM_TYPE;
            case STORES_ID_MESSAGES:
                return LornedorContract.Messages.CONTENT_TYPE;
            case MESSAGES:
                return LornedorContract.Messages.CONTENT_TYPE;
            case MESSAGES_ID:
                return LornedorContract.Messages.CONTENT_ITEM_TYPE;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final SelectionBuilder builder = new SelectionBuilder();

        final int match = sUriMatcher.match(uri);

        switch (match) {
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }

            case STORES_ID: {
                final String storeId = LornedorContract.Stores.getStoreId(uri);
                builder.table(LornedorDatabase.Tables.STORES)
                        .map(LornedorContract.Stores.LAST_MESSAGE_TEXT, Subquery.STORE_LAST_MESSAGE_TEXT)
                        .map(LornedorContract.Stores.LAST_MESSAGE_TIMESTAMP, Subquery.STORE_LAST_MESSAGE_TIMESTAMP)
                        .map(LornedorContract.Stores.UNREAD_MESSAGES_COUNT, Subquery.STORE_UNREAD_MESSAGES_COUNT)
                        .where(LornedorContract.Stores.STORE_ID + " = ?", storeId);
                break;
            }

            case STORES: {
                builder.table(LornedorDatabase.Tables.STORES)
                        .map(LornedorContract.Stores.LAST_MESSAGE_TEXT, Subquery.STORE_LAST_MESSAGE_TEXT)
                        .map(LornedorContract.Stores.LAST_MESSAGE_TIMESTAMP, Subquery.STORE_LAST_MESSAGE_TIMESTAMP)
                        .map(LornedorContract.Stores.UNREAD_MESSAGES_COUNT, Subquery.STORE_UNREAD_MESSAGES_COUNT);
                break;
            }

            case STORES_ID_MESSAGES: {
                final String storeId = LornedorContract.Stores.getStoreId(uri);
                builder.table(LornedorDatabase.Tables.MESSAGES_JOIN_STORES)
                        .mapToTable(LornedorContract.Messages._ID, LornedorDatabase.Tables.MESSAGES)
                        .mapToTable(LornedorContract.Messages.STORE_ID, LornedorDatabase.Tables.MESSAGES)
                        .where(Qualified.MESSAGES_STORE_ID + " = ?", storeId);
                break;
            }

            case MESSAGES_ID: {
                final String messageId = LornedorContract.Messages.getMessageId(uri);
                builder.table(LornedorDatabase.Tables.MESSAGES_JOIN_STORES)
                        .mapToTable(LornedorContract.Messages._ID, LornedorDatabase.Tables.MESSAGES)
                        .mapToTable(LornedorContract.Messages.STORE_ID, LornedorDatabase.Tables.MESSAGES)
                        .where(LornedorContract.Messages.MESSAGE_ID + " = ?", messageId);
                break;
            }

            case MESSAGES: {
                builder.table(LornedorDatabase.Tables.MESSAGES_JOIN_STORES)
                        .mapToTable(LornedorContract.Messages._ID, LornedorDatabase.Tables.MESSAGES)
                        .mapToTable(LornedorContract.Messages.STORE_ID, LornedorDatabase.Tables.MESSAGES);
                break;
            }
        }

        Cursor cursor = builder.where(selection, selectionArgs).query(db, projection, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        final int match = sUriMatcher.match(uri);
        Uri result;
        switch (match) {
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }

            case STORES: {
                db.insertOrThrow(LornedorDatabase.Tables.STORES, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = LornedorContract.Stores.buildStoreUri(values.getAsString(LornedorContract.Stores.STORE_ID));
                break;
            }

            case STORES_ID_MESSAGES: {
                db.insertOrThrow(LornedorDatabase.Tables.MESSAGES, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = LornedorContract.Messages.buildMessageUri(values.getAsString(LornedorContract.Messages.MESSAGE_ID));
                break;
            }
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        SelectionBuilder builder = buildSimpleSelection(uri);
        int rowsDeleted = builder.where(selection, selectionArgs).delete(db);
        if (rowsDeleted > 0) getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        SelectionBuilder builder = buildSimpleSelection(uri);
        int rowsUpdated = builder.where(selection, selectionArgs).update(db, values);
        if (rowsUpdated > 0) getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    private SelectionBuilder buildSimpleSelection(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case MESSAGES_ID: {
                final String messageId = LornedorContract.Messages.getMessageId(uri);
                return builder.table(LornedorDatabase.Tables.MESSAGES)
                        .where(LornedorContract.Messages.MESSAGE_ID + " = ?", messageId);
            }
            case MESSAGES: {
                return builder.table(LornedorDatabase.Tables.MESSAGES);
            }
            case STORES_ID: {
                final String storeId = LornedorContract.Stores.getStoreId(uri);
                return builder.table(LornedorDatabase.Tables.STORES)
                        .where(LornedorContract.Stores.STORE_ID + " = ?", storeId);
            }
            case STORES_ID_MESSAGES: {
                final String storeId = LornedorContract.Stores.getStoreId(uri);
                return builder.table(LornedorDatabase.Tables.MESSAGES)
                        .where(LornedorContract.Messages.STORE_ID + " = ?", storeId);
            }
            case STORES : {
                return builder.table(LornedorDatabase.Tables.STORES);
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + (uri == null ? "" : uri));
            }
        }
    }
}
