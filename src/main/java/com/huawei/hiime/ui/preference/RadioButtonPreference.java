/*
 * Check box preference drawn with a radio button, whose checked value is stored through
 * SettingDaoImpl rather than in shared preferences. onBindView copies the checked state onto the
 * radio button, while getPersistedBoolean and persistBoolean read and write the store under the
 * preference key when shouldPersist allows.
 */
package com.huawei.hiime.ui.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import com.huawei.hiime.R;
import com.huawei.hiime.model.storage.SettingDaoImpl;

public class RadioButtonPreference extends CheckBoxPreference {
    public RadioButtonPreference(Context context) {
        super(context);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Layouts without this id skip the radio button and show only the base check box state.
        RadioButton radioButton = view.findViewById(R.id.setting_radio_button);
        if (radioButton != null) {
            radioButton.setChecked(isChecked());
        }
    }

    @Override
    protected boolean getPersistedBoolean(boolean defaultReturnValue) {
        if (!shouldPersist()) {
            return defaultReturnValue;
        }

        return SettingDaoImpl.getInstance().getBoolean(getKey(), defaultReturnValue);
    }

    @Override
    protected boolean persistBoolean(boolean value) {
        if (!shouldPersist()) {
            return false;
        }

        // Defaulting to the opposite of value makes a missing key count as a change: with value
        // true and no stored entry the read gives false, so true is written.
        if (value == getPersistedBoolean(!value)) {
            // It's already there, so the same as persisting
            return true;
        }

        SettingDaoImpl.getInstance().putBoolean(getKey(), value);
        return true;
    }
}
