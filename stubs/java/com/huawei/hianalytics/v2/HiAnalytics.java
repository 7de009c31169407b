package com.huawei.hianalytics.v2;

import java.util.LinkedHashMap;

/**
 * Stand-in for com.huawei.hianalytics.v2.HiAnalytics (analytics SDK, outside code not served here): the calls
 * the app makes, each accepted and dropped, since no analytics are collected on this machine.
 */
public final class HiAnalytics {
    private HiAnalytics() {
    }

    /**
     * Flushes the collected events.
     */
    public static void a() {
    }

    /**
     * Records an event with its values.
     */
    public static void a(String eventId, LinkedHashMap<String, String> values) {
    }

    /**
     * Marks the end of a page.
     */
    public static void b(String pageName, LinkedHashMap<String, String> values) {
    }

    /**
     * Marks the start of a page.
     */
    public static void c(String pageName, LinkedHashMap<String, String> values) {
    }
}
