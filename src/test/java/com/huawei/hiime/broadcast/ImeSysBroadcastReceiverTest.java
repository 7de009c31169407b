package com.huawei.hiime.broadcast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.huawei.hiime.Start;
import com.huawei.hiime.activity.SettingsScreens;
import com.huawei.hiime.cloud.dictSync.HmsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the running keyboard does on the broadcasts the system sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ImeSysBroadcastReceiverTest {
    /** The account outlives a test in this process: sign out again. */
    @After
    public void signOut() {
        SettingsScreens.signOut();
    }

    @Test
    public void screenOffHidesTheKeyboardAndAnAccountChangeSignsOut() {
        Application app = RuntimeEnvironment.getApplication();
        Start.Session s = Start.startIme();
        assertTrue(s.ime.isInputViewShown());

        // The power state is set before the broadcast, so anything asking the power manager also
        // sees the screen off.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Receivers run on the main looper, and idling it delivers the broadcast.
        ShadowLooper.idleMainLooper();
        assertFalse(s.ime.isInputViewShown());

        // Signed in with an open id other than the stored one. The account change must then
        // require signing in again.
        HmsHelper.getInstance().setSignedIn(true);
        HmsHelper.getInstance().setOpenId("changed-user");
        app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        assertTrue(HmsHelper.getInstance().needSignIn());
    }
}
