/*
 * Runs the app's sync adapter against the server on port 8089, either through its binder as the
 * platform does or by calling onPerformSync directly. Each test then checks the stored rows, the
 * posted notifications, the device token on the server and the session flags in AppHelper. Tests
 * that stop the shared server restart it on the same port in a finally block, so a failing sync
 * still leaves a running server for the tests after it.
 */
package com.lornedor.lornedor;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import com.lornedor.lornedor.model.AppHelper;
import com.lornedor.lornedor.provider.LornedorContract;
import com.lornedor.lornedor.sync.SyncAdapter;
import com.lornedor.lornedor.sync.SyncService;
import com.lornedor.lornedor.ui.MessageListActivity;
import com.lornedor.lornedor.utils.SyncUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: message sync. */
public class SyncTest extends AppTestCase {

    /** Runs a sync through the adapter's binder, as the system does, and waits until it finishes. */
    static void sync(IBinder binder) throws Exception {
        // startSync returns before the sync ends, so the latch, released by onFinished, is what
        // marks completion.
        CountDownLatch done = new CountDownLatch(1);
        // The binder call appears to come from the system uid, as a platform-started sync would.
        // The uid is reset right after, so later calls keep the default.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                done.countDown();
            }
        }, LornedorContract.CONTENT_AUTHORITY, new Account("dummyaccount", SyncUtils.ACCOUNT_TYPE), new Bundle());
        ShadowBinder.reset();
        waitFor(() -> done.getCount() == 0);
    }

    /**
     * A null selection counts every row. try-with-resources closes the cursor once the count is
     * read.
     */
    static int count(Uri uri, String selection) {
        try (Cursor c = app().getContentResolver().query(uri, null, selection, null, null)) {
            return c.getCount();
        }
    }

    /** Job 7: the sync service stores and notifies the new messages and sends the device token once. */
    @Test
    public void syncStoresMessagesNotifiesAndSendsTheDeviceTokenOnce() throws Exception {
        String phone = signIn().phone;
        AppHelper helper = new AppHelper(app());
        // The registration id and the messages version are preset, so the sync both fetches
        // messages from version "100" and sends "reg-7" as the device token.
        helper.setRegistrationId("reg-7");
        helper.setVersion(AppHelper.PREF_VERSION_MESSAGES, "100");
        // Binding with the SyncAdapter action returns the adapter's binder, just as the sync
        // manager would obtain it.
        IBinder binder = Robolectric.buildService(SyncService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter"));
        sync(binder);

        assertEquals(2, count(LornedorContract.Stores.CONTENT_URI, null));
        assertEquals(2, count(LornedorContract.Messages.CONTENT_URI, null));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        assertEquals(2, notifications.size());
        // The second store's notification title is its store name, and its content intent opens
        // MessageListActivity at message "3".
        Notification paulista = notifications.getNotification(202);
        assertEquals("Loja Paulista", paulista.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(paulista.contentIntent).getSavedIntent();
        assertEquals(MessageListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("3", open.getStringExtra("msg_id"));
        assertEquals("reg-7", server.user(phone).deviceToken);
        assertTrue(helper.isRegistrationIdSync());

        // The server's token is cleared and the notifications cancelled. After the second sync, a
        // null token shows it was not sent again, and a count of 0 shows no notification was
        // posted again.
        server.user(phone).deviceToken = null;
        manager.cancelAll();
        sync(binder);
        assertNull(server.user(phone).deviceToken);
        assertEquals(0, notifications.size());
    }

    /** Job 7: only an expired session marks the token; no token, no request. */
    @Test
    public void onlyAnExpiredSessionMarksTheToken() throws Exception {
        AppHelper helper = new AppHelper(app());
        // A bare adapter with no signed-in user has no token and makes no request, so nothing can
        // mark the session expired.
        IBinder binder = new SyncAdapter(app(), true).getSyncAdapterBinder();
        sync(binder);
        assertFalse(helper.isExpired());

        signIn();
        String token = helper.getAccessToken();
        // Forces a messages request, so the check below shows that a successful answer leaves the
        // access token unchanged.
        helper.setVersion(AppHelper.PREF_VERSION_MESSAGES, "x");
        sync(binder);
        assertEquals(token, helper.getAccessToken());
        // With the server down, the request fails without an HTTP answer. The token must survive
        // that too, so only a refused session counts as expiry.
        server.stop();
        try {
            sync(binder);
        } finally {
            server = StandInServer.start(8089);
        }
        assertEquals(token, helper.getAccessToken());

        // A token the server does not know is refused, and only this case sets isExpired.
        helper.setAccessToken("unknown");
        sync(binder);
        assertTrue(helper.isExpired());
    }

    /** Job 7: a 400 whose body is empty or holds no error is logged, not thrown. */
    @Test
    public void aFailureWithoutAnErrorBodyIsOnlyLogged() throws Exception {
        signIn();
        server.stop();
        try {
            for (String body : new String[] {"", "[1]"}) {
                // This server binds the port the app calls, which is free because the shared
                // server was stopped above.
                HttpServer failing = HttpServer.create(new InetSocketAddress(8089), 0);
                failing.createContext("/", exchange -> {
                    // A length of -1 sends the 400 with no body. Otherwise the string length
                    // equals its byte count, as both bodies are ASCII.
                    exchange.sendResponseHeaders(400, body.isEmpty() ? -1 : body.length());
                    exchange.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
                    exchange.close();
                });
                failing.start();
                try {
                    // onPerformSync is called directly, with a null provider client, so any
                    // exception it throws would fail the test here.
                    new SyncAdapter(app(), true).onPerformSync(new Account("dummyaccount", SyncUtils.ACCOUNT_TYPE),
                            new Bundle(), LornedorContract.CONTENT_AUTHORITY, null, new SyncResult());
                } finally {
                    failing.stop(0);
                }
            }
        } finally {
            server = StandInServer.start(8089);
        }
        assertFalse(new AppHelper(app()).isExpired());
    }
}
