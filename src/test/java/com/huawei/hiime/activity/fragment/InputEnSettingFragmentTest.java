package com.huawei.hiime.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.huawei.hiime.Start;
import com.huawei.hiime.activity.SettingsScreens;
import com.huawei.hiime.model.storage.prefs.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The English input settings, switched as a user does, and the keyboard that reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class InputEnSettingFragmentTest {
    @Test
    public void autoCapSwitchedOffKeepsTheFirstLetterSmallOnTheEnglishKeyboard() throws Exception {
        // Tapping goes through the screen as a user does. The keyboard is started only after it,
        // so it comes up reading the changed setting.
        PreferenceFragment english = SettingsScreens.open(Start.startSettings(), "en_input_setting");

        SettingsScreens.tap(english, "auto_cap");
        assertFalse(((SwitchPreference) english.findPreference("auto_cap")).isChecked());

        Start.Session session = Start.startIme();
        Start.type(session, "hello\n");
        // All this checks is that the first letter stays lowercase. With the switch left on, the
        // first letter would be raised.
        assertEquals("hello", session.editor.getText().toString());
    }

    @Test
    public void autoCorrectSwitchAndSettingChangeTogether() throws Exception {
        PreferenceFragment english = SettingsScreens.open(Start.startSettings(), "en_input_setting");
        SwitchPreference autoCorrect = (SwitchPreference) english.findPreference("auto_correct");

        // The first tap turns the switch off, so it starts on. Each tap must move both the switch
        // and the stored setting, not only one of them.
        SettingsScreens.tap(english, "auto_correct");
        assertFalse(autoCorrect.isChecked());
        assertFalse(Settings.getInstance().isAutoCorrect());

        SettingsScreens.tap(english, "auto_correct");
        assertEquals(true, autoCorrect.isChecked());
        assertEquals(true, Settings.getInstance().isAutoCorrect());
    }
}
