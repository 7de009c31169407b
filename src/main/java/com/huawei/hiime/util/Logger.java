package com.huawei.hiime.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;

import com.huawei.hiime.ChocolateApp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logger for logging.
 */
public final class Logger {

    /**
     * Debug output is off unless the build is in debug mode. info, warn and error always log.
     */
    private static boolean sLoggingEnabled = false;
    private static boolean sDebugEnabled = false;

    static {
        if (SystemUtil.isDebugMode()) {
            sLoggingEnabled = true;
            sDebugEnabled = true;
        }
    }

    private Logger() {

    }

    /**
     * Debug for debugging.
     *
     * @param tag   TAG.
     * @param point point
     */
    public static void debug(String tag, String point) {
        if (sDebugEnabled) {
            // Every message uses the single tag "SmartIME", and the caller's tag goes into the
            // text.
            Log.d("SmartIME", tag + ": " + point);
        }
    }

    /**
     * debug with code.
     *
     * @param tag   TAG
     * @param code  code
     * @param point point
     */
    public static void debugWithCode(String tag, int code, String point) {
        // The code is put before the tag here, but after the tag at the other levels.
        debug("[" + code + "] " + tag, point);
    }

    /**
     * Info level for debugging.
     *
     * @param tag   TAG.
     * @param point point
     */
    public static void info(String tag, String point) {
        Log.i("SmartIME", tag + ": " + point);
    }

    /**
     * info with code.
     *
     * @param tag   TAG.
     * @param code  code.
     * @param point point
     */
    public static void infoWithCode(String tag, int code, String point) {
        info(tag, "[" + code + "] " + point);
    }

    /**
     * Warn level for debugging.
     *
     * @param tag   TAG.
     * @param point point
     */
    public static void warn(String tag, String point) {
        Log.w("SmartIME", tag + ": " + point);
    }

    /**
     * warn with code.
     *
     * @param tag   TAG.
     * @param code  code.
     * @param point point
     */
    public static void warnWithCode(String tag, int code, String point) {
        warn(tag, "[" + code + "] " + point);
    }

    /**
     * Error level for debugging.
     *
     * @param tag   TAG.
     * @param point point
     */
    public static void error(String tag, String point) {
        Log.e("SmartIME", tag + ": " + point);
    }

    /**
     * error with code.
     *
     * @param tag   TAG.
     * @param code  code.
     * @param point point
     */
    public static void errorWithCode(String tag, int code, String point) {
        error(tag, "[" + code + "] " + point);
    }

    /**
     * error with throwable.
     *
     * @param tag       TAG.
     * @param point     point
     * @param throwable throwable
     */
    public static void errorWithThrowable(String tag, String point, Throwable throwable) {
        Log.e("SmartIME", tag + ": " + point, throwable);
    }

    /**
     * append log with tag.
     *
     * @param tag tag
     * @param point point
     */
    public static void appendLog(String tag, String point) {
        appendLog(tag + ": " + point);
    }

    /**
     * append log.
     *
     * @param point point
     */
    public static void appendLog(String point) {
        debug("appendLog", point);
        // The file is written only when external storage permission is held; otherwise only the
        // debug line above is logged.
        if (ChocolateApp.getInstance().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        File f = new File("sdcard/loghuaban.txt");
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                Log.e("SmartIME", e.getMessage(), e);
            }
        }
        // Once the file passes 50,000 bytes it is deleted and started again empty, so earlier
        // entries are lost.
        if (f.length() > 50 * 1000) {
            f.delete();
            try {
                f.createNewFile();
            } catch (IOException e) {
                Log.e("SmartIME", e.getMessage(), e);
            }
        }
        try {
            // Opened in append mode, so each call adds one timestamped line.
            BufferedWriter out = new BufferedWriter(new FileWriter(f, true));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd-HH:mm:ss.SSS");
            out.append(sdf.format(new Date()) + "---" + point);
            out.newLine();
            out.close();
        } catch (IOException e) {
            Log.e("SmartIME", e.getMessage(), e);
        }
    }

}
