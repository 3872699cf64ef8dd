/*
 * Shared base for the app's activities: it sends an analytics screen view, installs the layout's
 * toolbar as the action bar, shows a nestable loading indicator, sends the user to a login screen
 * when there is no access token, and registers once for GCM. Only on a fresh creation (no saved
 * state) does it register for GCM and enable the ConnectionReceiver component. Between onStart and
 * onStop, subclasses that implement AppHelper.OnAppHelperChangeListener also get a Wi-Fi broadcast
 * receiver and a SharedPreferences listener, and bursts of preference changes are merged through
 * the Handler into one onAppHelperChanged call. requireLogin starts LoginActivity for a result,
 * and onActivityResult stores the returned credentials and then calls onLoginSuccess, or finishes
 * the activity.
 */
package com.lornedor.lornedor.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lornedor.lornedor.R;
import com.lornedor.lornedor.auth.social.GooglePlusAuth;
import com.lornedor.lornedor.model.AppHelper;
import com.lornedor.lornedor.receivers.ConnectionReceiver;
import com.lornedor.lornedor.service.data.ValidateResponse;
import com.lornedor.lornedor.utils.AnalyticsManager;
import com.lornedor.lornedor.utils.SyncUtils;

import java.io.IOException;
import java.util.List;
import java.util.Stack;

public abstract class BaseActivity extends ActionBarActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = BaseActivity.class.getName();

    /**
     * Keys for the saved-instance Bundle, so the login-wait flag and the loading count survive
     * recreation.
     */
    private static final String STATE_WAITING_FOR_LOGIN = "waiting_login";
    private static final String STATE_IS_LOADING = "is_loading";
    /**
     * Request code that onActivityResult matches to handle the login result.
     */
    private static final int REQUEST_LOGIN = 100;

    private Toolbar mActionBarToolbar;

    private Handler mHandler;
    private AppHelper mAppHelper;
    private Runnable mAppHelperChange;
    private ConnectionReceiver mConnectionReceiver;

    private boolean mWaitingForLogin;
    /**
     * Counts setLoading(true) calls not yet matched by setLoading(false); the toolbar progress bar
     * stays visible while it is above zero.
     */
    private int mLoadingCount = 0; // Integer to support nested call of setLoading();

    //region GCM
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private GoogleCloudMessaging mGcm;
    /**
     * Non-null only while registration runs: onPostExecute clears it and onDestroy cancels it.
     */
    private AsyncTask<Void, Void, Void> mGCMRegisterTask;
    private String mRegistrationId;
    //endregion

    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsManager.initializeAnalyticsTracker(getApplicationContext());
        String screenLabel = getScreenLabel();
        // Subclasses that keep the default null (or an empty label) send no screen view.
        if (!TextUtils.isEmpty(screenLabel))
            AnalyticsManager.sendScreenView(screenLabel);

        mHandler = new Handler();
        mAppHelper = new AppHelper(this);
        mWaitingForLogin = false;
        // The cast is safe in practice because this runnable is only posted from
        // onSharedPreferenceChanged, which first checks that this activity implements the
        // listener.
        mAppHelperChange = new Runnable() {
            @Override
            public void run() {
                ((AppHelper.OnAppHelperChangeListener)BaseActivity.this).onAppHelperChanged();
            }
        };

        // A saved state means recreation, so GCM registration and receiver enabling are skipped.
        // Restoring mWaitingForLogin stops requireLogin from opening a second login screen while
        // one is pending.
        if (savedInstanceState != null) {
            mWaitingForLogin = savedInstanceState.getBoolean(STATE_WAITING_FOR_LOGIN);
            mLoadingCount = savedInstanceState.getInt(STATE_IS_LOADING, 0);
        } else {
            registerGCMClient();
            // Explicitly enabled ConnectionReceiver when first entering the app
            getPackageManager().setComponentEnabledSetting(
                    new ComponentName(this, ConnectionReceiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Uses the same instanceof check as onStop, so every registerReceiver and listener
        // registration has a matching unregister.
        if (this instanceof AppHelper.OnAppHelperChangeListener) {
            mConnectionReceiver = new ConnectionReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            registerReceiver(mConnectionReceiver, intentFilter);
            mAppHelper.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            mAppHelper.update();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume. It may show a Play Services error dialog or finish the
        // activity.
        checkPlayServices();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this instanceof AppHelper.OnAppHelperChangeListener) {
            unregisterReceiver(mConnectionReceiver);
            mConnectionReceiver = null;
            mAppHelper.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) also interrupts the worker thread if registration is still running when the
        // activity is destroyed.
        if (mGCMRegisterTask != null)
            mGCMRegisterTask.cancel(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_WAITING_FOR_LOGIN, mWaitingForLogin);
        outState.putInt(STATE_IS_LOADING, mLoadingCount);
        super.onSaveInstanceState(outState);
    }
    //endregion
    protected Handler getHandler() {
        return mHandler;
    }

    protected AppHelper getAppHelper() {
        return mAppHelper;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Looks up the toolbar as soon as a layout is inflated. If the layout has no
        // R.id.toolbar_actionbar the field stays null, and each later getActionBarToolbar call
        // looks again.
        getActionBarToolbar();
    }

    protected String getScreenLabel() {
        return null;
    }

    protected Toolbar getActionBarToolbar() {
        if (mActionBarToolbar == null) {
            mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            if (mActionBarToolbar != null) {
                setSupportActionBar(mActionBarToolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        return mActionBarToolbar;
    }

    /**
     * Example: true, true, false leaves the count at 1, so the bar stays visible; one more false
     * brings it to 0 and hides the bar. An extra false is clamped at 0 rather than going negative.
     * With no toolbar, only the count changes.
     */
    protected void setLoading(boolean loading) {
        if (loading)
            mLoadingCount++;
        else
            mLoadingCount--;
        if (mLoadingCount < 0)
            mLoadingCount = 0;

        if (mActionBarToolbar != null) {
            if (mLoadingCount > 0)
                mActionBarToolbar.findViewById(R.id.toolbar_progress_bar).setVisibility(View.VISIBLE);
            else
                mActionBarToolbar.findViewById(R.id.toolbar_progress_bar).setVisibility(View.GONE);
        }
    }

    protected boolean requireLogin() {
        // A null access token means the user must log in. Callers should stop their work when this
        // returns true.
        boolean isLoggingIn = mAppHelper.getAccessToken() == null;

        if (isLoggingIn) {
            // Repeated calls while a login is pending launch nothing more; the flag is cleared in
            // onActivityResult.
            if (!mWaitingForLogin) {
                mWaitingForLogin = true;
                Intent i = new Intent(this, LoginActivity.class).putExtra(Intent.EXTRA_TEXT, "expired");
                startActivityForResult(i, REQUEST_LOGIN);
            }
        }

        return isLoggingIn;
    }

    /**
     * Builds a chooser limited to apps that handle mailto URIs, using one copy of the source
     * intent per such package. The first copy becomes the chooser's target and the rest go in as
     * initial intents. Example: with three mail apps, there is one target plus two initial
     * intents.
     */
    public void startEmailActivity(Intent source) {
        Stack<Intent> chooserIntents = new Stack<Intent>();

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", "info@mail.example", null));
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(emailIntent, 0);
        for (ResolveInfo info : resInfo) {
            Intent chooserIntent = new Intent(source);

            chooserIntent.setPackage(info.activityInfo.packageName);

            chooserIntents.add(chooserIntent);
        }

        Intent chooserIntent;
        if (!chooserIntents.isEmpty()) {
            chooserIntent = Intent.createChooser(chooserIntents.remove(0), getString(R.string.send_email_title));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, chooserIntents.toArray(new Parcelable[chooserIntents.size()]));
        }
        else
            chooserIntent = Intent.createChooser(source, getString(R.string.send_email_title));

        try {
            startActivity(chooserIntent);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(this, R.string.send_email_error_no_clients, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN) {
            // Any result other than OK with an EXTRA_RETURN_RESULT payload, such as the user
            // backing out, finishes this activity, since it needs a login.
            boolean finish = true;

            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(Intent.EXTRA_RETURN_RESULT)) {
                finish = false;

                ValidateResponse validate = data.getParcelableExtra(Intent.EXTRA_RETURN_RESULT);
                ValidateResponse.Validate content = validate.getContent();
                mAppHelper.setAccessToken(content.getAccessToken());
                mAppHelper.setVersions(content.getVersions());
                mAppHelper.setUserInfo(content.getUserInfo());

                // Set UID
                Tracker tracker = AnalyticsManager.getTracker();
                // Sets the user id on the tracker, so later analytics hits carry it.
                tracker.set("&uid", String.valueOf(content.getUserInfo().getUserId()));
            }

            if (finish)
                finish();
            else
                onLoginSuccess();

            // Cleared for either outcome, so a later requireLogin can launch the login screen
            // again.
            mWaitingForLogin = false;
        } else if (requestCode == GooglePlusAuth.GOOGLE_PLUS_REQUEST_CODE && this instanceof LoginActivity) {
            Fragment frag = ((LoginActivity)this).getFragment();
            if (frag != null) {
                frag.onActivityResult(requestCode, resultCode, data);
            }
        }

        // super is called for every request code, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (this instanceof AppHelper.OnAppHelperChangeListener) {
            // Debounce: a pending notification is removed before a new one is posted 100 ms later.
            // For example, five preference writes within 100 ms produce one onAppHelperChanged
            // call.
            mHandler.removeCallbacks(mAppHelperChange);
            mHandler.postDelayed(mAppHelperChange, 100);
        }
    }

    protected void onLoginSuccess() {
        SyncUtils.triggerRefresh(); // Re-sync
        // Null arguments still pass the instanceof check, so only listener activities get the
        // notification.
        onSharedPreferenceChanged(null, null); // Forces an app helper change notification
    }

    /**
     * Copies an intent's data URI under "_uri" and all of its extras into a Bundle, for use as
     * fragment arguments. A null intent gives an empty Bundle. fragmentArgumentsToIntent reverses
     * the mapping.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }

        final Uri data = intent.getData();
        if (data != null) {
            arguments.putParcelable("_uri", data);
        }

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            arguments.putAll(intent.getExtras());
        }

        return arguments;
    }

    public static Intent fragmentArgumentsToIntent(Bundle arguments) {
        Intent intent = new Intent();
        if (arguments == null) {
            return intent;
        }

        final Uri data = arguments.getParcelable("_uri");
        if (data != null) {
            intent.setData(data);
        }

        intent.putExtras(arguments);
        // "_uri" has already been moved into the intent's data, so it is removed from the extras.
        intent.removeExtra("_uri");
        return intent;
    }

    //region GCM
    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Both failure cases return false, so registerGCMClient skips registration.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                // Finishes the activity when the error cannot be resolved by the user.
                finish();
            }
            return false;
        }
        return true;
    }

    private void registerGCMClient() {
        if (checkPlayServices()) {
            String registrationId = mAppHelper.getRegistrationId();

            // Registers only when no id is stored, so later fresh creations skip the network call
            // once an id is saved.
            if (TextUtils.isEmpty(registrationId)) {
                final String senderId = getString(R.string.google_sender_id);
                mGcm = GoogleCloudMessaging.getInstance(this);

                mGCMRegisterTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // register blocks on the network, which is why it runs in
                            // doInBackground. On success, the id is stored in AppHelper and a sync
                            // is started.
                            mRegistrationId = mGcm.register(senderId);
                            Crashlytics.setString("RegistrationId", mRegistrationId);

                            mAppHelper.setRegistrationId(mRegistrationId);
                            SyncUtils.triggerRefresh(); // Sync after registration
                        } catch (IOException ex) {
                            // On failure the stored id stays empty, so the next fresh creation
                            // tries again.
                            Crashlytics.logException(ex);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Runs on the main thread after success or failure, so onDestroy does not
                        // cancel a task that has already finished.
                        mGCMRegisterTask = null;
                    }
                };
                mGCMRegisterTask.execute(null, null, null);
            }
        }
    }
    //endregion
}
