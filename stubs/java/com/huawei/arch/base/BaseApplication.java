// Stand-in for com.huawei.arch.base.BaseApplication (outside code not served here): the
// Application base class that keeps the application context for code with no context at hand.
package com.huawei.arch.base;

import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {
    private static Context context;

    /**
     * The application context, set when the application is created; null before that.
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
