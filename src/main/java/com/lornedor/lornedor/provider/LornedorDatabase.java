package com.lornedor.lornedor.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class LornedorDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME= "lornedor.db";

    private static final int DATABASE_VERSION = 1;

    interface Tables {
        String STORES = "stores";
        String MESSAGES = "messages";
        String MESSAGES_JOIN_STORES = "messages LEFT OUTER JOIN stores ON messages.store_id = stores.store_id";
    }

    private interface References {
        String STORE_ID = "REFERENCES "+ Tables.STORES + "(" + LornedorContract.Stores.STORE_ID + ")";
    }

    public LornedorDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.STORES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + LornedorContract.StoresColumns.STORE_ID + " TEXT NOT NULL,"
                + LornedorContract.StoresColumns.STORE_THUMBNAIL + " TEXT NOT NULL,"
                + LornedorContract.StoresColumns.STORE_TITLE + " TEXT NOT NULL,"
                + "UNIQUE (" + LornedorContract.StoresColumns.STORE_ID + ") ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE " + Tables.MESSAGES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + LornedorContract.MessagesColumns.MESSAGE_ID + " TEXT NOT NULL,"
                + LornedorContract.StoresColumns.STORE_ID + " TEXT NOT NULL " + References.STORE_ID + ","
                + LornedorContract.MessagesColumns.MESSAGE_TEXT + " TEXT NOT NULL,"
                + LornedorContract.MessagesColumns.MESSAGE_MEDIA_DATA + " TEXT,"
                + LornedorContract.MessagesColumns.MESSAGE_TIMESTAMP + " TEXT NOT NULL,"
                + LornedorContract.MessagesColumns.MESSAGE_TIMEVERSION + " TEXT NOT NULL,"
                + LornedorContract.MessagesColumns.MESSAGE_RECEIVED_TIMESTAMP + " INTEGER NOT NULL,"
                + LornedorContract.MessagesColumns.MESSAGE_READ + " INTEGER NOT NULL DEFAULT 0,"
                + "UNIQUE (" + LornedorContract.MessagesColumns.MESSAGE_ID + ") ON CONFLICT REPLACE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.MESSAGES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.STORES);
        onCreate(db);
    }
}
