/*
 * Typed accessors for the input method's settings, kept in the inherited settingDao store and
 * reached through one lazily created shared instance. Each getter reads one key and supplies its
 * own default when the key is unset. Setters write through the inherited setBoolean, setInt and
 * putBoolean helpers. The first construction moves any legacy SharedPreferences data into
 * settingDao, runs the version-1 upgrade when needed and stamps the version. Grouped operations
 * flip several keys at once for the online-features and cloud-sync switches, and settingKeys
 * drives export of changed settings as SettingBean lists, which importSettingBeans writes back.
 */
package com.huawei.hiime.model.storage.prefs;

import android.content.SharedPreferences;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.R;
import com.huawei.hiime.core.LocalCore;
import com.huawei.hiime.model.bean.SettingBean;
import com.huawei.hiime.model.storage.BaseSetting;
import com.huawei.hiime.model.storage.SettingDaoImpl;
import com.huawei.hiime.util.IMEUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.PermissionUtils;
import com.huawei.hiime.util.SystemUtil;
import com.huawei.hiime.util.compat.BuildCompatUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class Settings extends BaseSetting {

    private static final String TAG = "Settings";

    /**
     * Only these keys are gathered by getSettingBeans; english_qwerty_all is in switchKeys but not
     * here, so it is not exported.
     */
    private static final String[] settingKeys = {"pinyin_qwerty_all"
        , "pinyin_nine_key", "hand_write", "chinese_stroke", "tibetan",
        "edit_py_display_pos", "sound_on", "vibrate_on", "traditional_chinsese",
        "fuzzy_pinyin_switch", "zh_fuzzy_input", "ch_fuzzy_input", "sh_fuzzy_input",
        "n_fuzzy_input", "h_fuzzy_input", "r_fuzzy_input", "k_fuzzy_input"
        , "ang_fuzzy_input", "eng_fuzzy_input", "ing_fuzzy_input", "iang_fuzzy_input"
        , "uang_fuzzy_input", "hui_fuzzy_input", "hunag_fuzzy_input",
        "keyboard_style", "auto_cap", "auto_input_space", "auto_correct",
        "handwriting_shape", "handwriting_mode", "hand_write_pen_color_state"};

    /**
     * Returned by getSwitchKeys through Arrays.asList, a fixed-size view backed by this static
     * array: add or remove throws UnsupportedOperationException, and set would write into the
     * shared array.
     */
    private static final String[] switchKeys = {"pinyin_qwerty_all"
        , "pinyin_nine_key", "hand_write", "english_qwerty_all", "chinese_stroke",
        "tibetan"};

    // The setting version used for upgrading the setting.
    public void setPrefVersion(int version) {
        setInt("pref_version", version);
    }

    public int getPrefVersion() {
        // Default 0 means no version has been stamped yet; the constructor upgrades only while
        // this is below 1.
        return settingDao.getInt("pref_version", 0);
    }

    /**
     * volatile is required by the double-checked locking in getInstance, so another thread never
     * sees a reference to a partly built instance.
     */
    private static volatile Settings sInstance;

    /**
     * Used only during construction, to read and then clear the legacy preference file.
     */
    private SharedPreferences mPrefs;

    private Settings() {
        // move settings from Sp to settingDao
        ChocolateApp app = ChocolateApp.getInstance();
        boolean needToUpgrade = false ;
        mPrefs = app.getSharedPreferences("INPUTMETHOD_SETTINGS", ChocolateApp.MODE_PRIVATE);
        Map<String, ?> allData = mPrefs.getAll();
        // Empty legacy prefs mean either a fresh install or an earlier migration; an upgrade is
        // considered only if settingDao already holds settings.
        if (allData.isEmpty()) {
            boolean hasSettings = settingDao.hasSettings();
            needToUpgrade = hasSettings;
        } else {
            needToUpgrade = true ;
            // put settings from xml prefs to settingDao
            if(settingDao.transferFromSpToSqlite(allData)){
                // clear data in shared prefs
                mPrefs.edit().clear().apply();
            }
        }
        // Example: legacy prefs with no pref_version give needToUpgrade true and version 0, so the
        // upgrade runs. A fresh install has both stores empty, so it is skipped.
        if (needToUpgrade && getPrefVersion() < 1) {
            upgradeToVersion1();
        }
        // Stamped on every path, so later process starts find version 1 and never run
        // upgradeToVersion1 again.
        setPrefVersion(1);
        // Both pinyin layouts default to on when nothing is stored; a stored or imported value for
        // these two keys is kept.
        settingDao.putBoolean("pinyin_qwerty_all", settingDao.getBoolean("pinyin_qwerty_all", true));
        settingDao.putBoolean("pinyin_nine_key", settingDao.getBoolean("pinyin_nine_key", true));
    }

    /**
     * Derives the stored vibration timing from vibrate_on: when on it uses
     * getDefaultVibratorTiming (32 or 12), and when off it uses 0.
     */
    private void upgradeToVersion1() {
        Logger.info(TAG, "enter upgrade2Version1  isVibrateOn() = " + isVibrateOn2());
        if (isVibrateOn2()) {
            // use the default vibration timing when vibration is on
            setVibratorEffectTiming(getDefaultVibratorTiming());
        } else {
            setVibratorEffectTiming(0);
        }
    }

    /**
     * The first caller runs the constructor, including the storage migration, on its own thread;
     * later calls return the cached instance without locking.
     */
    public static Settings getInstance() {
        if (sInstance == null) {
            synchronized (Settings.class) {
                if (sInstance == null) {
                    sInstance = new Settings();
                }
            }
        }
        return sInstance;
    }

    public boolean isAllowVisitContactsDict() {
        // A denied permission overrides the stored choice and forces false; otherwise an unset key
        // counts as allowed.
        if (PermissionUtils.hasDeniedPermissions("contacts_dict")) {
            return false;
        } else {
            return settingDao.getBoolean("allow_visit_contacts_dict", true);
        }
    }

    public void setAllowVisitContactsDict(boolean allow) {
        setBoolean("allow_visit_contacts_dict", allow);
        // LocalCore is asked to re-initialise after the write, so the new choice is picked up.
        LocalCore.getInstance().requestReInit();
    }

    public boolean isAutoSyncUserDict() {
        return settingDao.getBoolean("auto_sync_user_dict", true);
    }

    public void setAutoSyncUserDict(boolean autoSync) {
        setBoolean("auto_sync_user_dict", autoSync);
    }

    public boolean isAutoUpdateHotDict() {
        return settingDao.getBoolean("auto_update_hot_dict", true);
    }

    public boolean isAutoUpdateDict() {
        return settingDao.getBoolean("auto_update_dict", false);
    }

    public void setAutoUpdateDict(boolean autoSync) {
        setBoolean("auto_update_dict", autoSync);
    }

    public boolean isVibrateOn2() {
        return settingDao.getBoolean("vibrate_on", false);
    }

    public int getVibratorEffectTiming() {
        return settingDao.getInt("vibrator_effect_timing", 0);
    }

    public void setVibratorEffectTiming(int timing) {
        setInt("vibrator_effect_timing", timing);
    }

    public boolean isSoundOn() {
        return settingDao.getBoolean("sound_on", false);
    }

    public boolean isAutoCap() {
        return settingDao.getBoolean("auto_cap", true);
    }

    public void setAutoCap(boolean autoCap) {
        setBoolean("auto_cap", autoCap);
    }

    public void setCloudCandidate(boolean cloudCandidate) {
        setBoolean("cloud_candidate", cloudCandidate);
    }

    public boolean isCloudCandidate() {
        return settingDao.getBoolean("cloud_candidate", false);
    }

    /**
     * These three always report false, whatever is stored for the related keys.
     */
    public boolean isOnlineVoiceSupported() {
        return false;
    }

    public boolean isSmartReplySupported() {
        return false;
    }

    public boolean isCloudSyncSupported() {
        return false;
    }

    public boolean isIntelligentStatementInput() {
        return settingDao.getBoolean("intelligent_statement_input", false);
    }

    public void setIntelligentStatementInput(boolean input) {
        setBoolean("intelligent_statement_input", input);
    }

    /**
     * getDefaultVibratorTiming
     *
     * @return the default int
     */
    public int getDefaultVibratorTiming() {
        // 32 on Android O or later, 12 on older releases; upgradeToVersion1 stores this value when
        // vibration is on.
        return BuildCompatUtils.isAtLeastO()
            ? 32 : 12;
    }

    public int getVibratorEffectAmplitude() {
        return settingDao.getInt("vibrator_effect_amplitude", 100);
    }

    public boolean isChangeInitSetting() {
        return settingDao.getBoolean("change_init_setting", false);
    }

    public void setChangeInitSetting(boolean change) {
        setBoolean("change_init_setting", change);
    }

    /**
     * 用户第一次修改输入方式开关：写入开关值，并记下初始设置已被修改
     */
    public void putSwitchBoolean(String key, boolean value) {
        // Besides the value, change_init_setting becomes true and stays so until
        // setChangeInitSetting(false) is called.
        putBoolean(key, value);
        setChangeInitSetting(true);
    }

    public boolean isPinyinQwertyAll() {
        // The default here is false, but the constructor writes true for this key and
        // pinyin_nine_key when they are absent. After getInstance this fallback only applies if
        // the key is later removed.
        return settingDao.getBoolean("pinyin_qwerty_all", false);
    }

    public void setPinyinQwertyAll(boolean all) {
        setBoolean("pinyin_qwerty_all", all);
    }

    public void persistPinyinQwertyAll(boolean all) {
        putBoolean("pinyin_qwerty_all", all);
    }

    public boolean isPinyinNineKey() {
        return settingDao.getBoolean("pinyin_nine_key", false);
    }

    public void setPinyinNineKey(boolean nineKey) {
        setBoolean("pinyin_nine_key", nineKey);
    }

    public void persistPinyinNineKey(boolean nineKey) {
        putBoolean("pinyin_nine_key", nineKey);
    }

    public void persistHandWrite(boolean handWrite) {
        putBoolean("hand_write", handWrite);
    }

    public boolean isChineseStroke() {
        return settingDao.getBoolean("chinese_stroke", false);
    }

    public boolean isEnglishQwertyAll() {
        return settingDao.getBoolean("english_qwerty_all", false);
    }

    public void setEnglishQwertyAll(boolean all) {
        setBoolean("english_qwerty_all", all);
    }

    public void persistEnglishQwertyAll(boolean all) {
        putBoolean("english_qwerty_all", all);
    }

    public void setTibetan(boolean tib) {
        setBoolean("tibetan", tib);
    }

    public boolean isEditPyDisplayPos() {
        return settingDao.getBoolean("edit_py_display_pos", false);
    }

    public boolean isAutoInputSpace() {
        return settingDao.getBoolean("auto_input_space", true);
    }

    public void setAutoInputSpace(boolean space) {
        setBoolean("auto_input_space", space);
    }

    public boolean isAutoCorrect() {
        return settingDao.getBoolean("auto_correct", true);
    }

    public void setAutoCorrect(boolean correct) {
        setBoolean("auto_correct", correct);
    }

    public void setHandwritingShape(int shape) {
        setInt("handwriting_shape", shape);
    }

    /**
     * getHandwritingShape
     *
     * @return the hand writing shape int
     */
    public int getHandwritingShape() {
        return settingDao.getInt("handwriting_shape", 1);
    }

    public void setHandwritingMode(int mode) {
        setInt("handwriting_mode", mode);
    }

    /**
     * getHandwritingMode
     *
     * @return the hand writing mode int
     */
    public int getHandwritingMode() {
        return settingDao.getInt("handwriting_mode", 1);
    }

    public boolean isFuzzyPinyinSwitch() {
        return settingDao.getBoolean("fuzzy_pinyin_switch", true);
    }

    public int getFuzzySetNum() {
        // Unset counts fall back to 7.
        return settingDao.getInt("fuzzy_set_num", 7);
    }

    public void setFuzzySetNum(int num) {
        setInt("fuzzy_set_num", num);
    }

    public boolean isQwertyKeyboardSymbolsVisible() {
        return settingDao.getBoolean("qwerty_keyboard_symbols_visible", true);
    }

    public void setOnlineVoiceInput(boolean input) {
        setBoolean("online_voice_input", input);
    }

    public void setVerificationCodeAutomaticFilling(boolean filling) {
        setBoolean("verification_code_automatic_filling", filling);
    }

    public boolean isVerificationCodeAutomaticFilling() {
        return settingDao.getBoolean("verification_code_automatic_filling", false);
    }

    public void setHandWritePenColorState(int state) {
        setInt("hand_write_pen_color_state", state);
    }

    public int getHandWritePenColorState() {
        return settingDao.getInt("hand_write_pen_color_state", 0);
    }

    public int getHandWritePenColor(int defaultColor) {
        // Reads the state directly with the same default 0 as getHandWritePenColorState.
        int colorState = settingDao.getInt("hand_write_pen_color_state", 0);
        int color;
        // States 0 to 5 each select a colour resource; any other state, including negatives,
        // yields -1.
        switch (colorState) {
            case 0:
                color = R.color.emui_primary;
                break;
            case 1:
                color = R.color.emui_color_2;
                break;
            case 2:
                color = R.color.emui_color_1;
                break;
            case 3:
                color = R.color.emui_color_6;
                break;
            case 4:
                color = R.color.emui_color_7;
                break;
            case 5:
                color = R.color.emui_color_8;
                break;
            default:
                color = -1;
                break;
        }

        // Resource ids are positive, so only the -1 sentinel fails the test. Example: state 9
        // gives -1, and the caller's defaultColor is returned. A mapped id is resolved against the
        // themed context.
        return color > 0 ? SystemUtil.getThemedContext().getColor(color) : defaultColor;
    }

    public void setKeyboardStyle(int style) {
        setInt("keyboard_style", style);
    }

    public int getKeyboardStyle() {
        // -1 marks that no style has been stored; any stored value wins over the fallbacks below.
        int style = settingDao.getInt("keyboard_style", -1);
        if (style != -1) {
            return style;
        }
        // Without smart keyboard support the fallback is 2, and the guide preference is not
        // consulted.
        if (!IMEUtil.isSmartKeyboardSupported()) {
            return 2;
        }

        if (GuidePref.getInstance().isPreferredKbdStyleSelected()) {
            // With the key unset, this second read returns its default 1. A guide selection
            // therefore yields style 1 rather than 2.
            return settingDao.getInt("keyboard_style", 1);
        }

        return 2;
    }

    /**
     * Enable the online feature switch as single switch.
     *
     * @param enabled
     *            True if enabled, false otherwise.
     */
    public void setOnlineFeaturesEnabled(boolean enabled) {
        // Disabling clears the statement-input, verification-code, dictionary-update, contacts and
        // cloud-candidate flags, then turns off the whole cloud-sync group.
        if (!enabled) {
            setIntelligentStatementInput(false);
            settingDao.putBoolean("intelligent_statement_input", false);
            settingDao.putBoolean("verification_code_automatic_filling", false);
            settingDao.putBoolean("auto_update_dict", false);
            settingDao.putBoolean("allow_visit_contacts_dict", false);
            settingDao.putBoolean("cloud_candidate", false);
            settingDao.putBoolean("allow_visit_contacts_dict", false);
            setCloudSync(false);
        }

        // These writes run on both paths. Example: enabled=true sets cloud_candidate,
        // auto_sync_user_dict_in_wifi and online_voice_input to true and marks the privacy
        // protocol accepted, while the keys cleared in the disable branch keep their values.
        settingDao.putBoolean("cloud_candidate", enabled);
        settingDao.putBoolean("auto_sync_user_dict_in_wifi", enabled);
        settingDao.putBoolean("online_voice_input", enabled);
        ProtocolPref.getInstance().setPrivacyProtocolAccepted(enabled);
        ProtocolPref.getInstance().setPrivacyProtocolInfo(enabled);
    }

    public boolean isSmartReplyDownloaded() {
        return settingDao.getBoolean("is_smart_reply_downloaded", false);
    }

    public void setCloudSync(boolean sync) {
        // One flag drives four keys, each read back by its own getter below.
        settingDao.putBoolean("cloud_sync", sync);
        settingDao.putBoolean("auto_cloud_sync_wifi", sync);
        settingDao.putBoolean("user_dict_back_up", sync);
        settingDao.putBoolean("ime_settings_back_up", sync);
    }

    public boolean isCloudSync() {
        return settingDao.getBoolean("cloud_sync", false);
    }

    public boolean isAutoCloudSyncWifi() {
        return settingDao.getBoolean("auto_cloud_sync_wifi", false);
    }

    public boolean isUserDictBackUp() {
        return settingDao.getBoolean("user_dict_back_up", false);
    }

    public boolean isImeSettingsBackUp() {
        return settingDao.getBoolean("ime_settings_back_up", false);
    }

    public List<SettingBean> getSettingBeans(long syncTime) {
        List<SettingBean> settingBeans;
        // -1 is passed through unchanged. Any other time is integer-divided by 1000, e.g.
        // 1,500,999 becomes 1,500, so the remainder is dropped before the diff query.
        if (syncTime == -1) {
            settingBeans = settingDao.getDiffSettings(settingKeys, -1);
        } else {
            settingBeans = settingDao.getDiffSettings(settingKeys, syncTime / 1000);
        }
        return settingBeans;
    }

    public List<String> getSwitchKeys() {
        return Arrays.asList(switchKeys);
    }

    public boolean importSettingBeans(List<SettingBean> settings) {
        // Returns the DAO's result unchanged; the input list goes straight to overwriteSettings.
        return settingDao.overwriteSettings(settings);
    }

    public SettingDaoImpl getSettingDao() {
        // Callers using the DAO directly bypass the per-key defaults and the side effects applied
        // by these accessors.
        return settingDao;
    }
}
