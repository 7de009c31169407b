/*
 * Manages the switches that choose which keyboard layouts are available, and the stored current
 * layout in KeyboardStatePref. On creation, each layout switch is wrapped in a KeyboardSettingItem
 * with its locale, title and keyboard id, given a localised title, and set from stored settings or
 * from defaults. At least one of the two Chinese layouts is kept switched on by disabling the last
 * one that is on. When the screen stops, the layout in use at creation is kept if its switch is
 * still on; otherwise the first checked layout in a language-based priority order is stored.
 */
package com.huawei.hiime.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.huawei.hiime.R;
import com.huawei.hiime.activity.UserProtocolDialogHelper;
import com.huawei.hiime.model.storage.prefs.KeyboardStatePref;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.ui.preference.ImeSwitchPreference;
import com.huawei.hiime.util.IMEUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.PermissionUtils;
import com.huawei.hiime.util.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Keyboard Setting Fragment, used to control keyboard to enable and disable
 */
public class KeyboardSettingFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * All three layout items, including English.
     */
    private List<KeyboardSettingItem> items;
    /**
     * Only the two Chinese items, the ones subject to the rule that one must stay on; English is
     * removed in restoreState.
     */
    private List<KeyboardSettingItem> enabledItems;

    private ImeSwitchPreference qwertyAllPreference;
    private ImeSwitchPreference nineKeyPreference;
    private ImeSwitchPreference englishQwertyPreference;
    private ImeSwitchPreference soundOnPreference;

    /**
     * Read at the end of onCreate, before the user changes anything here, so onStop can keep this
     * layout if it is still switched on.
     */
    private int initialKeyboardId;
    private KeyboardSettingFragment.KeyboardSettingItem englishItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(R.string.keyboard_setting);
        addPreferencesFromResource(R.xml.preferences_keyboard_setting);

        // initPreferences builds items, which the following three calls iterate over, so it must
        // run first.
        initPreferences();
        disableSoundOn();
        registerListeners();
        initDefaults();
        restoreState();
        initialKeyboardId = KeyboardStatePref.getInstance().getKeyboardLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initPreferences() {
        qwertyAllPreference = (ImeSwitchPreference) findPreference("pinyin_qwerty_all");
        nineKeyPreference = (ImeSwitchPreference) findPreference("pinyin_nine_key");
        englishQwertyPreference = (ImeSwitchPreference) findPreference("english_qwerty_all");
        soundOnPreference = (ImeSwitchPreference) findPreference("sound_on");

        items = new ArrayList<>();
        // Each item pairs a switch with its title string, its locale and the keyboard id that is
        // stored when it becomes the current layout.
        items.add(new KeyboardSettingItem(qwertyAllPreference, Locale.CHINESE,
                R.string.chinese_qwerty, true, 285282560));
        items.add(new KeyboardSettingItem(nineKeyPreference, Locale.CHINESE,
                R.string.chinese_9key, true, 301993984));
        englishItem = new KeyboardSettingItem(englishQwertyPreference, Locale.ENGLISH,
                R.string.english_qwerty_all, true, 553718016);
        items.add(englishItem);
    }

    private void disableSoundOn() {
        soundOnPreference.loadChecked(false);
    }

    private void registerListeners() {
        for (KeyboardSettingItem item : items) {
            item.preference.setOnPreferenceChangeListener(this);
            item.preference.setOnPreferenceClickListener(this);
        }
        findPreference("online_voice_input").setOnPreferenceChangeListener(this);
    }

    private void initDefaults() {
        // The English switch is set on each time the screen is created, before any stored state is
        // read.
        englishQwertyPreference.setChecked(true);

        for (KeyboardSettingItem item : items) {
            updateItemTitle(item);
        }
    }

    private void updateItemTitle(KeyboardSettingItem item) {
        // Taken before the null check; the check only guards the item's own fields.
        String currentLanguage = getResources().getConfiguration().locale.getLanguage();
        if (item == null || item.preference == null || item.locale == null) {
            return;
        }
        // The title is always localised into the item's own locale, and the summary is cleared
        // only when that locale's language equals the UI language.
        boolean isSameLanguage = TextUtils.equals(item.locale.getLanguage(), currentLanguage);
        String titleString = TextUtil.getLocalizedString(getActivity(), item.locale, item.titleResId);
        if (isSameLanguage) {
            item.preference.setSummary(null);
        }
        item.preference.setTitle(titleString);
    }

    private void restoreState() {
        // Copying items and removing englishItem relies on KeyboardSettingItem.equals, which
        // matches on preference key.
        enabledItems = new ArrayList<>(items);
        enabledItems.remove(englishItem);

        // Stored values are used only after the user has changed a layout switch at least once
        // (onPreferenceChange sets the flag); until then the defaults apply.
        if (Settings.getInstance().isChangeInitSetting()) {
            // This local list shadows the field and only counts the switches that are on; the
            // field keeps both Chinese items.
            List<KeyboardSettingItem> enabledItems = new ArrayList<>();
            for (KeyboardSettingItem item : this.enabledItems) {
                final String key = item.preference.getKey();
                // Each switch is read under its own preference key, and a missing value counts as
                // off.
                boolean isEnabled = Settings.getInstance().getSettingDao().getBoolean(key, false);
                item.preference.setChecked(isEnabled);
                if (isEnabled) {
                    enabledItems.add(item);
                }
            }
            // The last enabled keyboard cannot be switched off
            if (enabledItems.size() == 1) {
                enabledItems.get(0).preference.setEnabled(false);
            }
        } else {
            initDefaultSwitches();
        }
    }

    private void initDefaultSwitches() {
        // Both Chinese switches start on unless IMEUtil reports the language "bo" as enabled, in
        // which case both start off; English always starts on.
        boolean araEnabled = IMEUtil.isLanguageEnabled("bo");

        qwertyAllPreference.setChecked(!araEnabled);
        nineKeyPreference.setChecked(!araEnabled);

        englishQwertyPreference.setChecked(true);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Logger.debug("KeyboardSettingFragment", "onPreferenceChange");

        if (!(preference instanceof ImeSwitchPreference)) {
            return true;
        }

        // Every layout key updates the lock on the last enabled switch and marks the settings as
        // changed, so restoreState reads stored values from then on.
        switch (preference.getKey()) {
            case "pinyin_qwerty_all":
            case "pinyin_nine_key":
            case "hand_write":
            case "chinese_stroke":
            case "english_qwerty_all":
            case "tibetan":
                updateEnabledState(preference);
                Settings.getInstance().setChangeInitSetting(true);
                break;
            case "online_voice_input":
                // Turning the switch off, or on with no denied permission, breaks out and returns
                // true so the framework stores the new value.
                if ((Boolean) newValue) {
                    // Returning false keeps the switch off; onActivityResult turns it on when
                    // the permission is granted (request code 100).
                    if (PermissionUtils.hasDeniedPermissions("voice_input")) {
                        UserProtocolDialogHelper.startActivityRemindDialogForResult(this,
                                "voice_input", 100, true);
                        return false;
                    }
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Runs from onPreferenceChange, before the framework stores the new value, so isChecked still
     * shows the old state. English returns early and is never locked.
     */
    private void updateEnabledState(Preference preference) {
        if (preference == englishItem.preference) {
            return;
        }
        List<KeyboardSettingItem> enabledItems = new ArrayList<>();
        for (KeyboardSettingItem item : this.enabledItems) {
            if (item.preference.isChecked()) {
                enabledItems.add(item);
            }
        }

        // Two Chinese switches on and the tapped one currently on means it is being turned off:
        // the other is disabled, since it is now the last one on, and becomes the stored layout.
        if (enabledItems.size() == 2) {
            if (((ImeSwitchPreference) preference).isChecked()) {
                for (KeyboardSettingItem item : enabledItems) {
                    if (!item.preference.getKey().equals(preference.getKey())) {
                        item.preference.setEnabled(false);
                        KeyboardStatePref.getInstance().setKeyboardLayout(item.keyboardId);
                        break;
                    }
                }
            }
        } else if (enabledItems.size() == 1) {
            if (!((ImeSwitchPreference) preference).isChecked()) {
                enabledItems.get(0).preference.setEnabled(true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("KeyboardSettingFragment",
                "onActivityResult: requestCode = " + requestCode + " resultCode = " + resultCode);
        // Request code 100 matches the reminder dialog launched from onPreferenceChange.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            ((ImeSwitchPreference) findPreference("online_voice_input")).setChecked(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The layout in use at creation wins if its switch is still on.
        if (applyCurrentKeyboard()) {
            return;
        }

        // Keyboard ids in order of preference, depending on the system language
        int[] localesPriority;
        // A Chinese UI prefers the Chinese layouts first; any other language puts the English id
        // first. Ids that no item carries never match and are passed over.
        if (Locale.CHINESE.getLanguage()
                .equals(getResources().getConfiguration().locale.getLanguage())) {
            localesPriority = new int[] { 285282560, 301993984, 335548416, 553718016, 1157697792 };
        } else {
            localesPriority = new int[] { 553718016, 285282560, 301993984, 335548416, 1157697792 };
        }
        // The first id in the order whose item is checked is stored. For example, with an English
        // UI and the English switch on, the English id is stored; if no switch is on, the stored
        // layout is left as it was.
        for (int locale : localesPriority) {
            for (KeyboardSettingItem item : items) {
                if (locale == item.keyboardId) {
                    if (item.preference.isChecked()) {
                        KeyboardStatePref.getInstance().setKeyboardLayout(item.keyboardId);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns true, after re-storing the id, only when the item holding initialKeyboardId is still
     * checked.
     */
    private boolean applyCurrentKeyboard() {
        for (KeyboardSettingItem item : items) {
            if (initialKeyboardId == item.keyboardId) {
                if (item.preference.isChecked()) {
                    KeyboardStatePref.getInstance().setKeyboardLayout(item.keyboardId);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning false leaves the click to the framework's default handling.
        return false;
    }

    /**
     * Ties a layout switch to its display locale, title resource and keyboard id.
     */
    private static class KeyboardSettingItem {
        ImeSwitchPreference preference;

        @StringRes
        int titleResId;
        Locale locale;
        boolean defaultOn;
        int keyboardId;

        KeyboardSettingItem(ImeSwitchPreference preference, Locale locale, int titleResId, boolean defaultOn,
                int keyboardId) {
            this.preference = preference;
            this.locale = locale;
            this.titleResId = titleResId;
            this.defaultOn = defaultOn;
            this.keyboardId = keyboardId;
        }

        @Override
        public boolean equals(Object object) {
            // Two items are equal when their preferences share a key, which is what the remove
            // call in restoreState depends on.
            if (object instanceof KeyboardSettingItem) {
                return this.preference.getKey().equals(((KeyboardSettingItem) object).preference.getKey());
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(preference, locale, titleResId, defaultOn, keyboardId);
        }
    }
}
