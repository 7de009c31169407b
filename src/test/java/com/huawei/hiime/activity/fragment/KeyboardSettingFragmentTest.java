/*
 * Changes keyboard settings through the real preference screens and checks the effect on the
 * running keyboard or on state read again. SettingsScreens opens and taps screens, and Start runs
 * the keyboard. Results are read from the vibrator shadow, from the labels of the current layout,
 * and from switch states after the screens, or the Settings singleton, are built anew.
 */
package com.huawei.hiime.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.huawei.hiime.Keyboard;
import com.huawei.hiime.Start;
import com.huawei.hiime.activity.SettingsScreens;
import com.huawei.hiime.activity.SmartSettingActivity;
import com.huawei.hiime.activity.SubSettingActivity;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.ui.preference.VibrateSeekBarPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The keyboard settings: a keyboard layout switched off there is no longer offered by the running keyboard; the
 * vibration slider sets how long keys vibrate.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSettingFragmentTest {
    @Test
    public void vibrationChosenOnTheSliderIsHowLongKeysVibrate() throws Exception {
        PreferenceFragment main = SettingsScreens.main(Start.startSettings());
        SettingsScreens.tap(main, "keyboard_setting");
        PreferenceFragment keyboard = SettingsScreens.fragmentOf(SettingsScreens.next(SubSettingActivity.class));
        // The user drags the slider to the middle; the preview vibrates as the keys will.
        ((VibrateSeekBarPreference) keyboard.findPreference("vibrator_effect_timing")).onProgressChanged(null, 5, true);
        assertEquals(50, shadowOf(vibrator()).getMilliseconds());

        Start.Session s = Start.startIme();
        // Clearing the shadow makes the next assertion see only the vibration of the key typed.
        shadowOf(vibrator()).reset();
        Start.type(s, "a");
        assertEquals(50, shadowOf(vibrator()).getMilliseconds());
        Start.type(s, "\n");
    }

    private static Vibrator vibrator() {
        return (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void switchingOffChineseQwertyLeavesTheNineKeyPinyinKeyboard() throws Exception {
        Start.Session s = Start.startIme();
        Start.press(s, -120);
        // The first three labelled keys q, w, e show the full pinyin layout before the change.
        assertEquals("[q, w, e]", labels(s).subList(0, 3).toString());
        // The keyboard's input view ends here, as when the user switches to the settings.
        s.ime.onFinishInputView(true);

        PreferenceFragment main = SettingsScreens.main(Start.startSettings());
        SettingsScreens.tap(main, "keyboard_setting");
        // The sub screen is built from the intent that the keyboard_setting tap started, so it can
        // be paused, stopped and destroyed below, as when the user leaves it.
        ActivityController<SubSettingActivity> sub = Robolectric.buildActivity(SubSettingActivity.class,
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        SettingsScreens.tap(SettingsScreens.fragmentOf(sub.get()), "pinyin_qwerty_all");
        sub.pause().stop().destroy();

        // The user comes back to the editor; the running keyboard shows again.
        Start.refocus(s);
        // Lets main-thread work posted for the next 100 ms run before the next key press.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Start.press(s, -120);
        // The first three labels now come from the nine-key layout.
        assertEquals("[分词, ABC, DEF]", labels(s).subList(0, 3).toString());
    }

    @Test
    public void aLayoutSwitchedOffStaysOffWhenTheProcessStartsAgain() throws Exception {
        SettingsScreens.tap(SettingsScreens.main(Start.startSettings()), "keyboard_setting");
        SettingsScreens.tap(SettingsScreens.fragmentOf(SettingsScreens.next(SubSettingActivity.class)),
            "pinyin_qwerty_all");

        // The settings are read again as in a new process; the screen shows the layout still off.
        ReflectionHelpers.setStaticField(Settings.class, "sInstance", null);
        SettingsScreens.tap(SettingsScreens.main(Robolectric.buildActivity(SmartSettingActivity.class).setup().get()),
            "keyboard_setting");
        PreferenceFragment keyboard = SettingsScreens.fragmentOf(SettingsScreens.next(SubSettingActivity.class));
        assertFalse(((SwitchPreference) keyboard.findPreference("pinyin_qwerty_all")).isChecked());
    }

    @Test
    public void keySoundTurnedOnIsStillOnWhenTheScreenOpensAgain() throws Exception {
        SettingsScreens.tap(SettingsScreens.main(Start.startSettings()), "keyboard_setting");
        SettingsScreens.tap(SettingsScreens.fragmentOf(SettingsScreens.next(SubSettingActivity.class)), "sound_on");

        // A new SmartSettingActivity builds fresh screens, so the switch state comes from stored
        // settings, not from the old screen.
        SettingsScreens.tap(SettingsScreens.main(Robolectric.buildActivity(SmartSettingActivity.class).setup().get()),
            "keyboard_setting");
        PreferenceFragment keyboard = SettingsScreens.fragmentOf(SettingsScreens.next(SubSettingActivity.class));
        assertTrue(((SwitchPreference) keyboard.findPreference("sound_on")).isChecked());
        assertTrue(Settings.getInstance().isSoundOn());
    }

    private static List<String> labels(Start.Session s) {
        List<String> labels = new ArrayList<>();
        for (Keyboard.Key key : s.ime.getRootKeyboardView().getKeyboardView().getKeyboard().getKeys()) {
            // Keys without a label are left out, so the indexes above count labelled keys only.
            if (key.label != null) {
                labels.add(key.label.toString());
            }
        }
        return labels;
    }
}
