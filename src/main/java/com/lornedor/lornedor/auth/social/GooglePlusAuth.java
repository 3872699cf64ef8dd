/*
 * Signs a user in with Google Play services and the Plus API and reports the profile as a
 * SocialUser. The constructor builds a GoogleApiClient with this object as both the connection
 * callback and the failure callback. connect starts the connection, and onConnected reads the
 * current person through getUserInfo and hands it to the listener. When a failure has a
 * resolution, the resolution activity is started with GOOGLE_PLUS_REQUEST_CODE; other failures
 * show the Play services error dialog. signOut and revokeAccess disconnect the client and report
 * getUserInfo again.
 */
package com.lornedor.lornedor.auth.social;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.lornedor.lornedor.auth.social.model.SocialUser;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class GooglePlusAuth implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        SocialAuth {
    public static final int GOOGLE_PLUS_REQUEST_CODE = 111222333;
    /**
     * Size appended to the trimmed profile photo URL in getUserInfo.
     */
    private static final int PROFILE_PIC_SIZE = 400;

    private GoogleApiClient mGoogleApiClient;
    private Fragment mFragment;
    private Activity mActivity;
    private SocialAuthListener mListener;

    public GooglePlusAuth(Activity activity, SocialAuthListener listener) {
        this.mActivity = activity;
        this.mListener = listener;

        constructApi(activity, listener);
    }

    public GooglePlusAuth(Fragment fragment, SocialAuthListener listener) {
        this.mFragment = fragment;
        this.mListener = listener;
        // The fragment must already be attached, since its activity is used to build the client
        // and to show dialogs and resolutions.
        this.mActivity = this.mFragment.getActivity();

        constructApi(fragment.getActivity(), listener);
    }

    @Override
    public void onConnected(Bundle bundle) {
        mListener.onReceiveUserInfo(getUserInfo());
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection is simply restarted.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (!connectionResult.hasResolution()) {
            // The dialog is skipped when there is no activity or it is finishing.
            if (mActivity != null && !mActivity.isFinishing()) {
                GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), mActivity, 0).show();
            }
        } else {
            resolveSignInError(connectionResult);
        }
    }

    private void resolveSignInError(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                // Starts the user-facing resolution; if the intent cannot be sent, the connection
                // is retried directly.
                connectionResult.startResolutionForResult(mActivity, GOOGLE_PLUS_REQUEST_CODE);
            } catch (IntentSender.SendIntentException e) {
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void constructApi(Activity activity, SocialAuthListener listener) {
        // Plus.API with the login scope supplies the person and the account name read in
        // getUserInfo.
        mGoogleApiClient = new GoogleApiClient.Builder(activity).
                addConnectionCallbacks(this).
                addOnConnectionFailedListener(this).
                addApi(Plus.API).
                addScope(Plus.SCOPE_PLUS_LOGIN).
                build();
    }

    @Override
    public void connect() {
        if (!isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public boolean isConnected() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    @Override
    public void revokeAccess() {
        if (isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {

                        }
                    });
        }
        // The listener is notified right after the revoke call, without waiting for its result
        // callback.
        mListener.onReceiveUserInfo(getUserInfo());
    }

    @Override
    public void signOut() {
        if (isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }

        // After disconnect, the connected check in getUserInfo fails, so the listener receives
        // null.
        mListener.onReceiveUserInfo(getUserInfo());
    }

    @Override
    public SocialUser getUserInfo() {

        // Stays null when the client is not connected or Plus has no current person.
        SocialUser user = null;
        Person person = null;
        try {

            if (isConnected()) {

                if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                    person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                    String personPhotoUrl = person.getImage().getUrl();
                    // Drops the last two characters of the photo URL and appends the size, so a
                    // URL ending in sz=50 ends in sz=400.
                    personPhotoUrl = personPhotoUrl.substring(0,
                            personPhotoUrl.length() - 2)
                            + PROFILE_PIC_SIZE;

                    user = new SocialUser();
                    user.setDisplayName(person.getDisplayName());
                    user.setEmail(Plus.AccountApi.getAccountName(mGoogleApiClient));
                    user.setImageUrl(personPhotoUrl);
                    user.setLocale(person.getCurrentLocation());

                    if (person.hasGender()) {
                        // Gender is set only when the person has one; 0 maps to male and anything
                        // else to female.
                        user.setGender(person.getGender() == 0 ? SocialUser.SOCIAL_GENDER_MALE : SocialUser.SOCIAL_GENDER_FEMALE);
                    }
                    user.setSocialID(person.getId());
                    user.setKind(SocialUser.SOCIAL_KIND_GOOGLE_PLUS);
                }
            }
        } catch (Exception e) {
            // On any failure the error goes to onConnectError, and whatever was built so far is
            // returned, which is null if the failure came before the user object existed.
            e.printStackTrace();
            mListener.onConnectError(e.getMessage(), SocialUser.SOCIAL_KIND_GOOGLE_PLUS);
            return user;
        }

        try {
            // Birthday is parsed as yyyy-MM-dd, for example 1990-07-14; any failure here is
            // ignored and leaves it unset.
            if (person.getBirthday() != null) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                user.setBirthDay(simpleDateFormat.parse(person.getBirthday()));
            }
        } catch (Exception ignored) {
        }

        return user;
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }
}
