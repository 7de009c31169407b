/*
 * Binds every CloudSyncDaoImpl call to the current account by asking HmsHelper for the openId on
 * each call, so callers never pass it. Because the openId is fetched anew each time, an account
 * change takes effect on the next read or write. When the openId is empty, the DAO writes nothing
 * and the getters return their defaults (-1 or "").
 */
package com.huawei.hiime.model.storage.cloudSyncDb;

import com.huawei.hiime.cloud.dictSync.HmsHelper;

public class CloudSyncDaoProxy {
    private CloudSyncDaoImpl daoImpl;

    private HmsHelper hmsHelper;

    public CloudSyncDaoProxy() {
        // Every proxy shares the same DAO singleton, and through it one database handle.
        daoImpl = CloudSyncDaoImpl.getInstance();
        hmsHelper = HmsHelper.getInstance();
    }

    public void setDictClientVersion(String value) {
        daoImpl.setDictClientVersion(value, hmsHelper.getOpenId());
    }

    public void setDictPushTime(long value) {
        daoImpl.setDictPushTime(value, hmsHelper.getOpenId());
    }

    public long getDictPushTime() {
        return daoImpl.getDictPushTime(hmsHelper.getOpenId());
    }

    public void setSettingPushTime(long value) {
        daoImpl.setSettingPushTime(value, hmsHelper.getOpenId());
    }

    public long getSettingPushTime() {
        return daoImpl.getSettingPushTime(hmsHelper.getOpenId());
    }

    public void setHwidLogined(boolean value) {
        daoImpl.setHwidLogined(value, hmsHelper.getOpenId());
    }

    public void setHwidNickName(String value) {
        daoImpl.setHwidNickName(value, hmsHelper.getOpenId());
    }

    public String getHwidNickName() {
        return daoImpl.getHwidNickName(hmsHelper.getOpenId());
    }

    public void setHwidPhotoUrl(String value) {
        daoImpl.setHwidPhotoUrl(value, hmsHelper.getOpenId());
    }

    public String getHwidPhotoUrl() {
        return daoImpl.getHwidPhotoUrl(hmsHelper.getOpenId());
    }

    /**
     * Closes the handle shared by all proxies, not one owned by this proxy; later calls reopen it.
     */
    public void close() {
        daoImpl.close();
    }
}
