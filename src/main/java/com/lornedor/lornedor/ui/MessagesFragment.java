/*
 * Lists the stores that have messages, ordered by their last message, newest first. A loader reads
 * the stores provider, and StoresAdapter binds each row with the thumbnail through Picasso, the
 * name, a relative date and the last message text. Stores with unread messages get a white
 * background and bold text. Tapping a row opens MessageListActivity with the store's title and id,
 * which MessageListFragment then reads.
 */
package com.lornedor.lornedor.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lornedor.lornedor.R;
import com.lornedor.lornedor.provider.LornedorContract;

import java.sql.Timestamp;

public class MessagesFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private StoresAdapter mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final ListView lv = getListView();
        // With clipToPadding off, rows can scroll through the list's padding area instead of being
        // cut at it.
        lv.setClipToPadding(false);
        lv.setDrawSelectorOnTop(true);
        lv.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);

        // This text shows when the loaded cursor has no rows.
        setEmptyText(getString(R.string.stores_fragment_empty_text));

        mAdapter = new StoresAdapter(getActivity(), null);
        setListAdapter(mAdapter);

        setListShown(false);

        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader id is ignored; stores are sorted so the one with the latest message comes
        // first.
        return new CursorLoader(getActivity(), LornedorContract.Stores.CONTENT_URI, StoresQuery.PROJECTION, null, null, "last_message_timestamp DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);

        // The list fades in only once the fragment is resumed. A load that finishes before that
        // shows the list at once, without animation.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // CursorAdapter returns its cursor already moved to this row, so the columns read below
        // belong to the tapped store.
        Cursor c = (Cursor) l.getItemAtPosition(position);

        Intent i = new Intent(getActivity(), MessageListActivity.class);
        i.putExtra(Intent.EXTRA_TITLE, c.getString(StoresQuery.TITLE));
        // The store_id column goes under the key that MessageListFragment reads its store from.
        i.putExtra(MessageListFragment.EXTRA_STORE_ID, c.getString(StoresQuery.ID));
        startActivity(i);
    }

    /**
     * Each index matches the position of its column in PROJECTION, so ID points at store_id, not
     * _id.
     */
    private interface StoresQuery {
        int TOKEN = 0x1;

        String[] PROJECTION = {
                "_id",
                "store_id",
                "thumbnail",
                "title",
                "last_message_text",
                "last_message_timestamp",
                "unread_messages_count"
        };

        int ID = 1;
        int THUMBNAIL = 2;
        int TITLE = 3;
        int LAST_MESSAGE_TEXT = 4;
        int LAST_MESSAGE_TIMESTAMP = 5;
        int UNREAD_MESSAGES_COUNT = 6;
    }

    private static class StoresAdapter extends CursorAdapter {
        public StoresAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            final View v = inflater.inflate(R.layout.list_item_store, parent, false);

            final ViewHolder viewHolder = new ViewHolder();
            // The inflated root of list_item_store must be a RelativeLayout, or this cast throws.
            viewHolder.layout = (RelativeLayout)v;
            viewHolder.storeImage = (ImageView)v.findViewById(R.id.store_image);
            viewHolder.storeName = (TextView)v.findViewById(R.id.store_name);
            viewHolder.date = (TextView)v.findViewById(R.id.date);
            viewHolder.message = (TextView)v.findViewById(R.id.message);
            v.setTag(viewHolder);

            return v;
        }

        @Override
        public void bindView(View v, Context context, Cursor cursor) {
            String thumbnail = cursor.getString(StoresQuery.THUMBNAIL);
            String title = cursor.getString(StoresQuery.TITLE);

            // The provider gives the newest received_timestamp of the store's messages, in milliseconds.
            Timestamp lastMessageTimestamp = new Timestamp(cursor.getLong(StoresQuery.LAST_MESSAGE_TIMESTAMP));

            // For example, a last message received two days ago reads "2 days ago".
            CharSequence date = DateUtils.getRelativeTimeSpanString(context, lastMessageTimestamp.getTime());
            String message = cursor.getString(StoresQuery.LAST_MESSAGE_TEXT);
            int unreadMessagesCount = cursor.getInt(StoresQuery.UNREAD_MESSAGES_COUNT);

            ViewHolder viewHolder = (ViewHolder)v.getTag();
            // Null or empty thumbnails start no image load; a recycled row drops the previous
            // store's image and any load still pending for it.
            if (!TextUtils.isEmpty(thumbnail)) {
                Picasso.with(context).load(thumbnail).into(viewHolder.storeImage);
            } else {
                Picasso.with(context).cancelRequest(viewHolder.storeImage);
                viewHolder.storeImage.setImageDrawable(null);
            }
            viewHolder.storeName.setText(title);
            viewHolder.date.setText(date);
            viewHolder.message.setText(message);

            // One or more unread messages, e.g. a count of 3, gives a white background and bold
            // text. Both branches set both properties, so a recycled row never keeps the look of
            // the store it showed before.
            if (unreadMessagesCount > 0) {
                viewHolder.layout.setBackgroundColor(Color.WHITE);
                viewHolder.message.setTypeface(null, Typeface.BOLD);
            } else {
                viewHolder.layout.setBackgroundColor(0xffffff);
                viewHolder.message.setTypeface(null, Typeface.NORMAL);
            }
        }

        private static final class ViewHolder {
            RelativeLayout layout;
            ImageView storeImage;
            TextView storeName;
            TextView date;
            TextView message;
        }
    }
}
