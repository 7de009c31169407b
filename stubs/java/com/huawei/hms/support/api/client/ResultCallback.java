/*
 * Stand-in for com.huawei.hms.support.api.client.ResultCallback (outside code not served here):
 * receives the result of a pending account request.
 */
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
