package com.lornedor.lornedor.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.lornedor.lornedor.model.AppHelper;
import com.lornedor.lornedor.service.RouterService;
import com.lornedor.lornedor.service.LornedorService;
import com.lornedor.lornedor.service.data.FailResponse;
import com.lornedor.lornedor.service.data.RegStatusResponse;
import com.lornedor.lornedor.sync.data.MessageSyncHelper;
import com.lornedor.lornedor.utils.ErrorUtils;

import java.util.Date;

import retrofit.RetrofitError;

/**
 * Runs the periodic sync only when an access token is stored. Every failure is caught and logged
 * here and never rethrown, and syncResult is left untouched.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = "SyncAdapter";

    private static final int ERROR_SESSION_EXPIRED = 8;

    private AppHelper mAppHelper;
    private LornedorService mService;
    private RouterService mRouterService;
    private ContentResolver mContentResolver;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        // Both constructors build the same helpers, so each one must call initForContext.
        initForContext(context);
    }

    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        initForContext(context);
    }

    /**
     * This helper method create the context-dependent objects needed to the
     * {@link com.lornedor.lornedor.sync.SyncAdapter} such as the {@link com.lornedor.lornedor.service.LornedorService}
     * and the {@link com.lornedor.lornedor.service.RouterService}.
     * @param context the context used to create those objects.
     */
    private void initForContext(Context context) {
        mContentResolver = context.getContentResolver();
        mAppHelper = new AppHelper(context);
        mService = mAppHelper.createService();
        mRouterService = new RouterService(mService);
    }

    public LornedorService getService() {
        return mService;
    }

    public AppHelper getAppHelper() {
        return mAppHelper;
    }

    public ContentResolver getContentResolver() {
        return mContentResolver;
    }

    @Override
    public void onSyncCanceled() {
        super.onSyncCanceled();
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Log.d(TAG, "onPerformSync " + new Date());
        // With no access token the sync is skipped without any log entry.
        if (!TextUtils.isEmpty(mAppHelper.getAccessToken())) {
            RetrofitError retrofitError = null;
            FailResponse failResponse = null;
            try {
                sync();
            } catch (RetrofitError e) {
                // Network errors go to Crashlytics only; retrofitError stays null, so ErrorUtils
                // is not called for them.
                if (e.getKind() == RetrofitError.Kind.NETWORK) {
                    Crashlytics.log("connection error");
                } else if (e.getKind() == RetrofitError.Kind.HTTP && e.getResponse().getStatus() == 400) {
                    try {
                        failResponse = (FailResponse) e.getBodyAs(FailResponse.class);
                        // An empty body gives no FailResponse, and so no known error id.
                        switch (failResponse != null ? failResponse.getErrorId() : 0) {
                            case ERROR_SESSION_EXPIRED:
                                Crashlytics.log("session expired");
                                mAppHelper.setExpired();
                                return;
                        }
                    } catch (RuntimeException exception) {
                        // If the body cannot be read as a FailResponse, the error is still kept and
                        // logged below.
                        Crashlytics.setString("Illegal State", exception.getMessage());
                    }
                    retrofitError = e;
                } else {
                    retrofitError = e;
                }
            } catch (Throwable throwable) {
                Crashlytics.logException(throwable);
            }

            if (retrofitError != null) {
                ErrorUtils.logRetrofitError(retrofitError, failResponse);
            }
        }
    }

    /**
     * Order: hotspot liberation (a failure is only logged), server status, messages, device
     * token. The registration id is flagged as synced only after saveDeviceToken returns; if that
     * call throws, the flag stays false and the next sync retries it.
     */
    private void sync() {
        try {
            mRouterService.checkLiberation();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        // Get the versions in the server and call to synch.
        RegStatusResponse regStatusResponse = mService.status("");
        if (regStatusResponse == null) {
            throw new NullPointerException("onPerformSync received null status response");
        }
        RegStatusResponse.Versions versions = regStatusResponse.getContent().getVersions();

        // Synchronize the messages, passing the server's messages time version.
        new MessageSyncHelper(this).sync(versions.getMessages());

        // in order to make sure that the user has gcm registerId set in the server.
        if (!mAppHelper.isRegistrationIdSync()) {
            String registrationId = mAppHelper.getRegistrationId();
            mService.saveDeviceToken(registrationId);
            mAppHelper.setRegistrationId(registrationId, true);
        }
    }
}
