/*
 * Reacts to connectivity broadcasts by asking AppHelper whether the stored hotspot info changed.
 * Only when it did, and only while Wi-Fi is available and connected, does it request a sync
 * refresh.
 */
package com.lornedor.lornedor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lornedor.lornedor.model.AppHelper;
import com.lornedor.lornedor.utils.SyncUtils;

public class ConnectionReceiver extends BroadcastReceiver {
    public ConnectionReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean hasChanged = new AppHelper(context).updateHotspotInfo();
        if (hasChanged) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // A null NetworkInfo means the device reports no Wi-Fi network type, so the refresh is
            // skipped.
            if (wifiNetworkInfo != null && wifiNetworkInfo.isAvailable() && wifiNetworkInfo.isConnected()) {
                SyncUtils.triggerRefresh();
            }
        }
    }
}
