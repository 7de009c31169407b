package com.huawei.hiime.ui.preference;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

import com.huawei.hiime.model.storage.SettingDaoImpl;
import com.huawei.hiime.model.storage.prefs.Settings;

public class ImeSwitchPreference extends SwitchPreference {
    /**
     * Fallback for the stored-value comparison; only loadChecked sets it.
     */
    private boolean checked;

    public ImeSwitchPreference(Context context) {
        super(context);
    }

    public ImeSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImeSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImeSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected boolean getPersistedBoolean(boolean defaultReturnValue) {
        if (!shouldPersist()) {
            return defaultReturnValue;
        }
        return SettingDaoImpl.getInstance().getBoolean(getKey(), defaultReturnValue);
    }

    /**
     * The framework looks for a stored value in the shared preferences, where none is kept, and
     * would store the XML default over the value in the settings database; that value is read
     * instead, the XML default standing in while none is stored.
     */
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        setChecked(getPersistedBoolean(restoreValue ? isChecked() : (Boolean) defaultValue));
    }

    @Override
    protected boolean persistBoolean(boolean value) {
        if (!shouldPersist()) {
            return false;
        }
        // Returning true without writing keeps the framework treating an unchanged value as
        // persisted.
        if (value == getPersistedBoolean(checked)) {
            // It's already there, so the same as persisting
            return true;
        }
        Settings settings = Settings.getInstance();
        // Keys in the switch set go through putSwitchBoolean unless the initial settings are being
        // changed, in which case they take the plain putBoolean path.
        if (settings.getSwitchKeys().contains(getKey()) && !settings.isChangeInitSetting()) {
            settings.putSwitchBoolean(getKey(), value);
        } else {
            settings.putBoolean(getKey(), value);
        }
        return true;
    }

    /**
     * The stored value takes priority over newChecked, which also becomes the comparison default.
     */
    public void loadChecked(boolean newChecked) {
        checked = newChecked;
        setChecked(SettingDaoImpl.getInstance().getBoolean(getKey(), newChecked));
    }
}
