/*
 * Holds the Chinese input settings: a traditional Chinese switch, a cloud candidate switch, a
 * fuzzy pinyin master switch and fourteen fuzzy check boxes. The check boxes live in two parallel
 * lists, preferences and keys in the same order, and a box's list position is its bit in the
 * stored mask. The master switch adds the check boxes to the screen or removes them. Each check
 * box click rebuilds the whole mask from every box and stores it through Settings.setFuzzySetNum.
 * Turning cloud candidates on is gated by the "cloud_input" permission through a reminder dialog
 * with request code 100.
 */
package com.huawei.hiime.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.support.annotation.Nullable;

import com.huawei.hiime.R;
import com.huawei.hiime.activity.UserProtocolDialogHelper;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.ui.preference.ImeCheckBoxPreference;
import com.huawei.hiime.ui.preference.ImeSwitchPreference;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen for Chinese input and fuzzy pinyin.
 */
public class InputCnSettingFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * One field per fuzzy check box. Each field also sits in fuzzyPreferences, and its key sits at
     * the same index in fuzzyKeys.
     */
    private ImeCheckBoxPreference zhFuzzyPreference;

    private ImeCheckBoxPreference chFuzzyPreference;

    private ImeCheckBoxPreference shFuzzyPreference;

    private ImeCheckBoxPreference nFuzzyPreference;

    private ImeCheckBoxPreference hFuzzyPreference;

    private ImeCheckBoxPreference rFuzzyPreference;

    private ImeCheckBoxPreference kFuzzyPreference;

    private ImeCheckBoxPreference angFuzzyPreference;

    private ImeCheckBoxPreference engFuzzyPreference;

    private ImeCheckBoxPreference ingFuzzyPreference;

    private ImeCheckBoxPreference iangFuzzyPreference;

    private ImeCheckBoxPreference uangFuzzyPreference;

    private ImeCheckBoxPreference huiFuzzyPreference;

    private ImeCheckBoxPreference hunagFuzzyPreference;

    /**
     * The settings singleton, captured once when the fragment is constructed.
     */
    private Settings settings = Settings.getInstance();

    /**
     * Stays null if the layout has no "traditional_chinsese" key; initFuzzyDefaults checks for
     * that.
     */
    private ImeSwitchPreference traditionalChinesePreference = null;

    private ImeSwitchPreference fuzzyPinyinPreference = null;

    /**
     * Index i here is bit i of the stored mask and matches fuzzyKeys at i; the list is filled in
     * onActivityCreated.
     */
    private List<ImeCheckBoxPreference> fuzzyPreferences = new ArrayList<>();

    /**
     * Key list parallel to fuzzyPreferences; onFuzzyItemChanged uses it to turn a key into an
     * index.
     */
    private List<String> fuzzyKeys = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("InputCnSettingFragment", "enter onCreate()");

        setActionBarTitle(R.string.input_chinese_setting_label);
        addPreferencesFromResource(R.xml.preference_input_cn);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The order matters. The lists must be populated after the lookups or they would hold
        // nulls, and initFuzzyDefaults needs the lists because toggleFuzzyItems walks them.
        super.onActivityCreated(savedInstanceState);
        findTraditionalPreference();
        findFuzzyPreferences();
        populateFuzzyLists();
        initFuzzyDefaults();
        registerFuzzyListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void findTraditionalPreference() {
        // The key string must match the XML exactly as spelled here.
        traditionalChinesePreference = (ImeSwitchPreference) findPreference("traditional_chinsese");
    }

    private void findFuzzyPreferences() {
        fuzzyPinyinPreference = (ImeSwitchPreference) findPreference("fuzzy_pinyin_switch");
        zhFuzzyPreference = (ImeCheckBoxPreference) findPreference("zh_fuzzy_input");
        chFuzzyPreference = (ImeCheckBoxPreference) findPreference("ch_fuzzy_input");
        shFuzzyPreference = (ImeCheckBoxPreference) findPreference("sh_fuzzy_input");
        nFuzzyPreference = (ImeCheckBoxPreference) findPreference("n_fuzzy_input");
        hFuzzyPreference = (ImeCheckBoxPreference) findPreference("h_fuzzy_input");
        rFuzzyPreference = (ImeCheckBoxPreference) findPreference("r_fuzzy_input");
        kFuzzyPreference = (ImeCheckBoxPreference) findPreference("k_fuzzy_input");
        angFuzzyPreference = (ImeCheckBoxPreference) findPreference("ang_fuzzy_input");
        engFuzzyPreference = (ImeCheckBoxPreference) findPreference("eng_fuzzy_input");
        ingFuzzyPreference = (ImeCheckBoxPreference) findPreference("ing_fuzzy_input");
        iangFuzzyPreference = (ImeCheckBoxPreference) findPreference("iang_fuzzy_input");
        uangFuzzyPreference = (ImeCheckBoxPreference) findPreference("uang_fuzzy_input");
        huiFuzzyPreference = (ImeCheckBoxPreference) findPreference("hui_fuzzy_input");
        hunagFuzzyPreference = (ImeCheckBoxPreference) findPreference("hunag_fuzzy_input");
    }

    private void populateFuzzyLists() {
        // The order of these adds fixes the bit layout of the saved mask; it must match the order
        // of fuzzyKeys below.
        fuzzyPreferences.add(zhFuzzyPreference);
        fuzzyPreferences.add(chFuzzyPreference);
        fuzzyPreferences.add(shFuzzyPreference);
        fuzzyPreferences.add(nFuzzyPreference);
        fuzzyPreferences.add(hFuzzyPreference);
        fuzzyPreferences.add(rFuzzyPreference);
        fuzzyPreferences.add(kFuzzyPreference);
        fuzzyPreferences.add(angFuzzyPreference);
        fuzzyPreferences.add(engFuzzyPreference);
        fuzzyPreferences.add(ingFuzzyPreference);
        fuzzyPreferences.add(iangFuzzyPreference);
        fuzzyPreferences.add(uangFuzzyPreference);
        fuzzyPreferences.add(huiFuzzyPreference);
        fuzzyPreferences.add(hunagFuzzyPreference);

        fuzzyKeys.add("zh_fuzzy_input");
        fuzzyKeys.add("ch_fuzzy_input");
        fuzzyKeys.add("sh_fuzzy_input");
        fuzzyKeys.add("n_fuzzy_input");
        fuzzyKeys.add("h_fuzzy_input");
        fuzzyKeys.add("r_fuzzy_input");
        fuzzyKeys.add("k_fuzzy_input");
        fuzzyKeys.add("ang_fuzzy_input");
        fuzzyKeys.add("eng_fuzzy_input");
        fuzzyKeys.add("ing_fuzzy_input");
        fuzzyKeys.add("iang_fuzzy_input");
        fuzzyKeys.add("uang_fuzzy_input");
        fuzzyKeys.add("hui_fuzzy_input");
        fuzzyKeys.add("hunag_fuzzy_input");
    }

    private void registerFuzzyListeners() {
        zhFuzzyPreference.setOnPreferenceClickListener(this);
        chFuzzyPreference.setOnPreferenceClickListener(this);
        shFuzzyPreference.setOnPreferenceClickListener(this);
        nFuzzyPreference.setOnPreferenceClickListener(this);
        hFuzzyPreference.setOnPreferenceClickListener(this);
        rFuzzyPreference.setOnPreferenceClickListener(this);
        kFuzzyPreference.setOnPreferenceClickListener(this);
        angFuzzyPreference.setOnPreferenceClickListener(this);
        engFuzzyPreference.setOnPreferenceClickListener(this);
        ingFuzzyPreference.setOnPreferenceClickListener(this);
        iangFuzzyPreference.setOnPreferenceClickListener(this);
        uangFuzzyPreference.setOnPreferenceClickListener(this);
        huiFuzzyPreference.setOnPreferenceClickListener(this);
        hunagFuzzyPreference.setOnPreferenceClickListener(this);

        fuzzyPinyinPreference.setOnPreferenceChangeListener(this);
        // The cloud candidate switch has no field; its listener is attached by key.
        findPreference("cloud_candidate").setOnPreferenceChangeListener(this);
    }

    private void initFuzzyDefaults() {
        // Loads each box's saved state, with true passed for zh, ch, sh and the master switch.
        // This happens before the master switch decides whether the boxes stay on screen.
        zhFuzzyPreference.loadChecked(true);
        chFuzzyPreference.loadChecked(true);
        shFuzzyPreference.loadChecked(true);
        nFuzzyPreference.loadChecked(false);
        hFuzzyPreference.loadChecked(false);
        rFuzzyPreference.loadChecked(false);
        kFuzzyPreference.loadChecked(false);
        angFuzzyPreference.loadChecked(false);
        engFuzzyPreference.loadChecked(false);
        ingFuzzyPreference.loadChecked(false);
        iangFuzzyPreference.loadChecked(false);
        uangFuzzyPreference.loadChecked(false);
        huiFuzzyPreference.loadChecked(false);
        hunagFuzzyPreference.loadChecked(false);

        if (traditionalChinesePreference != null) {
            traditionalChinesePreference.loadChecked(false);
        }
        fuzzyPinyinPreference.loadChecked(true);
        // With the master switch off, all fourteen boxes are removed from the screen at startup.
        toggleFuzzyItems(fuzzyPinyinPreference.isChecked());
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        // A null preference is accepted unchanged.
        if (preference == null) {
            return true;
        }
        Logger.info("InputCnSettingFragment", "onPreferenceChange:" + preference.getKey());
        switch (preference.getKey()) {
        case "cloud_candidate":
            boolean isTurnOn = (boolean) o;
            // When turning on without the permission, the reminder dialog opens, and returning
            // false keeps the switch off until onActivityResult checks it.
            if (isTurnOn && PermissionUtils.hasDeniedPermissions("cloud_input")) {
                UserProtocolDialogHelper.startActivityRemindDialogForResult(
                        this, "cloud_input", 100, true);

                return false;
            }
            break;
        case "fuzzy_pinyin_switch":
            Logger.info("InputCnSettingFragment", "onPreferenceClick:FUZZY_PINYIN_SWITCH");
            // A change listener runs before the new value is applied, so isChecked still holds the
            // old state and its negation is the new one. For example, going from off to on reads
            // false and calls toggleFuzzyItems(true), which adds the boxes.
            toggleFuzzyItems(!fuzzyPinyinPreference.isChecked());
            break;
        default:
            break;
        }
        // Returning true lets the preference apply and persist the new value.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Fuzzy check boxes are handled first and end the click here.
        if (consumeFuzzyClick(preference)) {
            return false;
        }
        if (preference == null) {
            return false;
        }
        String key = preference.getKey();
        switch (key) {
        case "fuzzy_pinyin_switch":
            Logger.info("InputCnSettingFragment", "onPreferenceClick:FUZZY_PINYIN_SWITCH");
            toggleFuzzyItems(true);
            break;
        default:
            break;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.debug("InputCnSettingFragment", "onActivityResult: requestCode = " + requestCode
                + " resultCode = " + resultCode);
        // 100 is the cloud_input request code from onPreferenceChange. Only RESULT_OK turns the
        // switch on; a cancelled dialog leaves it off.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            ((ImeSwitchPreference) findPreference("cloud_candidate")).setChecked(true);
        }
    }

    /**
     * Returns true for exactly the fourteen fuzzy keys, after saving the mask, and false for
     * anything else or for null.
     */
    private boolean consumeFuzzyClick(Preference preference) {
        if (preference == null) {
            return false;
        }
        boolean isConsumed = false;
        switch (preference.getKey()) {
        case "zh_fuzzy_input":
        case "ch_fuzzy_input":
        case "sh_fuzzy_input":
        case "n_fuzzy_input":
        case "h_fuzzy_input":
        case "r_fuzzy_input":
        case "k_fuzzy_input":
        case "ang_fuzzy_input":
        case "eng_fuzzy_input":
        case "ing_fuzzy_input":
        case "iang_fuzzy_input":
        case "uang_fuzzy_input":
        case "hui_fuzzy_input":
        case "hunag_fuzzy_input":
            onFuzzyItemChanged(preference.getKey());
            isConsumed = true;
            break;
        default:
            break;
        }
        return isConsumed;
    }

    private void onFuzzyItemChanged(String preferenceKey) {
        Logger.info("InputCnSettingFragment", "onFuzzyItemCheckedStatusChanged:" + preferenceKey);
        // The key is always one of the fourteen listed in consumeFuzzyClick, so indexOf finds it,
        // and the same index addresses fuzzyPreferences because the lists are parallel.
        int index = fuzzyKeys.indexOf(preferenceKey);
        ImeCheckBoxPreference targetPreference = fuzzyPreferences.get(index);
        if (targetPreference != null) {
            // The whole mask is rebuilt from every box, not just the clicked one.
            saveFuzzyBitmask();
        }
    }

    /**
     * Shows or hides the check boxes by adding them to the preference screen or removing them from
     * it.
     */
    private void toggleFuzzyItems(boolean isOpen) {
        Logger.info("InputCnSettingFragment", "fuzzy switch is open ? " + isOpen);
        if (isOpen) {
            if (fuzzyPreferences != null) {
                for (ImeCheckBoxPreference item : fuzzyPreferences) {
                    getPreferenceScreen().addPreference(item);
                }
            }
            int fuzzyMode = settings.getFuzzySetNum();
            Logger.debug("InputCnSettingFragment", "updateFuzzyCheckEnableStatus --> fuzzyMode: " + fuzzyMode);
        } else {
            if (fuzzyPreferences != null) {
                for (ImeCheckBoxPreference item : fuzzyPreferences) {
                    getPreferenceScreen().removePreference(item);
                }
            }
        }
    }

    /**
     * Stores the checked fuzzy items as a bit mask, one bit per item in list order.
     */
    private void saveFuzzyBitmask() {
        // Sixteen slots hold the fourteen boxes; the top two are always 0.
        int[] binaryNumber = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int size = fuzzyPreferences.size();
        for (int index = 0; index < size; index++) {
            ImeCheckBoxPreference preference = fuzzyPreferences.get(index);
            if (preference.isChecked()) {
                // The box's list position becomes its bit number.
                int checkedIndex = fuzzyPreferences.indexOf(preference);
                binaryNumber[checkedIndex] = 1;
                Logger.debug("InputCnSettingFragment", " index of setRadioButtonStatus: " + checkedIndex);
            }
        }
        StringBuilder sb = new StringBuilder();
        // The slots are appended in reverse, so slot 0 lands rightmost as the least significant
        // bit. For example, zh and ch checked give "0000000000000011", which is 3; sh alone gives
        // "0000000000000100", which is 4.
        for (int i = binaryNumber.length - 1; i >= 0; i--) {
            sb.append(binaryNumber[i]);
        }
        String binaryString = sb.toString();
        int radix = 2;
        int octalNum = 0;
        try {
            // The string holds only 0s and 1s, at most sixteen digits (65535), so base-2 parsing
            // fits an int; on failure octalNum stays 0.
            octalNum = Integer.parseInt(binaryString, radix);
        } catch (NumberFormatException e) {
            Logger.debug("InputCnSettingFragment", "setRadioButtonStatus: " + e);
        }
        // The mask is stored even when it is 0, which means no fuzzy box is checked.
        settings.setFuzzySetNum(octalNum);
        Logger.debug("InputCnSettingFragment", " binaryString: " + binaryString + " octalNum: " + octalNum);
    }
}
