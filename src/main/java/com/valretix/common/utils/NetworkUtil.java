/*
 * Reports the device's current connection from the active network that ConnectivityManager gives:
 * none, Wi-Fi, or any other connected type as mobile. isConnected only checks that getNetworkType
 * found something other than none.
 */
package com.valretix.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's active network.
 */
public class NetworkUtil {

    public enum NetworkType {
        NETWORK_WIFI, NETWORK_MOBILE, NETWORK_NONE
    }

    public static boolean isConnected(Context context) {
        return getNetworkType(context) != NetworkType.NETWORK_NONE;
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both fall through to NETWORK_NONE below.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NONE;
        }
        // Any connected type other than Wi-Fi counts as mobile, not only cellular.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.NETWORK_WIFI : NetworkType.NETWORK_MOBILE;
    }
}
