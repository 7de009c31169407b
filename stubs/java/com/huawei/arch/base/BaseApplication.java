/*
 * Stand-in for com.huawei.arch.base.BaseApplication (outside code not served here): the base
 * Application that keeps the process's application context for static look-ups.
 */
package com.huawei.arch.base;

import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
