package com.huawei.hiime.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.hiime.ChocolateApp;

/**
 * network utility
 */
public final class NetWorkUtil {

    /**
     * check whether network is available
     *
     * @return true if network is available ; false otherwise
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ChocolateApp.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service counts as offline.
        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, for example in airplane mode, returns false.
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

    /**
     * check whether wifi network is connected
     *
     * @return true if wifi network is connected ; false otherwise
     */
    public static boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ChocolateApp.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only the active network is checked, so a Wi-Fi link that is not the active network
        // reports false.
        return activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI
                && activeNetworkInfo.isAvailable();
    }

}
