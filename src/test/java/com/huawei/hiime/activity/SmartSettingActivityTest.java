package com.huawei.hiime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.hiime.R;
import com.huawei.hiime.activity.fragment.KeyboardSettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

import stubs.ServiceServer;

@RunWith(RobolectricTestRunner.class)
public class SmartSettingActivityTest {
    static {
        try {
            ServiceServer.start();
        } catch (Exception e) {
            throw new IllegalStateException("the local service server did not start", e);
        }
    }

    @Test
    public void mainSettingsShowAndOpenTheKeyboardSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SmartSettingActivity activity = Robolectric.buildActivity(SmartSettingActivity.class).setup().get();

        // The launch screen until the user enables and selects the input method in the system's settings.
        activity.findViewById(R.id.enable_input_Layout).performClick();
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
            new Intent(InputMethod.SERVICE_INTERFACE).setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
        shadowOf((InputMethodManager) app.getSystemService(InputMethodManager.class))
            .setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(app, services.get(0))));
        activity.findViewById(R.id.select_input_Layout).performClick();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
            app.getPackageName() + "/.LatinIME");
        app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        ShadowLooper.idleMainLooper();

        // The user protocol is asked first: agree.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Robolectric.buildActivity(UserProtocolActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the permission request the protocol makes
        }

        String keyboardSetting = app.getString(R.string.keyboard_setting);
        assertTrue(shows(activity.getWindow().getDecorView(), keyboardSetting));

        PreferenceFragment main = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment);
        ListView list = main.getView().findViewById(android.R.id.list);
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

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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
