/*
 * Stores the user's protocol agreement state in the protocol preferences file. The agreed protocol
 * version is cached in a field at construction, while the privacy acceptance flag is read from the
 * file on each call. setPrivacyProtocolInfo saves a JSON record built from the event key, the
 * current time, the app version name and the accepted flag.
 */
package com.huawei.hiime.model.storage.prefs;

import com.huawei.hiime.model.bean.Record;
import com.huawei.hiime.util.GsonUtil;
import com.huawei.hiime.util.SystemUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 协议相关SP数据
 */
public class ProtocolPref extends BasePreference {
    private static volatile ProtocolPref instance;

    /**
     * Cached copy, loaded with default 0 when no version has been agreed yet.
     */
    private int userProtocolVersion;

    private ProtocolPref() {
        super(PrefsManager.PROTOCOL_SHARED_PREFERENCES_NAME);
        userProtocolVersion = preferences.getInt(PrefsManager.USER_PROTOCOL_VERSION, 0);
    }

    public static ProtocolPref getInstance() {
        if (instance == null) {
            synchronized (ProtocolPref.class) {
                if (instance == null) {
                    instance = new ProtocolPref();
                }
            }
        }
        return instance;
    }

    /**
     * 获取用户协议同意版本
     */
    public int getUserProtocolVersion() {
        return userProtocolVersion;
    }

    /**
     * 设置用户协议同意版本
     *
     * @param version 用户协议版本
     */
    public void setUserProtocolVersion(int version) {
        // The field is updated first, so getUserProtocolVersion returns the new version even
        // before apply reaches disk.
        userProtocolVersion = version;
        putInt(PrefsManager.USER_PROTOCOL_VERSION, version);
    }

    /**
     * 获取用户是否同意隐私协议
     *
     * @return 是否同意协议
     */
    public boolean isPrivacyProtocolAccepted() {
        return preferences.getBoolean(PrefsManager.IME_PRIVACY_PROTOCOL, false);
    }

    /**
     * 设置用户用户隐私协议是否同意
     *
     * @param isPrivacyProtocolAccepted 是否同意
     */
    public void setPrivacyProtocolAccepted(boolean isPrivacyProtocolAccepted) {
        putBoolean(PrefsManager.IME_PRIVACY_PROTOCOL, isPrivacyProtocolAccepted);
    }

    /**
     * 设置用户隐私协议同意的情况
     *
     * @param content 隐私协议是否同意
     */
    public void setPrivacyProtocolInfo(boolean content) {
        // Overwrites any earlier record, so only the latest acceptance record is kept.
        putString(PrefsManager.IME_PRIVACY_PROTOCOL_INFO, buildProtocolInfo(PrefsManager.IME_PRIVACY_PROTOCOL_INFO,
            content));
    }

    /**
     * 组装协议信息
     *
     * @param eventKey 事件类型
     * @param content 事件内容
     * @return 组装后的字符串
     */
    private String buildProtocolInfo(String eventKey, boolean content) {
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
        // Locale.CHINA fixes the digit formatting, and the time is taken in the device's default
        // time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // The record holds the event key, the formatted time, the app version name and the
        // accepted flag, in that order.
        return GsonUtil.toJson(new Record(eventKey, format.format(new Date()),
            SystemUtil.getVersionName(), content));
    }
}
