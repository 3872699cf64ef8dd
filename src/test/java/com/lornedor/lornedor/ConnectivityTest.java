/*
 * Fakes the Wi-Fi connection and network state under Robolectric, sends CONNECTIVITY_ACTION and
 * drains the main looper so the app's receivers run before the assertions. The test then reads the
 * hotspot string stored by AppHelper and the ShadowContentResolver sync-request count for the
 * app's account, to show which changes trigger a sync. A second test supplies one scan result and
 * checks that the scan receiver logs it.
 */
package com.lornedor.lornedor;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lornedor.lornedor.model.AppHelper;
import com.lornedor.lornedor.provider.LornedorContract;
import com.lornedor.lornedor.receivers.ScanReceiver;
import com.lornedor.lornedor.utils.SyncUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: connectivity. */
public class ConnectivityTest extends AppTestCase {

    /** Puts the device on the given Wi-Fi, connected or not, and broadcasts the change. */
    private static void connect(String ssid, boolean connected) throws Exception {
        // Each call builds a new WifiInfo, so the SSID and address from an earlier call don't
        // carry over.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.0.10"));
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo.DetailedState state = connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED;
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The last argument is isConnected and the one before it isAvailable. Passing connected
        // here makes the flag agree with the detailed state chosen above.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, connected));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcast receivers run on the main looper, so idling it makes their effects visible
        // when connect returns.
        shadowOf(getMainLooper()).idle();
    }

    private static int syncRequests() {
        // Sync status is looked up by account equality, so the name and type must match the
        // account the app syncs with. The true flag creates an empty status if none exists yet.
        return ShadowContentResolver.getStatus(new Account("dummyaccount", SyncUtils.ACCOUNT_TYPE),
                LornedorContract.CONTENT_AUTHORITY, true).syncRequests;
    }

    /** Job 18: a connected Wi-Fi is stored as the hotspot and syncs; no sync when unchanged or not connected. */
    @Test
    public void connectedWifiStoresTheHotspotAndSyncs() throws Exception {
        connect("Loja Centro", true);
        assertTrue(new AppHelper(app()).getHotspotInfo().startsWith("\"Loja Centro\"|192.168.0.10|"));
        // The first connected network is a change, so exactly one sync is requested.
        assertEquals(1, syncRequests());

        // The same SSID again leaves the stored hotspot unchanged, so the count stays at 1.
        connect("Loja Centro", true);
        assertEquals(1, syncRequests());
        // A disconnected network still overwrites the stored hotspot but requests no sync.
        connect("Loja Paulista", false);
        assertTrue(new AppHelper(app()).getHotspotInfo().startsWith("\"Loja Paulista\"|"));
        assertEquals(1, syncRequests());
    }

    /** Job 18: the scan receiver logs the Wi-Fi scan results. */
    @Test
    public void scanResultsAreLogged() {
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("Loja Centro", "00:11:22:33:44:55", "", -50, 2412)));
        app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(getMainLooper()).idle();
        // The receiver logs under its class name as tag. Only the first entry is checked, and only
        // for the BSSID.
        assertTrue(ShadowLog.getLogsForTag(ScanReceiver.class.getName()).get(0).msg.contains("00:11:22:33:44:55"));
    }
}
