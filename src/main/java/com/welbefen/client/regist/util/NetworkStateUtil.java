/*
 * Reads the active network on every call; nothing is cached, so each broadcast sees the current
 * state.
 */
package com.welbefen.client.regist.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The connection the device has now: 0 Wi-Fi, 1 mobile data, -1 none.
 */
public class NetworkStateUtil {

    public static int getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Every connected type other than Wi-Fi, such as Ethernet, reports 1.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 0 : 1;
    }
}
