package com.huawei.hiime.activity.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.hiime.R;
import com.huawei.hiime.Start;
import com.huawei.hiime.activity.SettingsScreens;
import com.huawei.hiime.model.storage.cloudSyncDb.CloudSyncDaoProxy;
import com.huawei.hiime.mvvm.AppModule;
import com.huawei.hms.support.api.hwid.HuaweiId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account entry of the main settings: signing in with an account that has no photo shows the
 * account's name and stores no photo.
 */
@RunWith(RobolectricTestRunner.class)
public class MainSettingFragmentTest {
    /** The account outlives a test in this process: sign out again. */
    @After
    public void signOut() {
        SettingsScreens.signOut();
    }

    @Test
    public void signingInWithAnAccountWithoutPhotoShowsItsName() throws Exception {
        PreferenceFragment main = SettingsScreens.main(Start.startSettings());
        SettingsScreens.tap(main, "account");
        // The result arrives as from the sign-in screen: an open id and a name, and no photo
        // extra.
        main.onActivityResult(2002, Activity.RESULT_OK, new Intent().putExtra("openId", "no-photo-user")
            .putExtra("displayName", "Tester"));
        // The sign-in result is handled asynchronously. The test waits until sdkVersion is no
        // longer 0.
        Start.await(() -> AppModule.sdkVersion != 0);

        ListView list = main.getView().findViewById(android.R.id.list);
        TextView account = list.findViewById(R.id.account_signin);
        assertEquals("Tester", account.getText().toString());
        // A new proxy reads what was stored, not what the screen shows.
        CloudSyncDaoProxy dao = new CloudSyncDaoProxy();
        assertEquals("Tester", dao.getHwidNickName());
        // An account without a photo is stored with an empty string, not null.
        assertEquals("", dao.getHwidPhotoUrl());
    }
}
