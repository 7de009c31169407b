/*
 * Keeps one locally recorded setting as a key, a string value, a summary text and an update time;
 * every field starts null or 0 and is filled only through setters.
 */
package com.huawei.hiime.model.bean;

/**
 * 本地记录一些设置开关对应bean
 */
public class SettingBean {
    /**
     * 存放设置的key
     */
    private String key;
    /**
     * 存放设置的值
     */
    private String value;
    /**
     * 设置的说明
     */
    private String summary;
    /**
     * 设置的更新时间
     */
    private long updateTime;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Values of any kind are stored as strings, so parsing them back is up to the caller.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
