package com.huawei.hiime.ui.preference;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

import com.huawei.hiime.model.storage.SettingDaoImpl;
import com.huawei.hiime.model.storage.prefs.Settings;

/**
 * Edit PinYin Display Position.
 */
public class EditPyDisplayPosSwitchPreference extends SwitchPreference {
    private boolean defaultValue;

    /**
     * Reads through SettingDaoImpl, not the default shared preferences, so the stored value wins
     * over the passed default.
     */
    @Override
    protected boolean getPersistedBoolean(boolean defaultReturnValue) {
        // When persistence is off this returns the inverse of the default, unlike the sibling
        // preferences.
        if (!shouldPersist()) {
            return !defaultReturnValue;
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

        // Compares against the store so an unchanged value skips the write and still reports
        // success.
        if (value == getPersistedBoolean(defaultValue)) {
            // It's already there, so the same as persisting
            return true;
        }
        // Writes through Settings while reads go through SettingDaoImpl.
        Settings.getInstance().putBoolean(getKey(), value);
        return true;
    }

    public EditPyDisplayPosSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
