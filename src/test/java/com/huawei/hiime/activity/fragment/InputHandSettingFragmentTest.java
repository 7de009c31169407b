package com.huawei.hiime.activity.fragment;

import static org.junit.Assert.assertEquals;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

import com.huawei.hiime.Start;
import com.huawei.hiime.activity.SettingsScreens;
import com.huawei.hiime.activity.SmartSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The handwriting settings: pen shape and writing mode are each one choice of a group, kept when the screen
 * is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class InputHandSettingFragmentTest {
    /**
     * The order matters: checked() reports the states in this order, three pen shapes then two
     * writing modes. The expected strings below follow it.
     */
    private static final String[] KEYS = {"hand_writing_shape_pen", "hand_writing_shape_pencil",
        "hand_writing_shape_brush", "hand_writing_mode_ligatures", "hand_writing_mode_overwrite"};

    @Test
    public void chosenPenAndModeAreTheOnlyOnesCheckedAndKept() throws Exception {
        SmartSettingActivity settings = Start.startSettings();
        PreferenceFragment hand = SettingsScreens.open(settings, "hand_input_setting");
        // The defaults are pencil and overwrite, one checked in each group.
        assertEquals("[false, true, false, false, true]", checked(hand));

        SettingsScreens.tap(hand, "hand_writing_shape_brush");
        SettingsScreens.tap(hand, "hand_writing_mode_ligatures");
        // Choosing brush unchecks pencil, and choosing ligatures unchecks overwrite. Each choice
        // only touches its own group.
        assertEquals("[false, false, true, true, false]", checked(hand));

        // The main settings take a row again 500 ms (wall clock) after the last one.
        Thread.sleep(500);
        // The screen is opened again from the main settings, so the states shown are the kept
        // ones.
        assertEquals("[false, false, true, true, false]", checked(SettingsScreens.open(settings, "hand_input_setting")));
    }

    private static String checked(PreferenceFragment fragment) {
        StringBuilder states = new StringBuilder();
        for (String key : KEYS) {
            states.append(states.length() == 0 ? "[" : ", ").append(((CheckBoxPreference) fragment.findPreference(key)).isChecked());
        }
        return states.append(']').toString();
    }
}
