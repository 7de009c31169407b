package com.huawei.hiime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.hiime.R;
import com.huawei.hiime.Start;
import com.huawei.hiime.activity.fragment.KeyboardSettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;



/**
 * The main settings screen shows the keyboard settings item, and tapping it opens that sub-screen
 * with its title and its style preference.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartSettingActivityTest {
    @Test
    public void mainSettingsShowAndOpenTheKeyboardSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SmartSettingActivity activity = Start.startSettings();

        String keyboardSetting = app.getString(R.string.keyboard_setting);
        assertTrue(shows(activity.getWindow().getDecorView(), keyboardSetting));

        PreferenceFragment main = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment);
        ListView list = main.getView().findViewById(android.R.id.list);
        // Rows are matched by preference identity, as in SettingsScreens.tap. If no row matches,
        // nothing is clicked and the intent read below is null.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == main.findPreference("keyboard_setting")) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
            }
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        SubSettingActivity sub = Robolectric.buildActivity(SubSettingActivity.class, next).setup().get();

        PreferenceFragment keyboard = (PreferenceFragment) sub.getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(keyboard instanceof KeyboardSettingFragment);
        assertEquals(keyboardSetting, sub.getActionBar().getTitle());
        assertNotNull(keyboard.findPreference("keyboard_style"));
        assertTrue(shows(sub.getWindow().getDecorView(), app.getString(R.string.chinese_qwerty)));
    }

    /**
     * Depth-first search for a TextView with exactly this text that is shown, meaning it and all
     * its ancestors are visible and attached.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // A matching view that is hidden does not count, and the caller's loop goes on with
            // its siblings.
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
