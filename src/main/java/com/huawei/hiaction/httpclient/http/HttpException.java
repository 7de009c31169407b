/*
 * Checked exception for request failures; the varargs constructor builds its message with
 * String.format.
 */
package com.huawei.hiaction.httpclient.http;

public class HttpException extends Exception {
    public static final String DEBUG_TAG = "sf,3705";

    public HttpException() {
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable throwable) {
        super(message, throwable);
    }

    /**
     * A lone string binds to the String constructor, and a string followed by one Throwable binds
     * to the (String, Throwable) constructor, so neither call is formatted.
     */
    public HttpException(String format, Object... args) {
        super(String.format(format, args));
    }
}
