/*
 * Lets the user pick one handwriting shape (pen, pencil or brush) and one handwriting mode
 * (ligatures or overwrite), making each group behave as a radio group. After the activity is
 * created, the preferences are gathered into two ordered lists, the checked items are restored
 * from Settings, and then listeners are registered. A selection is stored in Settings as its index
 * within its list.
 */
package com.huawei.hiime.activity.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.support.annotation.Nullable;

import com.huawei.hiime.R;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.ui.preference.RadioButtonPreference;
import com.huawei.hiime.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment used to show and control input hand setting items:
 * handwriting mode(ligatures, overwrite), handwriting shape(pen, pencil, brush).
 */
public class InputHandSettingFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {
    private static final String TAG = "InputHandSettingFragment";

    private RadioButtonPreference pencilPreference;
    private RadioButtonPreference penPreference;
    private RadioButtonPreference brushPreference;
    private RadioButtonPreference ligaturesPreference;
    private RadioButtonPreference overwritePreference;

    /**
     * The order in which initPreferences adds items defines the stored values: shapes are pen 0,
     * pencil 1 and brush 2, and modes are ligatures 0 and overwrite 1. Reordering the adds remaps
     * what is already saved.
     */
    private List<RadioButtonPreference> shapePreferences = new ArrayList<>();
    private List<RadioButtonPreference> modePreferences = new ArrayList<>();

    /**
     * Set at the end of restoreSelections, which runs before registerListeners, so changes are
     * handled only after the stored state has been applied.
     */
    private boolean initialized;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.input_hand_setting_label);
        addPreferencesFromResource(R.xml.preference_input_hand);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPreferences();
        restoreSelections();
        registerListeners();
    }

    private void initPreferences() {
        penPreference = (RadioButtonPreference) findPreference("hand_writing_shape_pen");
        shapePreferences.add(penPreference);

        pencilPreference = (RadioButtonPreference) findPreference("hand_writing_shape_pencil");
        shapePreferences.add(pencilPreference);

        brushPreference = (RadioButtonPreference) findPreference("hand_writing_shape_brush");
        shapePreferences.add(brushPreference);

        ligaturesPreference = (RadioButtonPreference) findPreference("hand_writing_mode_ligatures");
        modePreferences.add(ligaturesPreference);
        overwritePreference = (RadioButtonPreference) findPreference("hand_writing_mode_overwrite");
        modePreferences.add(overwritePreference);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only logs and stores nothing; the selections are read back from Settings in
        // restoreSelections each time the activity is created.
        Logger.info(TAG, "Activity do not save state");
    }

    private void registerListeners() {
        pencilPreference.setOnPreferenceChangeListener(this);
        penPreference.setOnPreferenceChangeListener(this);
        brushPreference.setOnPreferenceChangeListener(this);

        ligaturesPreference.setOnPreferenceChangeListener(this);
        overwritePreference.setOnPreferenceChangeListener(this);
    }

    private void restoreSelections() {
        Settings settings = Settings.getInstance();
        for (RadioButtonPreference preference : shapePreferences) {
            // Exactly the item whose list index equals the stored value is checked; a stored value
            // outside the list's range leaves the whole group unchecked.
            boolean selected = settings.getHandwritingShape() == shapePreferences.indexOf(preference);
            preference.setChecked(selected);
        }

        for (RadioButtonPreference preference : modePreferences) {
            boolean selected = settings.getHandwritingMode() == modePreferences.indexOf(preference);
            preference.setChecked(selected);
        }

        initialized = true;
        Logger.debug(TAG, "mInitialized");
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Before initialisation, or with a null preference, the change is allowed through
        // untouched.
        if (!initialized) {
            return true;
        }
        if (preference == null) {
            return true;
        }
        Logger.debug(TAG, "onPreferenceChange:" + preference.getKey());
        // Tapping brush, for example, unchecks pen and pencil, checks brush and stores shape 2.
        if (shapePreferences.contains(preference)) {
            for (RadioButtonPreference shapePreference : shapePreferences) {
                if (!shapePreference.equals(preference)) {
                    Logger.debug(TAG, "set :" + shapePreference.getKey() + " to be false");
                    shapePreference.setChecked(false);
                } else {
                    shapePreference.setChecked(true);
                }
            }

            Settings.getInstance().setHandwritingShape(shapePreferences.indexOf(preference));
        } else if (modePreferences.contains(preference)) {
            for (RadioButtonPreference modePreference : modePreferences) {
                if (!modePreference.equals(preference)) {
                    modePreference.setChecked(false);
                } else {
                    modePreference.setChecked(true);
                }
            }

            Settings.getInstance().setHandwritingMode(modePreferences.indexOf(preference));
        }
        // Always returns false, so the framework does not apply newValue itself and the checked
        // states set above stand. A preference in neither list is therefore ignored.
        return false;
    }
}
