/*
 * Stand-in for the Facebook sign-in SDK's graph requests: "me" answers the token's profile with the
 * requested fields (default "id,name"); other paths only answer that they ran.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mToken;
    private final String mPath;
    private final Callback mCallback;
    private final GraphJSONObjectCallback mMeCallback;
    private String mFields = "id,name";
    private HttpMethod mMethod = HttpMethod.GET;

    private GraphRequest(AccessToken token, String path, Callback callback, GraphJSONObjectCallback meCallback) {
        mToken = token;
        mPath = path;
        mCallback = callback;
        mMeCallback = meCallback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "me", null, callback);
    }

    public static GraphRequest newGraphPathRequest(AccessToken token, String path, Callback callback) {
        return new GraphRequest(token, path, callback, null);
    }

    public void setParameters(Bundle parameters) {
        mFields = parameters.getString("fields", mFields);
    }

    public void setHttpMethod(HttpMethod method) {
        mMethod = method;
    }

    /**
     * No network call is made. The callback is posted to the main looper, and any non-me path gets
     * an empty response whatever its method.
     */
    public void executeAsync() {
        Log.i("GraphRequest", mMethod + " " + mPath);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mCallback != null) {
                mCallback.onCompleted(new GraphResponse());
                return;
            }
            JSONObject me = new JSONObject();
            try {
                for (String field : mFields.split(",")) {
                    // Modifiers such as ".type(large)" are cut off, so they change nothing, and a
                    // picture comes back as data.url holding the profile's value.
                    String key = field.replaceAll("[.(].*", "");
                    String value = mToken.mProfile.getString(key);
                    if (value != null) {
                        me.put(key, key.equals("picture")
                                ? new JSONObject().put("data", new JSONObject().put("url", value)) : value);
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            mMeCallback.onCompleted(me, new GraphResponse());
        });
    }
}
