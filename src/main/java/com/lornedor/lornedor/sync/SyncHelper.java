/*
 * Gives sync helpers shared access to the objects a SyncAdapter sets up: the constructor copies
 * the adapter's content resolver, AppHelper, LornedorService and context, and each subclass reads
 * them through the getters while implementing sync with the server's version string for its kind
 * of data.
 */
package com.lornedor.lornedor.sync;

import android.content.ContentResolver;
import android.content.Context;

import com.lornedor.lornedor.model.AppHelper;
import com.lornedor.lornedor.service.LornedorService;

public abstract class SyncHelper {
    private ContentResolver mContentResolver;
    private AppHelper mAppHelper;
    private LornedorService mService;
    private Context mContext;
    private SyncAdapter mSyncAdapter;

    /**
     * Reads the adapter's getters only once, so the adapter must already have run initForContext,
     * which both of its constructors do before a helper can be built.
     */
    public SyncHelper(SyncAdapter syncAdapter) {
        this.mContentResolver = syncAdapter.getContentResolver();
        this.mAppHelper = syncAdapter.getAppHelper();
        this.mService = syncAdapter.getService();
        this.mContext = syncAdapter.getContext();
        this.mSyncAdapter = syncAdapter;
    }

    public ContentResolver getContentResolver() {
        return mContentResolver;
    }

    public AppHelper getAppHelper() {
        return mAppHelper;
    }

    public LornedorService getService() {
        return mService;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Synchronize with the server.
     */
    public abstract void sync(String remoteTimeversion);
}
