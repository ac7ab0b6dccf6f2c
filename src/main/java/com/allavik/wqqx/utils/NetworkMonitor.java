/*
 * Asks the system connectivity service about the active network on every call, so no answer is
 * cached; getInstance builds a new monitor each time and no instance is shared.
 */
package com.allavik.wqqx.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is online, and whether over wifi.
 */
public class NetworkMonitor {

    private final ConnectivityManager mManager;

    private NetworkMonitor(Context context) {
        mManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkMonitor getInstance(Context context) {
        return new NetworkMonitor(context);
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = mManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }

    public boolean isWifi() {
        NetworkInfo info = mManager.getActiveNetworkInfo();
        // Only Wi-Fi counts; a mobile or any other connection gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
