/*
 * Lists prize campaigns for one store and opens the score-token screen for a tapped campaign.
 * onCreate resolves the store id from the fragment arguments or from saved state, and adds a
 * ServiceFragment tagged "service" without a container, or finds the one restored on recreation.
 * Each onResume, when a network is available, asks that service fragment for the store's
 * campaigns. The reply comes back through onSuccess or onFailure, which fill the list through
 * PrizeCampaignAdapter or report the failure. The list stays hidden behind its progress indicator
 * from onActivityCreated until one of those callbacks reveals it.
 */
package com.lornedor.lornedor.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.lornedor.lornedor.R;
import com.lornedor.lornedor.service.data.FailResponse;
import com.lornedor.lornedor.service.data.PrizeCampaignsResponse;
import com.lornedor.lornedor.utils.WiFiUtils;

import java.util.List;

import retrofit.RetrofitError;

public class PrizeCampaignsFragment extends ListFragment
        implements ServiceFragment.ServiceFragmentListener<PrizeCampaignsResponse> {

    private ServiceFragment<PrizeCampaignsResponse> mServiceFragment;
    /**
     * Key used both for the incoming intent extra and for the saved instance state.
     */
    public static final String EXTRA_STORE_ID = "com.lornedor.lornedor.extra.STORE_ID";

    /**
     * Stays null when neither the arguments nor saved state carry the id, and is then passed to
     * prizeCampaigns as null.
     */
    private String mStoreId;

    @Override
    public void onSuccess(int requestCode, PrizeCampaignsResponse responseBody) {
        if (responseBody == null) {
            // A null body is only logged, and the list is not revealed in this branch.
            Crashlytics.log("null response body received.");
        } else if (getActivity() != null) {
            // A non-empty message is shown as the "no campaigns" toast; the content is still
            // checked on its own below.
            if(responseBody.getMessage() != null && responseBody.getMessage().length() > 0) {
                Toast.makeText(this.getActivity(), R.string.no_campaigns, Toast.LENGTH_SHORT).show();
            }
            // Without content no adapter is set, so the ListView shows the empty text once the
            // list is revealed.
            if(responseBody.getContent() != null && responseBody.getContent().size() > 0) {
                setListAdapter(new PrizeCampaignAdapter(getActivity(), responseBody.getContent()));
            }
            setListShown(true);
        }
    }

    @Override
    public void onFailure(int requestCode, FailResponse responseBody, RetrofitError error) {
        if (getActivity() != null) {
            // A failure closes the whole hosting activity after the toast.
            Toast.makeText(this.getActivity(), R.string.no_campaigns, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        setListShown(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListView list = getListView();
        list.setClipToPadding(false);
        list.setDrawSelectorOnTop(true);
        list.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);

        setEmptyText(getString(R.string.prize_campaign_empty_text));
        // Keeps the progress indicator up until a service callback arrives.
        setListShown(false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Rows exist only after onSuccess has installed a PrizeCampaignAdapter, so the cast
        // matches the list's adapter.
        PrizeCampaignAdapter adapter = (PrizeCampaignAdapter) l.getAdapter();
        PrizeCampaignsResponse.PrizeCampaigns campaign = adapter.getItem(position);
        Intent intent = new Intent(this.getActivity(), PrizeScoreTokenActivity.class);
        // The whole campaign object travels as an extra under PrizeScoreTokenFragment's key.
        intent.putExtra(PrizeScoreTokenFragment.EXTRA_CAMPAIGN, campaign);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras passed as fragment arguments take priority over saved state.
        Intent intent = BaseActivity.fragmentArgumentsToIntent(getArguments());
        if (intent != null && intent.hasExtra(EXTRA_STORE_ID)) {
            mStoreId = intent.getStringExtra(EXTRA_STORE_ID);
        } else if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_STORE_ID)) {
            mStoreId = savedInstanceState.getString(EXTRA_STORE_ID);
        }

        FragmentManager fm = getFragmentManager();
        // On a fresh start the service fragment is created and added; after recreation the
        // FragmentManager has already restored it, so it is looked up by tag instead of being
        // added twice.
        if (savedInstanceState == null) {
            mServiceFragment = new ServiceFragment<>();
            // Makes this fragment the service fragment's target, with request code 0.
            mServiceFragment.setTargetFragment(this, 0);
            fm.beginTransaction().add(mServiceFragment, "service").commit();
        } else {
            mServiceFragment = (ServiceFragment<PrizeCampaignsResponse>) fm.findFragmentByTag("service");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that a recreation without arguments still knows the store.
        outState.putString(EXTRA_STORE_ID, mStoreId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        // The fetch repeats on every resume, so coming back from the score-token screen reloads
        // the list.
        if (WiFiUtils.isNetworkAvailable(getActivity())) {
            // Posted to run 500 ms later on the main thread instead of at once; on a fresh start
            // the service fragment was added by commit, which the FragmentManager runs
            // asynchronously.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mServiceFragment.prizeCampaigns(mStoreId);
                }
            }, 500);
        } else {
            // With no network only this alert appears and no request is made, so the list keeps
            // showing its progress indicator.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.connection_failed));
            builder.setMessage(getString(R.string.connection_failed_message));
            builder.setPositiveButton(getString(R.string.alert_dialog_ok), null);
            builder.show();
        }

        super.onResume();
    }

    /**
     * Static, so it holds no reference to the fragment; rows are bound straight from the list it
     * was given.
     */
    private static class PrizeCampaignAdapter extends BaseAdapter {
        private Context context;
        private List<PrizeCampaignsResponse.PrizeCampaigns> list;

        public PrizeCampaignAdapter(Context context, List<PrizeCampaignsResponse.PrizeCampaigns> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public PrizeCampaignsResponse.PrizeCampaigns getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PrizeCampaignsResponse.PrizeCampaigns campaign = getItem(position);
            ViewHolder viewHolder;
            // Freshly inflated rows keep their child views in a ViewHolder tag, so recycled rows
            // skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_prize_campaign, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.campaignName = (TextView) convertView.findViewById(R.id.campaign_name);
                viewHolder.campaignDescription = (TextView) convertView.findViewById(R.id.campaign_description);
                viewHolder.campaignImage = (ImageView) convertView.findViewById(R.id.campaign_image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.campaignName.setText(campaign.getNome());
            viewHolder.campaignDescription.setText(campaign.getDescricao());

            // Picasso loads the thumbnail with memory and disk caching both turned off, so each
            // bind fetches it again over the network, showing round_loading until it arrives.
            if (campaign.getThumbnail() != null) {
                Picasso.with(context).load(campaign.getThumbnail())
                        .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .placeholder(R.drawable.round_loading).into(viewHolder.campaignImage);
            }

            return convertView;
        }

        private static final class ViewHolder {
            TextView campaignName;
            TextView campaignDescription;
            ImageView campaignImage;
        }
    }
}
