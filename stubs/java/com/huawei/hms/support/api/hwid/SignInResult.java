/*
 * Stand-in for com.huawei.hms.support.api.hwid.SignInResult (outside code not served here): the
 * answer to a sign-in, with the account on success or a status code (and maybe an auth-page
 * intent) otherwise.
 */
package com.huawei.hms.support.api.hwid;

import android.content.Intent;

import com.huawei.hms.support.api.client.Status;

public class SignInResult {
    private final Status status;
    private final SignInHuaweiId signInHuaweiId;
    private final Intent data;

    public SignInResult(Status status, SignInHuaweiId signInHuaweiId, Intent data) {
        this.status = status;
        this.signInHuaweiId = signInHuaweiId;
        this.data = data;
    }

    public boolean isSuccess() {
        return status.getStatusCode() == 0 && signInHuaweiId != null;
    }

    public Status getStatus() {
        return status;
    }

    public SignInHuaweiId getSignInHuaweiId() {
        return signInHuaweiId;
    }

    public Intent getData() {
        return data;
    }
}
