package com.huawei.hiime.model.storage.prefs;

/**
 * Marker for preferences that can be cleared
 */
public interface ClearablePreference {
}
