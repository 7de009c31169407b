/*
 * Describes a failed request by status code, message and exception, any of which may be absent; -1
 * marks failures that have no HTTP status, such as exceptions caught while sending.
 */
package com.huawei.hiaction.httpclient.http;

import com.huawei.hiime.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestError {
    public static final String DEBUG_TAG = "r2x2h4cz";
    private static final String TAG = "HttpRequestError";
    private final String mErrorMsg;
    private final HttpException mException;
    private final int mStatusCode;

    public HttpRequestError(HttpException exception) {
        this(-1, null, exception);
    }

    public HttpRequestError(int statusCode, String errorMsg) {
        this(statusCode, errorMsg, null);
    }

    public HttpRequestError(int statusCode, String errorMsg, HttpException exception) {
        this.mStatusCode = statusCode;
        this.mErrorMsg = errorMsg;
        this.mException = exception;
    }

    public final HttpException getException() {
        return this.mException;
    }

    public final int getStatusCode() {
        return this.mStatusCode;
    }

    /**
     * Prefers the explicit message, then the exception's localized message, and otherwise returns
     * null.
     */
    public String getErrorMessage() {
        if (this.mErrorMsg != null) {
            return this.mErrorMsg;
        }
        if (this.mException != null) {
            return this.mException.getLocalizedMessage();
        }
        return null;
    }

    @Override
    public String toString() {
        int statusCode = this.mStatusCode;
        if (this.mStatusCode == -1) {
            statusCode = 5000;
        }
        JSONObject errorJson = new JSONObject();
        try {
            errorJson.put("ret", statusCode);
            errorJson.put("msg", getErrorMessage());
        } catch (JSONException e) {
            Logger.error(TAG, "[toString] JSONException");
        }
        return errorJson.toString();
    }
}
