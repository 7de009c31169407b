/*
 * Stand-in for com.iflytek.business.speech.PackageUtils (outside code not served here): holds the
 * application and user ids the speech service is told about.
 */
package com.iflytek.business.speech;

import android.content.Context;

public final class PackageUtils {
    private static PackageUtils instance;

    private String appid;
    private String usrid;

    private PackageUtils() {
    }

    public static synchronized PackageUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PackageUtils();
        }
        return instance;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setUsrid(String usrid) {
        this.usrid = usrid;
    }
}
