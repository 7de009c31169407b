/*
 * Stand-in for com.huawei.hms.support.api.client.PendingResult (outside code not served here): a
 * request whose result is already known here and is handed to the callback when it is set.
 */
package com.huawei.hms.support.api.client;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
