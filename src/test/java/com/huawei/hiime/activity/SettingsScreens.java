package com.huawei.hiime.activity;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.util.ReflectionHelpers;

import com.huawei.hms.support.api.hwid.HuaweiId;

import com.huawei.hiime.mvvm.AppModule;

import com.huawei.hiime.cloud.dictSync.HmsHelper;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.huawei.hiime.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


/**
 * Steps through the settings screens as a user does: taps an item of a settings list, opens the
 * screen it starts, waits for the answer of the local server.
 */
public final class SettingsScreens {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private SettingsScreens() {
    }

    /** The main settings list of the settings activity. */
    public static PreferenceFragment main(SmartSettingActivity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment);
    }

    /** Taps the main settings item with this key and returns the sub-screen it opens. */
    public static PreferenceFragment open(SmartSettingActivity activity, String key) {
        // The tap only queues the intent for the sub-screen, and next builds it, so next must
        // follow the tap.
        tap(main(activity), key);
        return fragmentOf(next(SubSettingActivity.class));
    }

    /** The settings list a sub-settings screen shows. */
    public static PreferenceFragment fragmentOf(Activity sub) {
        // Sub-screens host their list in the content view, not in R.id.fragment as the main screen
        // does.
        Fragment fragment = sub.getFragmentManager().findFragmentById(android.R.id.content);
        return (PreferenceFragment) fragment;
    }

    /** Starts the activity that the last tap asked for, as the system does. */
    public static <T extends Activity> T next(Class<T> type) {
        // Takes the intent off the queue, so each started activity can be built only once. If
        // nothing was started, the intent is null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the row of the preference with this key in the fragment's list. */
    public static void tap(PreferenceFragment fragment, String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        Preference preference = fragment.findPreference(key);
        // Rows are matched by the preference object itself, not by title. A key whose preference
        // has no row ends in the AssertionError below.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                // Runs what the click posted to the main looper, so its effects are visible when
                // tap returns.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row shows " + key);
    }

    /** The account outlives a test in this process: signs out again. */
    public static void signOut() {
        // Resets every place the account is kept. Leaving one set would make the next test in this
        // process start signed in.
        HmsHelper.getInstance().setSignedIn(false);
        HmsHelper.getInstance().setOpenId((String) null);
        AppModule.huaweiAccount = null;
        AppModule.sdkVersion = 0;
        // The SDK also keeps the account in a static field, which is reached by reflection.
        ReflectionHelpers.setField(HuaweiId.HuaweiIdApi, "signedInAccount", null);
    }
}
