/*
 * Signs a user in through the Facebook SDK login flow and turns the profile into a SocialUser for
 * the listener. A host activity or fragment calls connect, which opens the login dialog. The host
 * must forward its onActivityResult here so that the CallbackManager can dispatch to onSuccess,
 * onCancel or onError. onSuccess fires an asynchronous Graph me request, and its callback builds
 * mSocialUser and reports it through onReceiveUserInfo. revokeAccess and signOut clear mSocialUser
 * and report null to the same listener.
 */
package com.lornedor.lornedor.auth.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lornedor.lornedor.auth.social.model.SocialUser;
import com.lornedor.lornedor.utils.AnswersHelper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAuth implements SocialAuth, FacebookCallback<LoginResult> {

    public static final int FACEBOOK_REQUEST_CODE = 99990000;

    private SocialAuthListener mListener;
    /**
     * Last profile built from a Graph response; null until a me request completes, and again after
     * sign-out or revoke.
     */
    private SocialUser mSocialUser;
    private CallbackManager mCallbackManager;
    private Activity mActivity;
    /**
     * Only one of mActivity and mFragment is set, depending on which constructor ran; connect uses
     * whichever is non-null.
     */
    private Fragment mFragment;

    public FacebookAuth(Activity activity, SocialAuthListener listener) {

        // The SDK is initialised before the callback manager and login manager are created and
        // used.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());

        mListener = listener;
        mCallbackManager = CallbackManager.Factory.create();
        mActivity = activity;
        // Registers this object with the shared LoginManager, so login results routed through
        // mCallbackManager reach onSuccess, onCancel and onError.
        LoginManager.getInstance().registerCallback(mCallbackManager, this);

        constructApi(activity, listener);
    }

    public FacebookAuth(Fragment fragment, SocialAuthListener listener) {

        FacebookSdk.sdkInitialize(fragment.getActivity().getApplicationContext());

        mListener = listener;
        mCallbackManager = CallbackManager.Factory.create();
        mFragment = fragment;
        LoginManager.getInstance().registerCallback(mCallbackManager, this);
    }

    @Override
    public void constructApi(final Activity activity, final SocialAuthListener listener) {

    }

    @Override
    public void connect() {
        // Logging out first drops the current token, so the dialog asks again for public_profile
        // and email rather than reusing a session.
        LoginManager.getInstance().logOut();

        if (!isConnected()) {
            if (mActivity != null) {
                LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
            } else if (mFragment != null) {
                LoginManager.getInstance().logInWithReadPermissions(mFragment, Arrays.asList("public_profile", "email"));
            }
        }
    }

    @Override
    public boolean isConnected() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    @Override
    public void revokeAccess() {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Without a current token nothing is sent and the listener is not called.
        if (accessToken != null) {
            GraphRequest request =
                    GraphRequest.newGraphPathRequest(
                            accessToken,
                            "/me/permissions/public_profile",
                            new GraphRequest.Callback() {
                                @Override
                                public void onCompleted(GraphResponse response) {
                                    mSocialUser = null;
                                    mListener.onReceiveUserInfo(getUserInfo());
                                }
                            });
            // A DELETE on the public_profile permission revokes it; the callback clears the user
            // and reports null without checking the response.
            request.setHttpMethod(HttpMethod.DELETE);
            request.executeAsync();
        }
    }

    @Override
    public void signOut() {
        LoginManager.getInstance().logOut();
        if (isConnected()) {
            mSocialUser = null;
            LoginManager.getInstance().logOut();
            mListener.onReceiveUserInfo(getUserInfo());
        }
    }

    @Override
    public SocialUser getUserInfo() {
        return mSocialUser;
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // The host must pass its results here, or the login callbacks never fire.
        mCallbackManager.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {

        // Cleared first so that a failed or pending Graph request leaves no stale profile behind.
        mSocialUser = null;

        try {
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject user, GraphResponse response) {
                    try {
                        // Missing string fields default to empty, except locale, which stays null.
                        String id = "";
                        String name = "";
                        String email = "";
                        String gender = "";
                        String locale = null;
                        String birthDay = "";
                        if (user.has("id"))
                            id = user.getString("id");

                        if (user.has("name"))
                            name = user.getString("name");

                        if (user.has("email"))
                            email = user.getString("email");

                        if (user.has("gender"))
                            gender = user.getString("gender");

                        if (user.has("locale"))
                            locale = user.getString("locale");

                        if (user.has("birthday"))
                            birthDay = user.getString("birthday");

                        String pic_url;
                        if (user.has("picture"))
                            pic_url = user
                                    .getJSONObject("picture").getJSONObject("data")
                                    .getString("url");
                        else {
                            // Without a picture object the URL falls back to the Graph picture
                            // path for the id, asking for the large type.
                            pic_url = "http://graph.facebook.com/" + id + "/picture?type=large";
                        }

                        mSocialUser = new SocialUser();

                        mSocialUser.setSocialID(id);
                        mSocialUser.setDisplayName(name);
                        mSocialUser.setEmail(email);
                        // Only "male", in any letter case, maps to male; an empty or any other
                        // value maps to female.
                        mSocialUser.setGender((gender != null && gender.equalsIgnoreCase("male")) ? SocialUser.SOCIAL_GENDER_MALE : SocialUser.SOCIAL_GENDER_FEMALE);
                        mSocialUser.setImageUrl(pic_url);
                        mSocialUser.setLocale(locale);
                        mSocialUser.setKind(SocialUser.SOCIAL_KIND_FACEBOOK);

                        try {
                            // Only a 10-character birthday such as 07/14/1990 is parsed as
                            // MM/dd/yyyy; shorter partial dates are skipped, and parse errors are
                            // ignored, leaving the birthday unset.
                            if (birthDay != null && birthDay.length() == 10) {
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                                mSocialUser.setBirthDay(simpleDateFormat.parse(birthDay));
                            }
                        } catch (Exception ignored) {
                        }

                    } catch (JSONException e) {

                        e.printStackTrace();

                        // On a JSON error the listener gets onConnectError and then still receives
                        // null through onReceiveUserInfo below.
                        mSocialUser = null;
                        mListener.onConnectError(e.getMessage(), SocialUser.SOCIAL_KIND_FACEBOOK);

                    }

                    mListener.onReceiveUserInfo(mSocialUser);
                }
            });
            Bundle parameters = new Bundle();
            // Requests the fields read in the callback, with the picture at 300 pixels wide.
            parameters.putString("fields", "id,name,email,gender,birthday,picture.width(300)");
            request.setParameters(parameters);
            request.executeAsync();
        } catch (final Exception exp) {
            // A failure while building or sending the request is only logged as a failed Facebook
            // login; the listener is not told.
            Answers.getInstance().logLogin(new LoginEvent()
                    .putMethod("Facebook")
                    .putSuccess(false)
                    .putCustomAttribute(AnswersHelper.ERROR, exp.getMessage()));
        }

    }

    @Override
    public void onCancel() {
        Log.v("LoginActivity", "cancel");
        // Cancelling the dialog goes through signOut, which reports null to the listener only if a
        // token remains after its logout.
        signOut();
    }

    @Override
    public void onError(FacebookException error) {

    }
}
