package com.lornedor.lornedor.loaders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Base of the loaders whose cursor is built in memory. Keeps the last cursor, delivers it again
 * on start and closes the cursor it replaces.
 */
abstract class MemoryCursorLoader extends AsyncTaskLoader<Cursor> {
    private Cursor mCursor;

    MemoryCursorLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(Cursor cursor) {
        if (isReset()) {
            cursor.close();
            return;
        }
        Cursor old = mCursor;
        mCursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        if (old != null && old != cursor) {
            old.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        cancelLoad();
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }
}
