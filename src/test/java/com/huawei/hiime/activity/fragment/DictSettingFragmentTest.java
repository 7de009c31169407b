package com.huawei.hiime.activity.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.huawei.hiime.Start;
import com.huawei.hiime.activity.SettingsScreens;
import com.huawei.hiime.model.storage.prefs.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The dictionary settings: the hot word auto-update switch changes the auto-update settings only.
 */
@RunWith(RobolectricTestRunner.class)
public class DictSettingFragmentTest {
    @Test
    public void autoUpdateSwitchedOffLeavesTheContactsDictionaryOn() throws Exception {
        // The contacts permission is granted so that the contacts dictionary setting can be on,
        // and the test checks that it stays on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PreferenceFragment dict = SettingsScreens.open(Start.startSettings(), "dict_setting");

        // The switch starts on, so the tap turns it off.
        SettingsScreens.tap(dict, "auto_update_hot_dict");
        assertFalse(((SwitchPreference) dict.findPreference("auto_update_hot_dict")).isChecked());
        assertFalse(Settings.getInstance().isAutoUpdateHotDict());
        assertTrue(Settings.getInstance().isAllowVisitContactsDict());
    }
}
