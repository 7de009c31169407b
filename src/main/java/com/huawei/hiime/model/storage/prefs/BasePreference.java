/*
 * Wraps one SharedPreferences file, opened by name from the application context, and gives
 * subclasses typed writers for their own keys. Each writer opens a fresh editor, puts one key and
 * saves it.
 */
package com.huawei.hiime.model.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.arch.base.BaseApplication;

public class BasePreference {
    /**
     * Protected so subclasses read values straight from it with their own defaults.
     */
    protected SharedPreferences preferences;

    public BasePreference(String fileName) {
        // Defaults to Context.MODE_PRIVATE.
        this(fileName, Context.MODE_PRIVATE);
    }

    public BasePreference(String fileName, int mode) {
        preferences = BaseApplication.getContext().getSharedPreferences(fileName, mode);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        editor.apply();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void commitString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes to disk before returning, blocking the caller; its success result is
        // dropped here.
        editor.commit();
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences holds listeners weakly, so the caller must keep its own reference or
        // the listener may stop being called.
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }
}
