package com.huawei.hiime.mvvm.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * Device and package facts sent with the server requests.
 */
public class SysUtils {
    private SysUtils() {
    }

    /**
     * The device id the servers know this device by; apps cannot read the IMEI itself, so this is
     * the device's Android id.
     */
    public static String getImei(Context context) {
        // Settings.Secure.getString gives null when the setting is absent. The value also changes
        // after a factory reset.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The version code of this app, or 0 when the package cannot be looked up.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
