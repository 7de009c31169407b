/*
 * Stand-in for com.huawei.hms.support.api.hwid.HuaweiId (outside code not served here): the account
 * sign-in API. No account service exists on this machine, so a background sign-in answers as a
 * signed-out user (status 2002, sign-in needed) until an auth-page result has signed one in: a
 * result intent that carries an "openId" extra (with "displayName" and "photoUrl") is read by
 * getSignInResultFromIntent, and that account is then the signed-in one.
 */
package com.huawei.hms.support.api.hwid;

import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;

public class HuaweiId {
    public static final Object SIGN_IN_API = new Object();

    public static final HuaweiIdApi HuaweiIdApi = new HuaweiIdApi();

    public static class HuaweiIdApi {
        private SignInHuaweiId signedInAccount;

        public PendingResult<SignInResult> signInBackend(HuaweiApiClient client) {
            SignInHuaweiId account = signedInAccount;
            if (account == null || client == null || !client.isConnected()) {
                return new PendingResult<>(new SignInResult(new Status(2002), null, null));
            }
            return new PendingResult<>(new SignInResult(new Status(0), account, null));
        }

        public SignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || TextUtils.isEmpty(data.getStringExtra("openId"))) {
                return null;
            }
            signedInAccount = new SignInHuaweiId(data.getStringExtra("openId"),
                data.getStringExtra("displayName"), data.getStringExtra("photoUrl"), 0);
            return new SignInResult(new Status(0), signedInAccount, null);
        }
    }
}
