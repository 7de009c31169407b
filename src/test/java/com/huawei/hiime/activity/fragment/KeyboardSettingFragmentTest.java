package com.huawei.hiime.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceFragment;
import android.view.inputmethod.EditorInfo;

import com.huawei.hiime.Keyboard;
import com.huawei.hiime.Start;
import com.huawei.hiime.activity.SettingsScreens;
import com.huawei.hiime.activity.SubSettingActivity;
import com.huawei.hiime.model.storage.prefs.KeyboardStatePref;
import com.huawei.hiime.model.storage.prefs.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The keyboard settings: a keyboard layout switched off there is no longer offered by the running keyboard.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSettingFragmentTest {
    private final int layout = KeyboardStatePref.getInstance().getKeyboardLayout();
    private final int chinese = KeyboardStatePref.getInstance().getLastUsedNonEnglishMasterKeyboard();

    /** Settings outlive a test in this process: both Chinese keyboards on again and the keyboards used before. */
    @After
    public void restore() {
        Settings.getInstance().getSettingDao().putBoolean("pinyin_qwerty_all", true);
        Settings.getInstance().setChangeInitSetting(false);
        KeyboardStatePref.getInstance().setKeyboardLayout(layout);
        KeyboardStatePref.getInstance().setLastUsedNonEnglishMasterKeyboard(chinese);
    }

    @Test
    public void switchingOffChineseQwertyLeavesTheNineKeyPinyinKeyboard() throws Exception {
        Start.Session s = Start.startIme();
        Start.press(s, -120);
        assertEquals("[q, w, e]", labels(s).subList(0, 3).toString());
        s.ime.onFinishInputView(true);

        PreferenceFragment main = SettingsScreens.main(Start.startSettings());
        SettingsScreens.tap(main, "keyboard_setting");
        ActivityController<SubSettingActivity> sub = Robolectric.buildActivity(SubSettingActivity.class,
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        SettingsScreens.tap(SettingsScreens.fragmentOf(sub.get()), "pinyin_qwerty_all");
        sub.pause().stop().destroy();

        // The user comes back to the editor; the running keyboard shows again.
        EditorInfo info = new EditorInfo();
        s.editor.onCreateInputConnection(info);
        s.ime.onStartInput(info, false);
        s.ime.onStartInputView(info, false);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Start.press(s, -120);
        assertEquals("[分词, ABC, DEF]", labels(s).subList(0, 3).toString());
        // The language chosen is kept: go back to English for the tests after.
        Start.press(s, -120);
    }

    private static List<String> labels(Start.Session s) {
        List<String> labels = new ArrayList<>();
        for (Keyboard.Key key : s.ime.getRootKeyboardView().getKeyboardView().getKeyboard().getKeys()) {
            if (key.label != null) {
                labels.add(key.label.toString());
            }
        }
        return labels;
    }
}
