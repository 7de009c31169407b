/*
 * Gates Android log output by level and encodes each message before writing it under one fixed
 * tag. The level flags are set by the static initializer, which enables only warn and error
 * output. Verbose output goes through Log.d in 2000-character chunks. errorWithThrowable chooses
 * per exception type whether to write a stack trace.
 */
package com.huawei.hiai.nlu.sdk;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.BindException;
import java.util.ConcurrentModificationException;
import java.util.MissingResourceException;
import java.util.jar.JarException;

import org.json.JSONException;

/**
 * 日志类
 */
public abstract class LogUtil {


    //是否开启详细日志
    private static boolean verboseEnabled;

    private static boolean infoEnabled;
    //是否开启警告日志
    private static boolean warnEnabled;

    private static boolean debugEnabled;
    //是否开启错误日志
    private static boolean errorLogEnabled;

    private static final String LOG_TAG = "NLUSDK";

    /**
     * 设置日志等级
     */
    private static void initLevels() {
        infoEnabled = false;
        verboseEnabled = false;
        debugEnabled = false;
        warnEnabled = true;
        errorLogEnabled = true;
    }

    static {
        initLevels();
    }


    public static void verbose(String type, String message) {
        if (LogUtil.verboseEnabled) {
            printChunked(LOG_TAG, type + ": " + message);
        }
    }


    public static void info(String type,  String message) {
        if (LogUtil.infoEnabled) {
            String data = sanitize(type + ": " + message);
            Log.i(LOG_TAG, data);
        }
    }


    public static void warn(String type,  String message) {
        if (LogUtil.warnEnabled) {
            String data = sanitize(type + ": " + message);
            Log.w(LOG_TAG, data);
        }
    }

    public static void error(String type,  String message) {
        if (LogUtil.errorLogEnabled) {
            String data = sanitize(type + ": " + message);
            Log.e(LOG_TAG, data);
        }
    }


    /**
     * Picks one of four forms. JSONException subclasses and ignorable types are logged without a
     * trace, with the class text appended for ignorable types. Other throwables are logged with
     * their stack trace, and a null throwable appends "null".
     */
    public static void errorWithThrowable(String type,  String message, Throwable throwable) {
        if (LogUtil.errorLogEnabled) {
            String data = type + ": " + message;
            if (throwable != null && JSONException.class.isAssignableFrom(throwable.getClass())) {
                //如果是JSONException抛出的异常,只打印日志,去除异常堆栈
                Log.e(LOG_TAG, sanitize(data) + " from JSONException!");
            } else if (throwable != null && isIgnorableException(throwable)) {
                //检测异常名称，如果是不用关注打印堆栈的异常，打印日志，去除堆栈打印
                String name = throwable.getClass() + "";
                Log.e(LOG_TAG, sanitize(data) + name);
            } else if (throwable != null) {
                Log.e(LOG_TAG, sanitize(data), throwable);
            } else {
                //异常为空时，只打印日志
                Log.e(LOG_TAG, sanitize(data) + "null");
            }
        }
    }


    private static void printChunked(String type, String message) {
        // 分段输出，每段2000个字符
        final int chunkSize = 2000;

        // A 4500-character message prints as three lines of 2000, 2000 and 500 characters; an
        // empty message prints nothing.
        for (int i = 0; i < message.length(); i += chunkSize) {
            Log.d(type, sanitize(message.length() > i + chunkSize ? message.substring(i,
                    i + chunkSize) : message.substring(i)));
        }
    }

    private static String sanitize(String data) {
        String message = data;
        // Percent signs are encoded first so the %24, %0D and %0A written below are not encoded
        // again; 37, 36, 13 and 10 are the character codes of %, $, CR and LF.
        if (message.indexOf(37) >= 0) { // Check for %
            message = message.replace("%", "%25");
        }
        if (message.indexOf(36) >= 0) { // Check for $
            message = message.replace("$", "%24");
        }
        if (message.indexOf(13) >= 0) { // Check for \r
            message = message.replace("\r", "%0D");
        }
        if (message.indexOf(10) >= 0) { // Check for \n
            message = message.replace("\n", "%0A");
        }
        // 截断JSONException及其之后的内容
        String itemStr = "org.json.JSONException";
        int itemIndex = message.indexOf(itemStr);
        // Everything from the first "org.json.JSONException" onward is replaced by a short marker,
        // so exception text after it never reaches the log.
        if (-1 != itemIndex) {
            message = message.substring(0, itemIndex) + " from JSONException!";
        }
        return message;
    }

    /**
     *检测异常类型，返回true时不打印堆栈
     */
    private static boolean isIgnorableException(Throwable throwable) {
        // Classes are tested with isAssignableFrom, so subclasses also count; NotOwnerException is
        // the exception, matched only by its exact class name.
        if (FileNotFoundException.class.isAssignableFrom(throwable.getClass())
                || JarException.class.isAssignableFrom(throwable.getClass())
                || MissingResourceException.class.isAssignableFrom(throwable.getClass())
                || "java.security.acl.NotOwnerException".equals(throwable.getClass().getName())) {
            return true;
        } else return ConcurrentModificationException.class.isAssignableFrom(throwable.getClass())
                || BindException.class.isAssignableFrom(throwable.getClass())
                || OutOfMemoryError.class.isAssignableFrom(throwable.getClass())
                || StackOverflowError.class.isAssignableFrom(throwable.getClass());
    }
}
