/*
 * Exercises push handling. A receive broadcast is expected to start GcmIntentService, and push and
 * handle build and run that service directly with Robolectric. Depending on "action", the service
 * posts a notification for the page, opens the web screen when MainActivity is on top, or requests
 * a sync. NotificationUtils display and cancel are checked through the shadow notification
 * manager, using ids of action plus 100 times id.
 */
package com.lornedor.lornedor;

import android.accounts.Account;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lornedor.lornedor.provider.LornedorContract;
import com.lornedor.lornedor.service.GcmIntentService;
import com.lornedor.lornedor.ui.MainActivity;
import com.lornedor.lornedor.ui.WebviewActivity;
import com.lornedor.lornedor.utils.NotificationUtils;
import com.lornedor.lornedor.utils.SyncUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: push messages. */
public class PushTest extends AppTestCase {

    private static Intent push(String action) {
        // Every push carries id 5, the same page URL and title; only the action differs between
        // tests.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("action", action)
                .putExtra("id", "5").putExtra("url", "/pages/store/1").putExtra("title", "Promoção");
    }

    private static void handle(Intent intent) {
        // Creates the service and delivers the intent as a single start command with start id 1.
        Robolectric.buildService(GcmIntentService.class, intent).create().startCommand(0, 1);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Job 9: action 1 notifies the page, whose cancel action removes it; action 2 requests a sync. */
    @Test
    public void pushNotifiesThePageAndSyncs() throws Exception {
        // The ordered broadcast and the looper idle let the receiver run; the service start is
        // only recorded, so it is run by hand through handle.
        app().sendOrderedBroadcast(push("1"), null);
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        handle(started);
        ShadowNotificationManager notifications = notifications();
        waitFor(() -> notifications.size() == 1);
        // 501 is action 1 plus 100 × id 5.
        Notification notification = notifications.getNotification(501);
        assertEquals("Promoção", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent page = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("/pages/store/1", page.getDataString());
        // The second action reuses the content intent that opens the page; the first is the cancel
        // action sent below.
        assertEquals(notification.contentIntent, notification.actions[1].actionIntent);
        notification.actions[0].actionIntent.send();
        // Sending the cancel action must remove the notification.
        waitFor(() -> notifications.size() == 0);

        handle(push("2"));
        // The sync request is counted for the account "dummyaccount" of SyncUtils.ACCOUNT_TYPE and
        // the provider's authority.
        Account account = new Account("dummyaccount", SyncUtils.ACCOUNT_TYPE);
        waitFor(() -> ShadowContentResolver.getStatus(account, LornedorContract.CONTENT_AUTHORITY, true)
                .syncRequests == 1);
    }

    /** Job 9: with the app showing, action 1 opens the web screen at once. */
    @Test
    public void pushOpensThePageWhenTheAppIsShowing() {
        // A running task with MainActivity on top makes the app count as showing, so action 1
        // opens the page instead of notifying.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), MainActivity.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        handle(push("1"));
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("/pages/store/1", page.getDataString());
        // In this case no notification is posted.
        assertEquals(0, notifications().size());
    }

    /** Notification ids are action + 100 × id; cancel by tag and id, or all when the id is 0. */
    @Test
    public void notificationIdsAndCancel() {
        // Ids by the rule: 1 + 100×5 = 501 tagged "t", 2 + 100×7 = 702 and 2 + 100×3 = 302, the
        // last two untagged.
        NotificationUtils.display(app(), message("1", "5", "t"), null);
        NotificationUtils.display(app(), message("2", "7", null), null);
        NotificationUtils.display(app(), message("2", "3", null), null);
        ShadowNotificationManager notifications = notifications();
        assertNotNull(notifications.getNotification("t", 501));
        assertNotNull(notifications.getNotification(702));

        NotificationUtils.cancel(app(), message("2", "7", null));
        assertNull(notifications.getNotification(702));
        NotificationUtils.cancel(app(), message("1", "5", "t"));
        assertNull(notifications.getNotification("t", 501));
        // Only 302 is left after the two cancels.
        assertEquals(1, notifications.size());
        // A Bundle with no id cancels everything, removing 302 as well.
        NotificationUtils.cancel(app(), new Bundle());
        assertEquals(0, notifications.size());
    }

    private static Bundle message(String action, String id, String tag) {
        Bundle message = new Bundle();
        message.putString("action", action);
        message.putString("id", id);
        // The tag is put only when given, so untagged messages carry no "tag" key at all.
        if (tag != null) {
            message.putString("tag", tag);
        }
        return message;
    }
}
