package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for com.umeng.analytics.MobclickAgent (analytics SDK, outside code not served here): the calls the
 * app makes, each accepted and dropped, since no analytics are collected on this machine.
 */
public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }
}
