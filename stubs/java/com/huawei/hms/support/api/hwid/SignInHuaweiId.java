/*
 * Stand-in for com.huawei.hms.support.api.hwid.SignInHuaweiId (outside code not served here): the
 * signed-in account with its open id, nick name and photo address.
 */
package com.huawei.hms.support.api.hwid;

public class SignInHuaweiId {
    private final String openId;
    private final String displayName;
    private final String photoUrl;
    private final int status;

    public SignInHuaweiId(String openId, String displayName, String photoUrl, int status) {
        this.openId = openId;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.status = status;
    }

    public String getOpenId() {
        return openId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getStatus() {
        return status;
    }
}
