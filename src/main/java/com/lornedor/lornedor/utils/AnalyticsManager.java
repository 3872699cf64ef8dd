package com.lornedor.lornedor.utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the app's one analytics tracker, created on the first initializeAnalyticsTracker call.
 */
public class AnalyticsManager {
    private static final String TRACKING_ID = "UA-00000000-1";

    private static Tracker sTracker;

    public static synchronized void initializeAnalyticsTracker(Context context) {
        if (sTracker == null) {
            sTracker = GoogleAnalytics.getInstance(context).newTracker(TRACKING_ID);
        }
    }

    public static void sendScreenView(String label) {
        sTracker.setScreenName(label);
        sTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static Tracker getTracker() {
        return sTracker;
    }
}
