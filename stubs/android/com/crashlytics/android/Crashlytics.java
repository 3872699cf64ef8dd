/* Stand-in for the crash reporting SDK: writes what it is given to the Android log. */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    /**
     * This only writes to the Android log; the real SDK attaches keys to its crash reports.
     */
    public static void setString(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }

    public static void setInt(String key, int value) {
        setString(key, String.valueOf(value));
    }

    public static void setUserIdentifier(String identifier) {
        setString("user id", identifier);
    }

    public static void setUserEmail(String email) {
        setString("user email", email);
    }

    public static void setUserName(String name) {
        setString("user name", name);
    }
}
