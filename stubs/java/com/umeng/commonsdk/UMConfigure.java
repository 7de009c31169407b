package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for com.umeng.commonsdk.UMConfigure (analytics SDK set-up, outside code not served here): the
 * initialisation the app calls; nothing is set up since no analytics are collected on this machine.
 */
public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
