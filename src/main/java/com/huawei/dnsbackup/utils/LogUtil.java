package com.huawei.dnsbackup.utils;

import android.util.Log;

/**
 * 日志工具，所有日志都以 "DNSBackup" 为标签输出，原标签写在消息前面
 *
 */
public final class LogUtil {
    private static final String LOG_TAG = "DNSBackup";

    private LogUtil() {
    }

    /**
     * log and i, like e and error, do the same thing; all go under one tag, so one filter shows
     * every line of this module.
     */
    public static void log(String tag, String message) {
        Log.i(LOG_TAG, tag + ": " + message);
    }

    public static void i(String tag, String message) {
        Log.i(LOG_TAG, tag + ": " + message);
    }

    public static void debug(String tag, String message) {
        Log.d(LOG_TAG, tag + ": " + message);
    }

    public static void e(String tag, String message) {
        Log.e(LOG_TAG, tag + ": " + message);
    }

    public static void error(String tag, String message) {
        Log.e(LOG_TAG, tag + ": " + message);
    }
}
