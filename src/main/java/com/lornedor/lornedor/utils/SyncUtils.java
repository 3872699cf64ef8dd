package com.lornedor.lornedor.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lornedor.lornedor.provider.LornedorContract;

/**
 * Static helper methods for working with the Android framework for the purpose
 * of triggering a sync.
 */
public final class SyncUtils {
    public static final String ACCOUNT_TYPE = "lornedor.com";
    /**
     * Sync interval constants
     */
    private static final long SYNC_FREQUENCY = 3600L;  // 1 hour (in seconds)
    /**
     * Account
     */
    private static final String ACCOUNT = "dummyaccount";
    /**
     * Preference key marking that the initial sync setup is complete
     */
    private static final String PREF_SETUP_COMPLETE = "setup_complete";

    private SyncUtils() {}

    /**
     * Create an entry for this application in the system account list, if it
     * isn't already there.
     *
     * @param context Context
     */
    public static void createSyncAccount(Context context) {
        boolean newAccount = false;
        boolean setupComplete;

        final SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);

        // Load shared preference, checking whether setup is complete.

        setupComplete = sp.getBoolean(PREF_SETUP_COMPLETE, false);

        // Create a new account for the sync adapter
        final Account account = new Account(ACCOUNT, ACCOUNT_TYPE);
        final AccountManager accountManager = (AccountManager) context.
                getSystemService(Context.ACCOUNT_SERVICE);

        // Returns false if the account already exists, so sync settings and the periodic sync are
        // registered only when the account is first created.
        if (accountManager.addAccountExplicitly(account, null, null)) {
            /*
             * If you don't set android:syncable="true" in in your <provider> element in the manifest,
             * then call context.setIsSyncable(account, AUTHORITY, 1) here.
             */
            ContentResolver.setSyncAutomatically(account,
                    LornedorContract.CONTENT_AUTHORITY, true);

            /*
             * Schedule a periodic sync
             */
            ContentResolver.addPeriodicSync(account,
                    LornedorContract.CONTENT_AUTHORITY, new Bundle(), SYNC_FREQUENCY);

            newAccount = true;
        }

        // Without the following line, you won't automatically get
        // an immediate sync the first time you run the app.

        if (newAccount || !setupComplete) {
            // Also runs when the flag is missing, such as after preferences were cleared while the
            // account remained. Setting the flag afterwards stops later launches from requesting
            // it again.
            SyncUtils.triggerRefresh();
            sp.edit().putBoolean(PREF_SETUP_COMPLETE, true).apply();
        }
    }

    /**
     * Manual force Android to perform a sync with our SyncAdapter.
     */
    public static void triggerRefresh() {
        final Bundle b = new Bundle();
        // Disable sync backoff and ignore sync preferences. In other words...perform sync NOW!
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        final Account account = new Account(ACCOUNT, ACCOUNT_TYPE);

        // The authority must match the one used when registering the sync in createSyncAccount.
        ContentResolver.requestSync(
                account,            // Sync account
                LornedorContract.CONTENT_AUTHORITY,  // contentProvider authority,
                b);                 // Extras
    }
}
