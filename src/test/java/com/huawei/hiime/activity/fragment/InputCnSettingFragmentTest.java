/*
 * Drives the Chinese input screen through SettingsScreens and Start. The cloud test passes each
 * intent started for result to the next screen by hand and sends the result codes back from the
 * innermost screen outward. The fuzzy test ticks a pair in settings and then types into a freshly
 * started keyboard.
 */
package com.huawei.hiime.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.huawei.hiime.Start;
import com.huawei.hiime.activity.PermissionsActivity;
import com.huawei.hiime.activity.SettingsScreens;
import com.huawei.hiime.activity.UserProtocolActivity;
import com.huawei.hiime.model.storage.prefs.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The Chinese input settings: cloud input asks for its permission through the protocol and
 * permission screens before it can be turned on; a fuzzy pinyin pair ticked is typed as one sound.
 */
@RunWith(RobolectricTestRunner.class)
public class InputCnSettingFragmentTest {
    @Test
    public void cloudCandidateAsksForThePhonePermissionThenTurnsOn() throws Exception {
        PreferenceFragment chinese = SettingsScreens.open(Start.startSettings(), "cn_input_setting");
        SwitchPreference cloud = (SwitchPreference) chinese.findPreference("cloud_candidate");

        SettingsScreens.tap(chinese, "cloud_candidate");
        // The tap alone leaves the switch off and instead starts a reminder screen for result.
        assertFalse(cloud.isChecked());
        Intent remind = shadowOf(chinese.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals("cloud_input", remind.getStringExtra("permission_type"));

        // The protocol screen asks the permission screen, which asks the system; the user allows.
        UserProtocolActivity protocol = Robolectric.buildActivity(UserProtocolActivity.class, remind).setup().get();
        Intent ask = shadowOf(protocol).getNextStartedActivityForResult().intent;
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        // The last request gives the request code and the permissions the screen asked the system
        // for.
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        // Granting in the shadow before the callback makes permission checks inside the result
        // handling see the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            new int[] {PackageManager.PERMISSION_GRANTED});
        // Results go back by hand: the permission screen's code to the protocol screen, which must
        // then end with RESULT_OK, and that code on to the settings screen.
        shadowOf(protocol).receiveResult(ask, shadowOf(permissions).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(protocol).getResultCode());
        shadowOf(chinese.getActivity()).receiveResult(remind, shadowOf(protocol).getResultCode(), null);

        // Only after the whole chain is the switch on and the setting stored.
        assertTrue(cloud.isChecked());
        assertTrue(Settings.getInstance().isCloudCandidate());
    }

    @Test
    public void tickingNEqualsLMakesLTypedAsN() throws Exception {
        PreferenceFragment chinese = SettingsScreens.open(Start.startSettings(), "cn_input_setting");
        SettingsScreens.tap(chinese, "n_fuzzy_input");

        Start.Session session = Start.startIme();
        Start.press(session, -120);
        // With the pair ticked, lihao is read as nihao, so the top candidate is the one for that
        // spelling.
        Start.type(session, "lihao");
        assertEquals("你好", session.ime.getCandidateViewContainer().getSuggestions().get(0).getText().toString());
    }
}
