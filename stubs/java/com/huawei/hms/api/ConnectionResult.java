/*
 * Stand-in for com.huawei.hms.api.ConnectionResult (outside code not served here): the error code
 * of a failed connection to the account service.
 */
package com.huawei.hms.api;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
