package com.huawei.hiime.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceFragment;

import com.huawei.hiime.R;
import com.huawei.hiime.Start;
import com.huawei.hiime.activity.SettingsScreens;
import com.huawei.hiime.cloud.dictSync.DictSyncController;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hms.support.api.hwid.HuaweiId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Cloud sync of the settings: after signing in and turning sync on, a sync uploads the settings and
 * a later sync brings them back to a device that has lost them.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncSettingFragmentTest {
    /** The account outlives a test in this process: sign out again. */
    @After
    public void signOut() {
        SettingsScreens.signOut();
    }

    @Test
    public void settingsSyncedUpComeBackOnAClearedDevice() throws Exception {
        // The user has agreed to the protocol for cloud sync and allowed the phone permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Off is the value uploaded. Later it is set on locally, and the sync is expected to
        // restore off.
        Settings.getInstance().setAutoCap(false);
        // The connectivity manager reports a connected Wi-Fi network for the whole test.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
            Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        PreferenceFragment cloud = SettingsScreens.open(Start.startSettings(), "cloud_sync_setting");
        // While signed out, tapping the switch leads to sign-in rather than turning sync on.
        SettingsScreens.tap(cloud, "cloud_sync");
        // The account's sign-in page answers with the account, as the stand-in reads it.
        cloud.onActivityResult(2002, Activity.RESULT_OK, new Intent().putExtra("openId", "sync-user")
            .putExtra("displayName", "Tester"));
        // After sign-in a dialog reminds the user that cloud sync is being turned on, and its
        // positive button turns it on.
        AlertDialog remind = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(cloud.getString(R.string.tips_turn_on_cloud_sync), shadowOf(remind).getMessage().toString());
        remind.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Settings.getInstance().isCloudSync());
        // The first sync backs up the user dictionary; the switch is enabled again when it ends.
        Start.await(() -> cloud.findPreference("cloud_sync").isEnabled());
        assertTrue(cloud.findPreference("cloud_sync").isEnabled());
        SettingsScreens.tap(cloud, "ime_settings_back_up");
        DictSyncController.getInstance().sync(null);
        // The timestamp only rises above zero once a sync has finished, so this waits for the
        // upload.
        Start.await(() -> DictSyncController.getInstance().getSyncTimestamp() > 0);

        // The device loses the setting; the next sync brings the account's value back.
        Settings.getInstance().setAutoCap(true);
        // This sync must replace the local value with the account's value, not upload the local
        // one.
        DictSyncController.getInstance().sync(null);
        Start.await(() -> !Settings.getInstance().isAutoCap());
        assertFalse(Settings.getInstance().isAutoCap());
    }
}
