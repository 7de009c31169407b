package com.galvovex.colorfont;

import android.util.Log;

/**
 * Logging of the color font module.
 */
public class FastColorFontLog {
    /**
     * All module logging passes through here, so one place decides the output.
     */
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
