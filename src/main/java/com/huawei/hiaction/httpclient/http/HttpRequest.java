/*
 * Base class for one HTTP request. Subclasses turn a response body into T, and callers set url,
 * method, headers, body and callback through chained setters before running it. executeAndWait
 * asks the shared stack from Http for a response, tries once more with the em3s flag when the
 * first attempt fails, and then hands the result to the callback; executeAsync runs the same path
 * on AsyncTask's pool. Each instance takes a unique id from a static counter.
 */
package com.huawei.hiaction.httpclient.http;

import android.support.annotation.Nullable;

import com.huawei.hiaction.httpclient.openapi.Method;
import com.huawei.hiime.util.Logger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;
import okhttp3.internal.Version;

public abstract class HttpRequest<T> {
    public static final String DEBUG_TAG = "ye516c7che";
    public static final String TAG = "HttpRequest";
    /**
     * Shared by every instance of every subclass; the AtomicInteger keeps ids unique across
     * threads, and the first instance gets "1".
     */
    private static AtomicInteger sIDGenerator = new AtomicInteger();
    private HttpResponse.Callback<T> mCallback;
    private String mContentType;
    private boolean mCloseResponse;
    private Map<String, String> mHeaders;
    private final String mID = String.valueOf(sIDGenerator.incrementAndGet());
    private Method mHttpMethod = Method.GET;
    private byte[] mRequestBody;
    private String mUrl;

    public abstract T handleResponse(ResponseBody responseBody) throws IOException;

    public String getContentType() {
        return this.mContentType;
    }

    public final HttpRequest<T> setContentType(String contentType) {
        this.mContentType = contentType;
        return this;
    }

    /**
     * Returns a fresh copy, so the caller's edits never reach the stored body; a null body comes
     * back as an empty array, while info() still prints null.
     */
    public byte[] getRequestBody() {
        if (this.mRequestBody == null) {
            return new byte[0];
        }
        byte[] tempBytes = new byte[this.mRequestBody.length];
        if (tempBytes.length != 0) {
            System.arraycopy(this.mRequestBody, 0, tempBytes, 0, tempBytes.length);
        }
        return tempBytes;
    }

    /**
     * Stores a copy, so later changes to the caller's array have no effect; null clears the body.
     */
    public final HttpRequest<T> setRequestBody(byte[] requestBody) {
        if (requestBody == null) {
            this.mRequestBody = null;
        } else {
            this.mRequestBody = new byte[requestBody.length];
            if (this.mRequestBody.length != 0) {
                System.arraycopy(requestBody, 0, this.mRequestBody, 0, this.mRequestBody.length);
            }
        }
        return this;
    }

    public final String getUrl() {
        return this.mUrl;
    }

    public final HttpRequest<T> setUrl(String url) {
        this.mUrl = url;
        return this;
    }

    public final Method getHttpMethod() {
        return this.mHttpMethod;
    }

    public final HttpRequest<T> setHttpMethod(Method method) {
        this.mHttpMethod = method;
        return this;
    }

    public final HttpRequest<T> setCallback(HttpResponse.Callback<T> callback) {
        this.mCallback = callback;
        return this;
    }

    /**
     * Copies the map, so later changes by the caller are not seen; a null map throws
     * NullPointerException from the HashMap constructor.
     */
    public final HttpRequest<T> setHeaders(Map<String, String> headers) {
        this.mHeaders = new HashMap<>(headers);
        return this;
    }

    public boolean isCloseResponse() {
        return this.mCloseResponse;
    }

    public void setCloseResponse(boolean closeResponse) {
        this.mCloseResponse = closeResponse;
    }

    public final String getId() {
        return this.mID;
    }

    /**
     * User-Agent is put after the caller's headers, so it replaces any User-Agent passed through
     * setHeaders.
     */
    private Map<String, String> getAdditionalHeaders() throws HttpException {
        Map<String, String> headers = new HashMap<>();
        if (this.mHeaders != null) {
            headers.putAll(this.mHeaders);
        }
        headers.put("User-Agent", Version.userAgent());
        return headers;
    }

    /**
     * Blocks the calling thread. A second attempt with useEm3s set runs only when the first yields
     * null or is unsuccessful. E.g. first 500, then 200: the 200 response is returned; if both
     * fail, the first response is kept. The callback runs on this same thread and may receive
     * null.
     */
    public final HttpResponse<T> executeAndWait(boolean retry) {
        HttpResponse<T> response = getHttpResponse(retry, false);
        // A second attempt replaces the first result only if it succeeds
        if (response == null || !response.isSuccessful()) {
            HttpResponse<T> em3sResponse = getHttpResponse(retry, true);
            if (em3sResponse != null && em3sResponse.isSuccessful()) {
                response = em3sResponse;
            }
        }
        if (this.mCallback != null) {
            this.mCallback.onComplete(response);
        }
        return response;
    }

    @Nullable
    private HttpResponse<T> getHttpResponse(boolean retry, boolean useEm3s) {
        Map<String, String> myHeaders;
        HttpRequestError requestError;
        Exception exception;
        try {
            IHttpStack httpStack = Http.getHttpStack();
            if (httpStack != null) {
                myHeaders = getAdditionalHeaders();
            } else {
                myHeaders = null;
            }
            return httpStack != null ? httpStack.performRequest(this, myHeaders, retry, useEm3s) : null;
        } catch (HttpException e) {
            exception = e;
            Logger.error(TAG, "executeAndWait, Exception");
            Logger.debug(TAG, "executeAndWait, " + exception);
            // Even an HttpException is wrapped in a new one, so the original failure is the cause
            // of the exception stored in the error.
            requestError = new HttpRequestError(new HttpException(exception));
        } catch (IOException e2) {
            exception = e2;
            Logger.error(TAG, "executeAndWait, Exception");
            Logger.debug(TAG, "executeAndWait, " + exception);
            requestError = new HttpRequestError(new HttpException(exception));
        }
        return HttpResponse.constructErrorResponse(this, requestError);
    }

    /**
     * Returns null when the pool rejects the task; otherwise the task has already started, and the
     * result arrives through the callback or through get() on the returned task.
     */
    public final HttpRequestAsyncTask<T> executeAsync(boolean retry) {
        HttpRequestAsyncTask<T> httpRequestAsyncTask = new HttpRequestAsyncTask<>(this);
        httpRequestAsyncTask.setRetry(retry);
        return httpRequestAsyncTask.executeOnSettingsExecutor();
    }

    /**
     * Builds a debug string. The body is decoded with the platform default charset, and the
     * package name is empty, with a logged warning, if Http is not initialized.
     */
    public String info() {
        String requestBody;
        StringBuilder infoBuilder = new StringBuilder().append("[");
        infoBuilder.append("id: ").append(this.mID);
        infoBuilder.append(", pkg: ").append(Http.getAppPackageName());
        infoBuilder.append(", method: ").append(this.mHttpMethod);
        infoBuilder.append(", url: ").append(this.mUrl);
        infoBuilder.append(", Content-Type: ").append(this.mContentType);
        infoBuilder.append(", reqBody: ");
        if (this.mRequestBody == null) {
            requestBody = null;
        } else {
            requestBody = new String(this.mRequestBody, Charset.defaultCharset());
        }
        infoBuilder.append(requestBody);
        infoBuilder.append("]");
        return infoBuilder.toString();
    }
}
