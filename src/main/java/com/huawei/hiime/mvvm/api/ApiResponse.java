package com.huawei.hiime.mvvm.api;

import android.support.annotation.Nullable;

import java.io.IOException;

import retrofit2.Response;

/**
 * The answer to one API call: the HTTP code with the parsed body, or the error message when the
 * call failed or the server answered with an error code.
 */
public class ApiResponse<T> {
    /**
     * HTTP状态码，请求未到达服务器时为500
     */
    public final int code;

    @Nullable
    public final T body;

    @Nullable
    public final String errorMessage;

    /**
     * A call that failed before any answer came back (no connection, unreadable body).
     */
    public ApiResponse(Throwable error) {
        // 500 also marks a local failure, so the code alone cannot tell it from a real server 500.
        code = 500;
        body = null;
        // null when the throwable carries no message.
        errorMessage = error.getMessage();
    }

    /**
     * An answer from the server; an error code keeps the error body's text, or the HTTP message
     * when there is none.
     */
    public ApiResponse(Response<T> response) {
        code = response.code();
        if (response.isSuccessful()) {
            // May be null even on success, for example for a 204 answer.
            body = response.body();
            errorMessage = null;
        } else {
            String message = null;
            if (response.errorBody() != null) {
                try {
                    // string() reads the error body and closes it, so it can be read only once.
                    message = response.errorBody().string();
                } catch (IOException e) {
                    message = e.getMessage();
                }
            }
            // An empty or blank error body falls back to the HTTP reason phrase, for example "Not
            // Found" for 404.
            if (message == null || message.trim().length() == 0) {
                message = response.message();
            }
            body = null;
            errorMessage = message;
        }
    }

    /**
     * True for an HTTP code from 200 to 299.
     */
    public boolean isSuccessful() {
        // Looks at the code only, so a 2xx answer with a null body still counts as successful.
        return code >= 200 && code < 300;
    }
}
