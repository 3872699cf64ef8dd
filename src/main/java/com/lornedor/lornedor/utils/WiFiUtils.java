package com.lornedor.lornedor.utils;

import android.content.Context;

import com.lornedor.lornedor.model.AppHelper;

public class WiFiUtils {

    /**
     * True when the active network is connected, whatever its type: AppHelper.isConnected().
     */
    public static boolean isNetworkAvailable(Context context) {
        return new AppHelper(context).isConnected();
    }
}
