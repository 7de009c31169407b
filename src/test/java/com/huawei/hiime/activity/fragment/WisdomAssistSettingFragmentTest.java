package com.huawei.hiime.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.huawei.hiime.Start;
import com.huawei.hiime.activity.SettingsScreens;
import com.huawei.hiime.activity.UserProtocolActivity;
import com.huawei.hiime.model.storage.prefs.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The smart assistant settings: its switches turn on the smart candidates and the verification-code filling
 * that the keyboard reads, once the permissions they need are allowed.
 */
@RunWith(RobolectricTestRunner.class)
public class WisdomAssistSettingFragmentTest {
    @Test
    public void switchesWaitForThePermissionsThenTurnTheSmartFeaturesOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceFragment wisdom = SettingsScreens.open(Start.startSettings(), "wisdom_assist_setting");
        SwitchPreference statement = (SwitchPreference) wisdom.findPreference("intelligent_statement_input");

        // Without the permissions the switch stays off and the screen asking for them opens.
        SettingsScreens.tap(wisdom, "intelligent_statement_input");
        assertFalse(statement.isChecked());
        assertFalse(Settings.getInstance().isIntelligentStatementInput());
        // The tap starts the screen that asks for the permissions. Its "smart_candidate" extra
        // names what they are for.
        Intent remind = shadowOf(app).getNextStartedActivity();
        assertEquals(UserProtocolActivity.class.getName(), remind.getComponent().getClassName());
        assertEquals("smart_candidate", remind.getStringExtra("permission_type"));

        // Granted as the user would on the screen just opened. The taps below then find them held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_CALENDAR, Manifest.permission.READ_SMS);
        // Both switches are tapped on the same screen, and each checks its permissions again at
        // its own tap.
        SettingsScreens.tap(wisdom, "intelligent_statement_input");
        SettingsScreens.tap(wisdom, "verification_code_automatic_filling");
        assertTrue(statement.isChecked());
        // Read from the stored settings, which is what the keyboard reads, not only the widget.
        assertTrue(Settings.getInstance().isIntelligentStatementInput());
        assertTrue(Settings.getInstance().isVerificationCodeAutomaticFilling());
    }
}
