/* Stand-in for the analytics SDK's tracker: writes each hit with the tracker's fields to the Android log. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> mFields = new HashMap<>();

    Tracker(String trackingId) {
        mFields.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        mFields.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> fields = new HashMap<>(mFields);
        fields.putAll(hit);
        Log.i("Analytics", fields.toString());
    }
}
