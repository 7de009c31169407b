package com.huawei.hianalytics.v2;

import android.content.Context;

/**
 * Stand-in for com.huawei.hianalytics.v2.HiAnalyticsConf (analytics SDK configuration, outside code not served
 * here): the builder calls the app makes; nothing is configured since no analytics are collected here.
 */
public final class HiAnalyticsConf {
    private HiAnalyticsConf() {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder a(boolean enabled) {
            return this;
        }

        public Builder c(boolean enabled) {
            return this;
        }

        /**
         * Sets the collector address of one report type.
         */
        public Builder a(int type, String collectorUrl) {
            return this;
        }

        /**
         * Applies the configuration.
         */
        public void a() {
        }
    }
}
