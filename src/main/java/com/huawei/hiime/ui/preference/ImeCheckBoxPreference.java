/*
 * Check box preference whose checked value is kept in the settings store reached through
 * SettingDaoImpl, not in the framework's shared preferences. getPersistedBoolean reads it and
 * persistBoolean writes it, both under the preference key and both bypassed when shouldPersist is
 * false. loadChecked sets the default that persistBoolean compares against and shows the stored
 * value.
 */
package com.huawei.hiime.ui.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.hiime.model.storage.SettingDaoImpl;

public class ImeCheckBoxPreference extends CheckBoxPreference {

    /**
     * Default passed to the store read inside persistBoolean; false until loadChecked sets it.
     */
    private boolean checked;

    public ImeCheckBoxPreference(Context context) {
        super(context);
    }

    public ImeCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImeCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImeCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }

    @Override
    protected boolean getPersistedBoolean(boolean defaultReturnValue) {
        if (!shouldPersist()) {
            return defaultReturnValue;
        }
        return SettingDaoImpl.getInstance().getBoolean(getKey(), defaultReturnValue);
    }

    // 保持数据
    @Override
    protected boolean persistBoolean(boolean value) {
        if (!shouldPersist()) {
            return false;
        }
        // With no stored entry the read returns checked, so a value equal to checked counts as
        // already stored and nothing is written.
        if (value == getPersistedBoolean(checked)) {
            // It's already there, so the same as persisting
            return true;
        }
        SettingDaoImpl.getInstance().putBoolean(getKey(), value);
        return true;
    }

    public void loadChecked(boolean newChecked) {
        checked = newChecked;

        setChecked(SettingDaoImpl.getInstance().getBoolean(getKey(), newChecked));
    }

}
