/*
 * Logs the latest Wi-Fi scan results at info level when the broadcast arrives. It reads them from
 * WifiManager and does nothing else with them.
 */
package com.lornedor.lornedor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

public class ScanReceiver extends BroadcastReceiver {

    private static final String TAG = ScanReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        List<ScanResult> scanResults = wifiManager.getScanResults();

        // String.valueOf prints "null" rather than throwing if the list is null.
        Log.i(TAG, String.valueOf(scanResults));
    }
}
