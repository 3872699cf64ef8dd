/*
 * Builds, posts and cancels system notifications described by a push message Bundle whose values
 * are read as strings. display and cancel derive the same numeric id from the "action" and "id"
 * values and use the "tag" value when present, so one message bundle cancels what it displayed.
 * display also optionally loads images, wires an Intent for tapping, and rebroadcasts that Intent
 * inside the app.
 */
package com.lornedor.lornedor.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;
import com.lornedor.lornedor.R;
import com.lornedor.lornedor.receivers.CancelNotificationReceiver;
import com.lornedor.lornedor.service.data.MediaData;

import java.io.IOException;

public final class NotificationUtils {
    public static final String ATTR_ID = "id";
    public static final String ATTR_TAG = "tag";
    public static final String ATTR_BODY = "body";
    public static final String ATTR_SOUND = "sound";
    public static final String ATTR_TITLE = "title";
    public static final String ATTR_ACTION = "action";
    public static final String ATTR_MEDIA = "media";
    public static final String ATTR_STORE_THUMB = "store_thumb";
    public static final String ATTR_MESSAGE_ID = "msg_id";
    public static final String SENDER_NOTIFICATION_WEBVIEW = "SENDER_NOTIFICATION_WEBVIEW";
    public static final String EXTRA_IS_FROM_PUSH = "EXTRA_IS_FROM_PUSH";

    public static final int ACTION_WEBVIEW = 1;
    public static final int ACTION_MESSAGE = 2;

    private static NotificationManager getManager(final Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The id is action + 100 × id, so "action" 2 with "id" 7 gives 702; missing keys count as 0,
     * and non-numeric text throws NumberFormatException.
     */
    private static int getNotificationId(final Bundle message) {
        //TODO verificar se vai ter retro compatibilidade
        return (Integer.parseInt(message.getString(ATTR_ACTION, "0"))) +
                (100 * Integer.parseInt(message.getString(ATTR_ID, "0")));
    }

    public static void cancel(final Context context, final Bundle message) {
        // A tagged notification can be cancelled only with the same tag and id, so the tag is
        // checked first.
        if (message.containsKey(ATTR_TAG)) {
            getManager(context).cancel(message.getString(ATTR_TAG), getNotificationId(message));
        } else {
            // Without a tag, an id of 0 or less clears every notification of this app.
            if (getNotificationId(message) > 0) {
                getManager(context).cancel(getNotificationId(message));
            } else {
                getManager(context).cancelAll();
            }
        }
    }

    public static void cancelAll(final Context context) {
        getManager(context).cancelAll();
    }

    public static void display(final Context context, final Bundle message, final Intent action) {
        // Computed once and reused as the notify id and as both PendingIntent request codes.
        int notificationId = getNotificationId(message);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setColor(context.getResources().getColor(R.color.primary_dark))
                .setSmallIcon(R.drawable.ic_lornedor_fff)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // Picasso's get() loads the image synchronously on the calling thread; a failed load just
        // leaves the large icon unset.
        if (message.containsKey(ATTR_STORE_THUMB) && !TextUtils.isEmpty(message.getString(ATTR_STORE_THUMB))) {
            Bitmap storeThumb = null;
            try {
                storeThumb = Picasso.with(context).load(message.getString(ATTR_STORE_THUMB)).get();
                if (storeThumb != null) {
                    builder.setLargeIcon(storeThumb);
                }
            } catch (IOException e) {}
        }

        if (message.containsKey(ATTR_MEDIA) && !TextUtils.isEmpty(message.getString(ATTR_MEDIA))) {
            try {
                // With media, the preview becomes a big-picture style and the body drops to the
                // plain content text, because a builder holds a single style.
                final MediaData mediaData = MediaData.getInstance(message.getString(ATTR_MEDIA));
                if (mediaData != null && !TextUtils.isEmpty(mediaData.getPreview())) {
                    Bitmap mediaThumb = Picasso.with(context).load(mediaData.getPreview()).get();
                    if (mediaThumb != null) {
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(mediaThumb));
                    }
                }
            } catch (IOException e) {}
            if (message.containsKey(ATTR_BODY) && !TextUtils.isEmpty(message.getString(ATTR_BODY))) {
                builder.setContentText(message.getString(ATTR_BODY));
            }
        } else if (message.containsKey(ATTR_BODY) && !TextUtils.isEmpty(message.getString(ATTR_BODY))) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message.getString(ATTR_BODY)));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVibrate(new long[0]);
        }

        // The app name stands in when the message has no title.
        if (message.containsKey(ATTR_TITLE)) {
            builder.setContentTitle(message.getString(ATTR_TITLE));
        } else {
            builder.setContentTitle(context.getString(R.string.app_name));
        }
        if (action != null) {
            // Using notificationId as the request code keeps each notification's PendingIntent
            // separate. FLAG_UPDATE_CURRENT gives an existing matching PendingIntent this
            // notification's extras.
            final PendingIntent contentIntent = PendingIntent.getActivity(
                    context,
                    notificationId,
                    action,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            // The dismiss and open buttons are added only when the Intent's action is empty or not
            // ACTION_VIEW.
            if (TextUtils.isEmpty(action.getAction()) || !action.getAction().equalsIgnoreCase(Intent.ACTION_VIEW)) {
                final Intent cancelIntent = new Intent(context, CancelNotificationReceiver.class);
                final Bundle extras = new Bundle();
                extras.putInt("notification_id", notificationId);
                cancelIntent.putExtras(extras);
                // The receiver gets the id under "notification_id"; FLAG_CANCEL_CURRENT drops an
                // older matching broadcast PendingIntent, so the new extras are used.
                final PendingIntent pendingCancelIntent = PendingIntent.getBroadcast(
                        context,
                        notificationId,
                        cancelIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                builder.addAction(R.drawable.ic_clear,
                        context.getResources().getString(R.string.notification_cancel),
                        pendingCancelIntent);
                builder.addAction(R.drawable.ic_launch,
                        context.getResources().getString(R.string.notification_view),
                        contentIntent);
            }
            // The caller's Intent object gets the action SENDER_NOTIFICATION_WEBVIEW and is sent
            // through LocalBroadcastManager, which reaches only receivers registered with it in
            // this process.
            action.setAction(SENDER_NOTIFICATION_WEBVIEW);
            LocalBroadcastManager.getInstance(context).sendBroadcast(action);
        }
        // Tag and id together identify the notification, so a repeat with both equal replaces the
        // earlier one.
        if (message.containsKey(ATTR_TAG)) {
            getManager(context).notify(message.getString(ATTR_TAG), notificationId, builder.build());
        } else {
            getManager(context).notify(notificationId, builder.build());
        }
    }
}
