/*
 * Shows the English-input switches for auto-capitalisation, auto-inserted spaces and
 * auto-correction, and keeps each switch in step with its flag in Settings. The preferences are
 * looked up once the activity exists, their checked state is loaded, and then this fragment
 * becomes their change listener. Each tap flips the stored flag rather than using the value the
 * framework offers.
 */
package com.huawei.hiime.activity.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.support.annotation.Nullable;

import com.huawei.hiime.R;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.ui.preference.ImeSwitchPreference;

/**
 * English input setting fragment for display and manage English input setting
 */
public class InputEnSettingFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {
    private ImeSwitchPreference autoCapPreference;
    private ImeSwitchPreference autoInputSpacePreference;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(R.string.input_english_setting_label);
        addPreferencesFromResource(R.xml.preference_input_en);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: the two switch fields are filled by initPreferences, and both later
        // calls dereference them.
        initPreferences();
        initCheckedState();
        registerListeners();
    }

    private void initPreferences() {
        autoCapPreference = (ImeSwitchPreference) findPreference("auto_cap");
        autoInputSpacePreference = (ImeSwitchPreference) findPreference("auto_input_space");
    }

    private void registerListeners() {
        autoCapPreference.setOnPreferenceChangeListener(this);
        autoInputSpacePreference.setOnPreferenceChangeListener(this);
        findPreference("auto_correct").setOnPreferenceChangeListener(this);
    }

    private void initCheckedState() {
        autoCapPreference.loadChecked(true);
        autoInputSpacePreference.loadChecked(true);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only three keys are handled, and they must match the keys in preference_input_en.
        String key = preference.getKey();
        boolean isUpdate = true;
        switch (key) {
            case "auto_correct":
                // The new state is the negation of the stored flag, not newValue, so the switch
                // and Settings are driven only by Settings; e.g. with auto-correct stored as true,
                // the tap stores false and unchecks the switch.
                boolean newAutoCorrect = !Settings.getInstance().isAutoCorrect();
                ((ImeSwitchPreference) preference).setChecked(newAutoCorrect);
                Settings.getInstance().setAutoCorrect(newAutoCorrect);
                break;
            case "auto_input_space":
                boolean newAutoInputSpace = !Settings.getInstance().isAutoInputSpace();
                autoInputSpacePreference.setChecked(newAutoInputSpace);
                Settings.getInstance().setAutoInputSpace(newAutoInputSpace);
                break;
            case "auto_cap":
                boolean newAutoCap = !Settings.getInstance().isAutoCap();
                autoCapPreference.setChecked(newAutoCap);
                Settings.getInstance().setAutoCap(newAutoCap);
                break;
            default:
                isUpdate = false;
                break;
        }
        // A handled key returns false, so the framework does not apply newValue on top of the
        // state set above; any other key returns true and is left to the framework.
        return !isUpdate;
    }
}
