/*
 * Shows the messages of one store, newest first, and lets the user share a message's picture.
 * onCreate reads the store id, marks that store's unread messages as read and, when the host
 * intent carries a message id, reports it to the service. onActivityCreated sets up the list and
 * starts a loader whose cursor feeds MessagesAdapter. Each row shows a relative date, the text
 * and, when the message has media, an image that Picasso loads behind a progress bar. A long press
 * opens a context menu whose share action saves the row's drawn image as a JPEG and sends it
 * through a chooser.
 */
package com.lornedor.lornedor.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;
import com.lornedor.lornedor.R;
import com.lornedor.lornedor.model.AppHelper;
import com.lornedor.lornedor.provider.LornedorContract;
import com.lornedor.lornedor.service.LornedorService;
import com.lornedor.lornedor.service.data.MediaData;
import com.lornedor.lornedor.service.data.OkResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MessageListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * MessagesFragment puts the store id under this key. Here it is read back from the fragment
     * arguments.
     */
    public static final String EXTRA_STORE_ID = "com.lornedor.lornedor.extra.STORE_ID";
    private MessagesAdapter mAdapter;
    /**
     * This is set in onCreate and used by both the read update and the loader URI, so it must be
     * set before onActivityCreated starts the loader.
     */
    private String mStoreId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are read through the Intent that BaseActivity.fragmentArgumentsToIntent
        // returns for them.
        mStoreId = BaseActivity.fragmentArgumentsToIntent(getArguments()).getStringExtra(EXTRA_STORE_ID);

        // Every message of this store still at read = 0 becomes read = 1 as soon as the screen is
        // created, before the loader queries, so the list loads them already read.
        ContentValues values = new ContentValues();
        values.put("read", 1);
        getActivity().getContentResolver().update(LornedorContract.Stores.buildMessagesDirUri(mStoreId), values, "read = 0", null);

        // These are the host activity's intent extras, not the fragment arguments.
        Bundle extras = getActivity().getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey("msg_id")) {
                AppHelper helper = new AppHelper(getActivity());
                LornedorService service = helper.createService();
                // The id is sent with an empty second argument. Either result is only logged, so
                // the screen behaves the same whether the report succeeds or fails.
                service.notifyPushReceived(extras.getString("msg_id"), "", new Callback<OkResponse>() {
                    @Override
                    public void success(OkResponse okResponse, Response response) {
                        Log.d("SUCESSO", "Envio das métricas ok ");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A null error or message is logged as an empty string instead of
                        // throwing.
                        Log.d("ERRO", "Envio das métricas com problema " + ((error != null && error.getMessage() != null) ? error.getMessage() : ""));
                    }
                });
                // finaliza push metrics
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A long press on a row now calls onCreateContextMenu with that row's
        // AdapterContextMenuInfo.
        registerForContextMenu(getListView());

        int messageVerticalSpacing = getResources().getDimensionPixelSize(R.dimen.list_view_divider_height);

        final ListView lv = getListView();
        lv.setDrawSelectorOnTop(true);
        // The divider line is removed but its height is kept, so rows are separated by an empty
        // gap of list_view_divider_height pixels.
        lv.setDivider(null);
        lv.setDividerHeight(messageVerticalSpacing);
        lv.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);

        mAdapter = new MessagesAdapter(getActivity(), null);
        setListAdapter(mAdapter);

        // The list stays hidden behind the progress view until onLoadFinished shows it.
        setListShown(false);

        getLoaderManager().initLoader(1, null, this);
    }

    /**
     * Tapping a row does nothing; row actions come only from the context menu.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_messages, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // targetView is the long-pressed row, whose R.id.image holds the picture that
        // MessagesAdapter bound.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            case R.id.action_share:
                ImageView iv = (ImageView)info.targetView.findViewById(R.id.image);
                // The drawing cache gives the image as it is drawn on screen. When it is null,
                // nothing is shared, but the item still counts as handled.
                iv.buildDrawingCache();
                Bitmap bmap = iv.getDrawingCache();

                if (bmap != null) {
                    Uri uri;
                    try {
                        // Every share writes the same lornedor/pic.jpg on external storage, replacing
                        // the previous one.
                        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "lornedor" + File.separator);
                        dir.mkdirs();

                        File file = new File(dir, "pic.jpg");

                        uri = Uri.fromFile(file);

                        FileOutputStream out = new FileOutputStream(file);
                        // The image is written as a JPEG at quality 100.
                        bmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                    } catch (IOException e) {

                        Toast.makeText(getActivity(), "Ocorreu um erro ao compartilhar sua imagem", Toast.LENGTH_SHORT).show();
                        // Returning here skips the share intent, so no intent ever points at a
                        // file that failed to write.
                        return true;
                    }

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with)));
                }

                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id argument is ignored, and the only loader started here has id 1. The query fetches
        // the store's message rows, newest timestamp first.
        return new CursorLoader(getActivity(), LornedorContract.Stores.buildMessagesDirUri(mStoreId), MessagesQuery.PROJECTION, null, null, "timestamp DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader owns the cursor, so swapCursor just switches to it without closing the old
        // one.
        mAdapter.swapCursor(data);
        setListShownNoAnimation(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor here keeps the adapter from reading a cursor the loader is about to
        // close.
        mAdapter.swapCursor(null);
    }

    /**
     * Each index matches the position of its column in PROJECTION: ID is 1, which is message_id
     * and not _id at 0.
     */
    private interface MessagesQuery {
        int TOKEN = 0x1;

        String[] PROJECTION = {
                "_id",
                "message_id",
                "text",
                "media_data",
                "timestamp",
                "timeversion",
                "received_timestamp",
                "read",
                "store_id",
                "thumbnail",
                "title"
        };

        int ID = 1;
        int TEXT = 2;
        int MEDIA_DATA = 3;
        int TIMESTAMP = 4;
        int TIMEVERSION = 5;
        int RECEIVED_TIMESTAMP = 6;
        int READ = 7;
        int STORE_ID = 8;
        int STORE_THUMBNAIL = 9;
        int STORE_TITLE = 10;
    }

    private static class MessagesAdapter extends CursorAdapter {
        public MessagesAdapter(Context context, Cursor cursor) {
            // Flags 0 turn off the adapter's own requery. New data arrives only through the
            // loader's swapCursor.
            super(context, cursor, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            final View v = inflater.inflate(R.layout.list_item_message, parent, false);

            // The views are looked up once per inflated row. bindView fetches them again through
            // getTag when the row is reused.
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.progressBar = (ProgressBar)v.findViewById(R.id.progress);
            viewHolder.imageView = (ImageView)v.findViewById(R.id.image);
            viewHolder.date = (TextView)v.findViewById(R.id.date);
            viewHolder.message = (TextView)v.findViewById(R.id.message);
            v.setTag(viewHolder);

            return v;
        }

        @Override
        public void bindView(View v, Context context, Cursor cursor) {
            String message = cursor.getString(MessagesQuery.TEXT);

            // The code treats a null result as a message without media.
            MediaData mediaData = MediaData.getInstance(cursor.getString(MessagesQuery.MEDIA_DATA));

            Timestamp messageTimestamp;

            try {
                // Timestamp.valueOf takes the JDBC text form. A value it can't parse is reported
                // to Crashlytics, and the current time is used instead, so the row reads as just
                // sent.
                messageTimestamp = Timestamp.valueOf(cursor.getString(MessagesQuery.TIMESTAMP));
            } catch (IllegalArgumentException e) {
                messageTimestamp = new Timestamp(System.currentTimeMillis());
                Crashlytics.logException(e);
            }

            // The date is shown relative to now, e.g. a message three hours old reads "3 hours
            // ago".
            CharSequence date = DateUtils.getRelativeTimeSpanString(context, messageTimestamp.getTime());

            final ViewHolder viewHolder = (ViewHolder) v.getTag();
            // INVISIBLE rather than GONE keeps the image's space in the layout. A recycled row
            // without media drops the previous message's image and any load still pending for it.
            if (mediaData == null) {
                Picasso.with(context).cancelRequest(viewHolder.imageView);
                viewHolder.imageView.setImageDrawable(null);
                viewHolder.imageView.setVisibility(View.INVISIBLE);
                viewHolder.progressBar.setVisibility(View.GONE);
            } else {
                // The image stays hidden and the spinner shows until Picasso calls back. onError
                // also reveals the image view, so the spinner never stays up after a failed load.
                viewHolder.imageView.setVisibility(View.INVISIBLE);
                viewHolder.progressBar.setVisibility(View.VISIBLE);

                Picasso.with(context).load(mediaData.getUrl()).into(viewHolder.imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                    }
                });
            }

            viewHolder.date.setText(date);
            viewHolder.message.setText(message);
        }

        private static final class ViewHolder {
            TextView date;
            TextView message;
            ProgressBar progressBar;
            ImageView imageView;
        }
    }
}
