/*
 * Lists prize stores and opens PrizeCampaignsActivity for the tapped store. When the view is
 * created and a network is available, the store request is posted half a second later through a
 * headless ServiceFragment tagged "service". Without a network, a connection-failed dialog appears
 * and no request is made, so the progress indicator stays. A reply with stores fills a
 * PrizeStoreAdapter; an empty reply or a failure shows the no_store_campaigns text.
 */
package com.lornedor.lornedor.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;
import com.lornedor.lornedor.R;
import com.lornedor.lornedor.service.data.FailResponse;
import com.lornedor.lornedor.service.data.PrizeStoreResponse;
import com.lornedor.lornedor.utils.WiFiUtils;

import java.util.List;

import retrofit.RetrofitError;

public class PrizeStoreFragment extends ListFragment implements ServiceFragment.ServiceFragmentListener<PrizeStoreResponse> {

    private ServiceFragment<PrizeStoreResponse> mServiceFragment;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListView lv = getListView();
        lv.setClipToPadding(false);
        lv.setDrawSelectorOnTop(true);
        lv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        setEmptyText(getString(R.string.no_store_campaigns));
        // The progress indicator shows until onSuccess or onFailure calls setListShown(true).
        setListShown(false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        PrizeStoreAdapter lAdapter = (PrizeStoreAdapter) l.getAdapter();
        PrizeStoreResponse.PrizeStore lStore = lAdapter.getItem(position);

        Intent intent = new Intent(getActivity(), PrizeCampaignsActivity.class);
        // The store id is passed on as a string under PrizeCampaignsFragment.EXTRA_STORE_ID.
        intent.putExtra(PrizeCampaignsFragment.EXTRA_STORE_ID, String.valueOf(lStore.getStoreId()));
        startActivity(intent);

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onSuccess(int requestCode, PrizeStoreResponse responseBody) {

        // A null body is only logged to Crashlytics, and the list stays hidden behind the progress
        // indicator.
        if(responseBody == null) {

            Crashlytics.log("null response body received.");
        } else if (getActivity() != null) {

            // The getActivity check skips replies that arrive while the fragment is detached,
            // since getString and the adapter's context need an attached activity.
            if (responseBody.getContent() != null && responseBody.getContent().size() > 0) {
                setListAdapter(new PrizeStoreAdapter(getActivity(), responseBody.getContent()));

            } else {
                // An empty reply sets only the empty text and keeps any adapter set earlier.
                setEmptyText(getString(R.string.no_store_campaigns));
            }

            setListShown(true);
        }

    }

    @Override
    public void onFailure(int requestCode, FailResponse responseBody, RetrofitError error) {

        if (getActivity() != null) {
            ListView lv = getListView();
            lv.setClipToPadding(false);
            lv.setDrawSelectorOnTop(true);
            lv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            setEmptyText(getString(R.string.no_store_campaigns));

            // On failure the list is shown with its empty text in place of the progress indicator;
            // no retry is made.
            setListShown(true);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //create or retrieve the ServiceFragment
        FragmentManager fm = getFragmentManager();
        // Same create-or-restore pattern as the other screens: add the ServiceFragment once, find
        // it by tag after recreation.
        if (savedInstanceState == null) {
            mServiceFragment = new ServiceFragment<PrizeStoreResponse>();
            mServiceFragment.setTargetFragment(this, 0);
            fm.beginTransaction().add(mServiceFragment, "service").commit();
        } else {
            mServiceFragment = (ServiceFragment<PrizeStoreResponse>)fm.findFragmentByTag("service");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(WiFiUtils.isNetworkAvailable(getActivity())) {

            // The request runs 500 ms later, and one is posted each time onCreateView runs with a
            // network available.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    mServiceFragment.prizeStores();
                }
            }, 500L);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(getString(R.string.connection_failed));
            builder.setMessage(getString(R.string.connection_failed_message));
            builder.setPositiveButton(getString(R.string.alert_dialog_ok), null);
            builder.show();
        }

        // The ListFragment's default view, with its progress and empty-text containers, is
        // returned.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Adapter over the list it was given; an item's position doubles as its id.
     */
    private static class PrizeStoreAdapter extends BaseAdapter {

        private Context context;
        private List<PrizeStoreResponse.PrizeStore> list;

        public PrizeStoreAdapter(Context context, List<PrizeStoreResponse.PrizeStore> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public PrizeStoreResponse.PrizeStore getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            PrizeStoreResponse.PrizeStore lStore = getItem(i);
            ViewHolder holder;


            // Rows are recycled: a new row is inflated with a ViewHolder kept in its tag, and a
            // reused row reads the holder back, which saves the findViewById lookups.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.list_item_prize_store, viewGroup, false);
                holder = new ViewHolder();
                holder.layout = (RelativeLayout) view;
                holder.storeImage = (ImageView) view.findViewById(R.id.store_image);
                holder.storeName = (TextView) view.findViewById(R.id.store_name);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // A store with a thumbnail loads it into the row image, replacing whatever a recycled
            // row showed.
            if(!TextUtils.isEmpty(lStore.getThumbnail())){
                Picasso.with(context).load(lStore.getThumbnail()).into(holder.storeImage);
            } else {
                // A recycled row drops the previous store's image and any load still pending for it.
                Picasso.with(context).cancelRequest(holder.storeImage);
                holder.storeImage.setImageDrawable(null);
            }

            holder.storeName.setText(lStore.getName());

            return view;

        }


        /**
         * Child views of one row; layout is the row's root view cast to RelativeLayout.
         */
        private final static class ViewHolder {
            RelativeLayout layout;
            ImageView storeImage;
            TextView storeName;
        }


    }
}
