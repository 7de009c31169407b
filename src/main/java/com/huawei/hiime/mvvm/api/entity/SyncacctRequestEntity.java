package com.huawei.hiime.mvvm.api.entity;

/**
 * Body of the account sync request: the signed-in user and the device it signs in from.
 */
public class SyncacctRequestEntity {
    /**
     * Field names become the JSON keys of the request. With a default Gson, fields never set are
     * left out of the body.
     */
    private String openId;
    private String photoUrl;
    private String nickName;
    private String deviceId;
    private String appCode;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }
}
