/*
 * Handles Google Cloud Messaging intents on the IntentService worker thread. Messages with an
 * action extra are sorted by GCM message type, and plain messages are dispatched by their numeric
 * action. A webview action either opens a valid URL through a notification or routes to
 * WebviewActivity. That activity is started at once when the app is in front, or reached through a
 * notification otherwise. A message action triggers a sync refresh, and the wake lock taken by
 * GcmReceiver is released once handling finishes.
 */
package com.lornedor.lornedor.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lornedor.lornedor.receivers.GcmReceiver;
import com.lornedor.lornedor.ui.WebviewActivity;
import com.lornedor.lornedor.utils.NotificationUtils;
import com.lornedor.lornedor.utils.SyncUtils;

import java.util.List;

public class GcmIntentService extends IntentService {
    private final static String TAG = GcmIntentService.class.getSimpleName();

    /**
     * Bundle key that holds the target address for webview pushes.
     */
    private final static String URL = "url";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Intents with no extras, or without the action key, are ignored, but they still reach the
        // wake-lock release below.
        if (!extras.isEmpty() && extras.containsKey(NotificationUtils.ATTR_ACTION)) { // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.i(TAG, "Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.i(TAG, "Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                handleNotification(extras);
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmReceiver.completeWakefulIntent(intent);
    }

    private void handleNotification(Bundle bundle) {
        // Actions other than the two cases below fall through the switch and do nothing.
        int action = Integer.parseInt(bundle.getString(NotificationUtils.ATTR_ACTION));
        switch (action) {
            case NotificationUtils.ACTION_WEBVIEW: // show url
                // A missing or empty url becomes "", which fails isValidUrl and so takes the
                // in-app branch.
                String url = TextUtils.isEmpty(bundle.getString(URL)) ? "" : bundle.getString(URL);
                Intent actionIntent;
                Uri uri = Uri.parse(url);
                if (URLUtil.isValidUrl(url)) {
                    actionIntent = new Intent(Intent.ACTION_VIEW).setData(uri);
                } else {
                    // Marks the extras so WebviewActivity can tell it was opened from a push.
                    bundle.putBoolean(NotificationUtils.EXTRA_IS_FROM_PUSH, true);
                    // In the foreground the activity starts at once with no notification, and the
                    // return skips display. NEW_TASK is required because a service has no activity
                    // task of its own.
                    if (isAppShowing()) {
                        actionIntent = new Intent(this, WebviewActivity.class)
                                .setData(uri)
                                .putExtras(bundle)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(actionIntent);
                        return;
                    } else {
                        // In the background the intent only goes into the notification. SINGLE_TOP
                        // with CLEAR_TOP reuses an existing WebviewActivity instead of stacking a
                        // new one.
                        actionIntent = new Intent(this, WebviewActivity.class)
                                .setData(uri)
                                .putExtras(bundle)
                                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                }
                NotificationUtils.display(this, bundle, actionIntent);
                break;
            case NotificationUtils.ACTION_MESSAGE: // refresh messages
                SyncUtils.triggerRefresh();
                break;
        }
    }

    /**
     * Compares the package of the top activity in the most recent task with this app's package.
     * The catch turns an empty task list or a missing top activity into false.
     */
    public boolean isAppShowing() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);

        try {
            ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
            return componentInfo.getPackageName().equalsIgnoreCase(getPackageName());
        } catch (Exception e) { // no running task or no top activity available
            return false;
        }
    }
}
