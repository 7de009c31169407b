/*
 * Holds process-wide client state: initialize stores the application context and creates the
 * OkHttp3 stack, and the static getters return them. Until initialize succeeds, getHttpStack
 * returns null, which makes requests return null, and getAppPackageName returns an empty string.
 */
package com.huawei.hiaction.httpclient.http;

import android.content.Context;
import android.util.Log;

public class Http {
    public static final String DEBUG_TAG = "5s28v6";
    public static final String TAG = "Http";
    private static Context sApplicationContext = null;
    private static IHttpStack sHttpStack = null;
    private static boolean sLbHttpInitialized;

    public static void initialize(Context context) {
        // Later calls and calls with a null context are ignored, so the first non-null context
        // wins.
        if (sLbHttpInitialized || context == null) {
            return;
        }
        sApplicationContext = context.getApplicationContext();
        sHttpStack = new OkHttp3Stack();
        sLbHttpInitialized = true;
    }

    public static boolean isInitialized() {
        return sLbHttpInitialized;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static IHttpStack getHttpStack() {
        return sHttpStack;
    }

    public static String getAppPackageName() {
        if (!isInitialized()) {
            Log.w("Http", "You should init LbHttp first!");
            return "";
        }
        return sApplicationContext.getPackageName();
    }
}
