/*
 * Shows one prize campaign and lets the user send score tokens, redeem the campaign with a PIN
 * once its isFinalizado flag is set, reset points or share the campaign image. The campaign comes
 * in as a serializable extra in the fragment arguments and is kept in mCampaign. loadView maps the
 * campaign's isFinalizado and isRetirado flags onto the widgets. Requests go through a headless
 * ServiceFragment tagged "service", and onSuccess or onFailure handles each reply. A successful
 * redeem, reset or token submission triggers a reload of the store's campaigns, and the matching
 * entry from that list replaces mCampaign before the view is redrawn. Buttons and the token field
 * are disabled while a request is pending and enabled again on every reply.
 */
package com.lornedor.lornedor.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.lornedor.lornedor.R;
import com.lornedor.lornedor.service.data.FailResponse;
import com.lornedor.lornedor.service.data.OkResponse;
import com.lornedor.lornedor.service.data.PrizeCampaignsResponse;
import com.lornedor.lornedor.service.data.PrizeRedeemResponse;
import com.lornedor.lornedor.service.data.PrizeResetResponse;
import com.lornedor.lornedor.utils.WiFiUtils;

import java.io.IOException;
import java.util.List;

import retrofit.RetrofitError;

public class PrizeScoreTokenFragment extends Fragment implements ServiceFragment.ServiceFragmentListener<OkResponse>, View.OnClickListener {

    /**
     * Key under which onCreate reads the campaign from the fragment arguments; the value must be a
     * PrizeCampaignsResponse.PrizeCampaigns.
     */
    public static final String EXTRA_CAMPAIGN = "com.lornedor.lornedor.extra.PRIZE_CAMPAIGN";

    private TextView mTextViewPrizeReceived;
    private TextView mTextViewCampaign;
    private EditText mEditTextToken;
    private Button mButtonSendToken;
    private Button mButtonResetToken;
    private Button mButtonShare;
    private View mViewReceived;
    private ImageView mImageView;
    /**
     * Created lazily on the first loadView; once it exists, later loadView calls count as
     * refreshes and invalidate the cached thumbnail before loading it again.
     */
    private Picasso mPicassoInstance;

    /**
     * Campaign currently shown; set from the arguments in onCreate and replaced by the entry with
     * the same id whenever a campaign list reply arrives.
     */
    private PrizeCampaignsResponse.PrizeCampaigns mCampaign;

    /**
     * Headless fragment that performs the requests; created on first start and looked up by the
     * "service" tag after recreation.
     */
    private ServiceFragment<OkResponse> mServiceFragment;

    /**
     * Returns true for every item, so any item, not just share, is reported as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId())
        {
            case R.id.action_compartlhar:
                doShare();

                break;
        }

        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_share, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onSuccess(int requestCode, OkResponse responseBody) {

        // Subclass checks come first, so a redeem or reset response never reaches the generic
        // status check below and counts as success without its status being read.
        if (responseBody instanceof PrizeRedeemResponse) {

            // After a redeem, the campaign list for the campaign's store is requested again so the
            // flags shown match the server; that reply is handled by the PrizeCampaignsResponse
            // branch.
            mServiceFragment.prizeCampaigns(String.valueOf(mCampaign.getLoja()));

        } else if (responseBody instanceof PrizeResetResponse) {

            mServiceFragment.prizeCampaigns(String.valueOf(mCampaign.getLoja()));

        } else if (responseBody instanceof PrizeCampaignsResponse) {

            PrizeCampaignsResponse lPrizeCampaignsResponse = (PrizeCampaignsResponse) responseBody;

            // A null or empty list leaves mCampaign and the view unchanged.
            if (lPrizeCampaignsResponse.getContent() != null && lPrizeCampaignsResponse.getContent().size() > 0) {

                List<PrizeCampaignsResponse.PrizeCampaigns> campaignsList = lPrizeCampaignsResponse.getContent();

                for (PrizeCampaignsResponse.PrizeCampaigns campaign : campaignsList ) {

                    // Only an entry with the same id replaces mCampaign; if none matches, the old
                    // campaign is kept and still redrawn.
                    if (campaign.getId() == mCampaign.getId()) {
                        mCampaign = campaign;
                    }

                }

                loadView();
            }

        } else if (responseBody != null && responseBody.getStatus() != null && responseBody.getStatus().equalsIgnoreCase("ok")) {

            // Reached only by other response types whose status equals "ok", ignoring case; a null
            // body or any other status falls to the invalid-token toast in the else branch.
            mServiceFragment.prizeCampaigns(String.valueOf(mCampaign.getLoja()));
            Toast.makeText(getActivity(), R.string.success_token_code, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.invalid_token, Toast.LENGTH_SHORT).show();
        }

        // Runs after every branch and undoes the disabling done by submitForm,
        // performRedeemCampaign and the reset dialog.
        mButtonResetToken.setEnabled(true);
        mButtonSendToken.setEnabled(true);
        mButtonShare.setEnabled(true);
        mEditTextToken.setEnabled(true);
    }

    @Override
    public void onFailure(int requestCode, FailResponse responseBody, RetrofitError error) {

        if (responseBody != null && responseBody.getMessage() != null && responseBody.getMessage().equalsIgnoreCase("invalid_token")) {
            Toast.makeText(getActivity(), R.string.invalid_token, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.invalid_token), Toast.LENGTH_SHORT).show();
        }

        // Selecting the rejected text lets the user type over it at once; the controls are then
        // enabled again, as in onSuccess.
        mEditTextToken.selectAll();
        mButtonResetToken.setEnabled(true);
        mButtonSendToken.setEnabled(true);
        mButtonShare.setEnabled(true);
        mEditTextToken.setEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // BaseActivity.fragmentArgumentsToIntent turns the arguments into an Intent so the
        // campaign can be read with getSerializableExtra.
        mCampaign = (PrizeCampaignsResponse.PrizeCampaigns) BaseActivity.fragmentArgumentsToIntent(getArguments()).getSerializableExtra(EXTRA_CAMPAIGN);

        //create or retrieve the ServiceFragment
        FragmentManager fm = getFragmentManager();
        // On first creation a new ServiceFragment is added with this fragment as its target; after
        // recreation the FragmentManager already holds it, so it is looked up by tag rather than
        // added twice.
        if (savedInstanceState == null) {
            mServiceFragment = new ServiceFragment<>();
            mServiceFragment.setTargetFragment(this, 0);
            fm.beginTransaction().add(mServiceFragment, "service").commit();
        } else {
            mServiceFragment = (ServiceFragment<OkResponse>)fm.findFragmentByTag("service");
        }

        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prize_score_token, container, false);

        mEditTextToken = (EditText) view.findViewById(R.id.campaign_token);
        mButtonSendToken = (Button) view.findViewById(R.id.send_token_button);
        mButtonResetToken = (Button) view.findViewById(R.id.reset_points_button);
        mButtonShare = (Button) view.findViewById(R.id.prize_share);
        mTextViewPrizeReceived = (TextView) view.findViewById(R.id.received_message);
        mImageView = (ImageView)view.findViewById(R.id.image);
        mTextViewCampaign = (TextView)view.findViewById(R.id.message);
        mViewReceived = view.findViewById(R.id.layout_prize_message);

        mButtonSendToken.setOnClickListener(this);
        mButtonResetToken.setOnClickListener(this);
        mButtonShare.setOnClickListener(this);

        // Any editor action, such as Done or Enter, acts as a press of the send button and is
        // consumed by returning true.
        mEditTextToken.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                mButtonSendToken.performClick();
                return true;
            }
        });

        // loadView writes to all the views bound above, so it must run after these lookups.
        loadView();

        return view;
    }

    private void doShare(){

        // The drawing cache gives a bitmap of whatever the image view shows at that moment.
        mImageView.buildDrawingCache();
        Bitmap vImagem = mImageView.getDrawingCache();

        Imagens clsImagens = new Imagens();
        final Intent sendIntent;
        try {
            // Imagens builds the share intent from the bitmap and may throw IOException; on that
            // error a toast is shown and no chooser is started.
            sendIntent = Intent.createChooser(clsImagens.getIntentCompartilhar(vImagem), "Compartilhar");
        } catch (IOException e) {
            Toast.makeText(getActivity(), "Ocorreu um erro ao compartilhar sua imagem", Toast.LENGTH_SHORT).show();
            return;
        }

        startActivity(sendIntent);
    }

    private void loadViewReceived() {
        mViewReceived.setVisibility(View.VISIBLE);

        // The getMensagemParabens text replaces the layout's text only when it is non-empty;
        // otherwise the text already in the view stays.
        if (mCampaign.getMensagemParabens() != null && mCampaign.getMensagemParabens().length() > 0) {
            mTextViewPrizeReceived.setText(mCampaign.getMensagemParabens());
        }

    }

    private void loadView() {

        //update widget with the current intent data
        if(mCampaign != null) {

            // The received panel, hint and button text are reset first, so a campaign leaving the
            // PIN or received state shows the token form again.
            mViewReceived.setVisibility(View.GONE);

            mEditTextToken.setHint(getString(R.string.type_token));
            mButtonSendToken.setText(getString(R.string.send_token));

            // Three states: isFinalizado without isRetirado switches the form to PIN entry and
            // shows this dialog on every load, including each refresh; isRetirado hides the form
            // and shows the received panel; otherwise the token form and reset button are shown.
            // The first branch changes no visibility, so it keeps what an earlier load set.
            if (mCampaign.isFinalizado() && !mCampaign.isRetirado()) {
                mEditTextToken.setHint(getString(R.string.prize_pin_text));
                mButtonSendToken.setText(getString(R.string.prize_pin_button_text));

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle(getString(R.string.prize_completed_title));
                builder.setMessage(getString(R.string.prize_completed));
                builder.setNeutralButton(getString(R.string.alert_dialog_ok), null);
                builder.show();

            } else if (mCampaign.isRetirado()) {
                mButtonSendToken.setVisibility(View.GONE);
                mEditTextToken.setVisibility(View.GONE);
                loadViewReceived();
            } else {
                mButtonSendToken.setVisibility(View.VISIBLE);
                mEditTextToken.setVisibility(View.VISIBLE);
                mButtonResetToken.setVisibility(View.VISIBLE);
            }


            // The field is cleared on every load, including after a successful submission.
            mEditTextToken.setText("");
            mTextViewCampaign.setText(mCampaign.getNome());

            // On the first load the Picasso instance is created; on later loads the old thumbnail
            // is invalidated so the reload cannot reuse it.
            if (mPicassoInstance == null) {
                mPicassoInstance = Picasso.with(getActivity());
            } else {
                mImageView.invalidate();
                mPicassoInstance.invalidate(mCampaign.getThumbnail());
            }

            // Network and memory caching are both bypassed, so the thumbnail is fetched again on
            // each load, with round_loading shown until it arrives.
            mPicassoInstance.load(mCampaign.getThumbnail())
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .placeholder(R.drawable.round_loading)
                    .into(mImageView);

            mImageView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // Without a network, clicks do nothing and no message is shown.
        if (WiFiUtils.isNetworkAvailable(getActivity())) {
            switch (v.getId()) {
                case R.id.send_token_button:
                    // The send button also serves as the PIN button: when isFinalizado is true the
                    // field holds a PIN for performRedeemCampaign, otherwise a score token for
                    // submitForm.
                    if (mCampaign.isFinalizado()) {
                        performRedeemCampaign();
                    } else {
                        submitForm();
                    }
                    break;
                case R.id.prize_share:
                    doShare();
                    break;
                case R.id.reset_points_button:
                    performResetCampaign();
                    break;
            }
        }
    }

    private void performResetCampaign() {

        if(mCampaign != null) {

            // The reset is sent only after the user confirms; the negative button just dismisses
            // the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(getString(R.string.clear_points));
            builder.setMessage(getString(R.string.clear_points_message));

            builder.setNegativeButton(getString(R.string.register_back), null);
            builder.setPositiveButton(getString(R.string.clear_points), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mServiceFragment.prizeReset(mCampaign.getId());
                    // The reset button stays disabled until onSuccess or onFailure enables it
                    // again.
                    mButtonResetToken.setEnabled(false);
                }
            });

            builder.show();
        }

    }

    private void performRedeemCampaign() {

        // An empty field shows the type_token prompt instead of sending anything.
        if (mCampaign != null && mEditTextToken.getText().length() > 0) {

            // The PIN is sent as an int parsed from the field text, while score tokens are sent as
            // the raw string. Text that is no int is no valid PIN.
            int pin;
            try {
                pin = Integer.parseInt(mEditTextToken.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(getActivity(), R.string.invalid_token, Toast.LENGTH_SHORT).show();
                return;
            }
            // For example, the text "0042" is sent as 42, while "12a" fails to parse and shows the
            // invalid-token toast without a request.
            mServiceFragment.prizeRedeem(pin, mCampaign.getId());
            mButtonSendToken.setEnabled(false);
            mEditTextToken.setEnabled(false);

        } else {
            Toast.makeText(getActivity(), getString(R.string.type_token), Toast.LENGTH_SHORT).show();
        }

    }

    private void submitForm() {

        //check if a token is set and a campaign is selected
        if(mCampaign != null && mEditTextToken.getText().length() > 0) {

            // Unlike the PIN, the token is sent as typed, along with mCampaign's id; the button
            // and field stay disabled until a reply arrives.
            mServiceFragment.prizeScoreToken(mEditTextToken.getText().toString(), mCampaign.getId());
            mButtonSendToken.setEnabled(false);
            mEditTextToken.setEnabled(false);

        } else {
            Toast.makeText(getActivity(), getString(R.string.type_token), Toast.LENGTH_SHORT).show();
        }

    }
}
