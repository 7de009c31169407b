/*
 * Sends messages to Android Log under a tag built as tag_methodName, so tag A and method b log as
 * A_b; isLoggable is always true.
 */
package com.galvovex.colorfont.tencent;

import android.util.Log;

public class QLog {
    public static boolean isLoggable() {
        return true;
    }

    public static void info(String tag, String methodName, String msg) {
        Log.i(tag + "_" + methodName, msg);
    }

    public static void error(String tag, String methodName, String msg) {
        Log.e(tag + "_" + methodName, msg);
    }
}
