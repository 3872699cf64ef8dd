/*
 * Dismisses a posted notification on broadcast, taking its id from the "notification_id" extra.
 */
package com.lornedor.lornedor.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CancelNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Without the extra the id falls back to 1, so a bare broadcast cancels notification 1.
        int id = intent.getIntExtra("notification_id", 1);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }
}
