/*
 * Stand-in for com.huawei.hms.support.api.client.Status (outside code not served here): the status
 * code of an account request, 0 for success.
 */
package com.huawei.hms.support.api.client;

public class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
