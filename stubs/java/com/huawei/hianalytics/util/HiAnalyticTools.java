package com.huawei.hianalytics.util;

import android.content.Context;

/**
 * Stand-in for com.huawei.hianalytics.util.HiAnalyticTools (analytics SDK tools, outside code not served here):
 * the one call the app makes, which sets the SDK's log level; nothing is logged here.
 */
public final class HiAnalyticTools {
    private HiAnalyticTools() {
    }

    public static void a(Context context, int logLevel) {
    }
}
