/*
 * Result of one request: the request, the converted body, content length, status, a success flag
 * and an optional error. Only the headers can change after construction. Responses built by
 * constructErrorResponse have no body, length 0 and success false, and the two-argument form uses
 * status -1, the same no-status marker HttpRequestError uses.
 */
package com.huawei.hiaction.httpclient.http;

import java.util.List;
import java.util.Map;

public class HttpResponse<T> {
    private final long mContentLength;
    /**
     * The only non-final field; it stays null until setHeaders is called.
     */
    private Map<String, List<String>> mHeaders;
    private final HttpRequestError mError;
    private final boolean mIsSuccessful;
    private final T mRawResponse;
    private final HttpRequest<T> mRequest;
    private final int mStatusCode;

    /**
     * Receives the final response from executeAndWait, which may be null.
     */
    public interface Callback<T> {
        void onComplete(HttpResponse<T> httpResponse);
    }

    /**
     * Leaves the error null.
     */
    public HttpResponse(HttpRequest<T> request, T rawResponse, long contentLength, int statusCode, boolean isSuccessful) {
        this(request, rawResponse, contentLength, statusCode, isSuccessful, null);
    }

    public HttpResponse(HttpRequest<T> request, T rawResponse, long contentLength, int statusCode, boolean isSuccessful, HttpRequestError error) {
        this.mRequest = request;
        this.mRawResponse = rawResponse;
        this.mContentLength = contentLength;
        this.mStatusCode = statusCode;
        this.mError = error;
        this.mIsSuccessful = isSuccessful;
    }

    public final boolean isSuccessful() {
        return this.mIsSuccessful;
    }

    public final T getRawResponse() {
        return this.mRawResponse;
    }

    public final long getContentLength() {
        return this.mContentLength;
    }

    public final int getStatusCode() {
        return this.mStatusCode;
    }

    public final HttpRequest<T> getRequest() {
        return this.mRequest;
    }

    public final HttpRequestError getError() {
        return this.mError;
    }

    public Map<String, List<String>> getHeaders() {
        return this.mHeaders;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.mHeaders = headers;
    }

    @Override
    public String toString() {
        // Includes the raw response through its own toString and the error as its JSON form.
        return "{Response: " + " responseCode: " + this.mStatusCode + " rawResponse: " + this.mRawResponse + ", error: " + this.mError + "}";
    }

    static <T> HttpResponse<T> constructErrorResponse(HttpRequest<T> request, int statusCode, HttpRequestError error) {
        return new HttpResponse<>(request, null, 0, statusCode, false, error);
    }

    static <T> HttpResponse<T> constructErrorResponse(HttpRequest<T> request, HttpRequestError error) {
        return constructErrorResponse(request, -1, error);
    }
}
