/*
 * Stores keyboard state and usage habits in the keyboard state preferences file. Every getter
 * reads the file directly with its own default, and every setter saves through apply except
 * setSelectedLanguages, which uses commit. getKeyboardLayout picks the default layout from the
 * system language, the region and GuidePref's state.
 */
package com.huawei.hiime.model.storage.prefs;

import com.huawei.hiime.util.IMEUtil;

/**
 * 键盘状态值及用户习惯
 */
public class KeyboardStatePref extends BasePreference {
    private static volatile KeyboardStatePref instance;

    private KeyboardStatePref() {
        super(PrefsManager.KEYBOARD_STATE_PREFERENCES_NAME);
    }

    public static KeyboardStatePref getInstance() {
        if (instance == null) {
            synchronized (KeyboardStatePref.class) {
                if (instance == null) {
                    instance = new KeyboardStatePref();
                }
            }
        }
        return instance;
    }

    /**
     * 获取键盘布局id
     */
    public int getKeyboardLayout() {
        // When no layout is stored: an English system language gives 553718016; the China region
        // with a preferred keyboard selected gives GuidePref's last China layout; anything else
        // gives 285282560. Example: nothing stored and system language "en" returns 553718016.
        int layout;
        if (preferences.contains(PrefsManager.KEYBOARD_LAYOUT)) {
            // When the key exists, getInt returns the stored value and ignores this default.
            layout = 285282560;
        } else if (IMEUtil.isSystemLanguage("en")) {
            layout = 553718016;
        } else if (IMEUtil.isChinaRegion() && GuidePref.getInstance().isPreferredKbdSelected()) {
            layout = GuidePref.getInstance().getLastUseChinaLayout();
        } else {
            layout = 285282560;
        }
        return preferences.getInt(PrefsManager.KEYBOARD_LAYOUT, layout);
    }

    /**
     * 设置键盘布局id
     */
    public void setKeyboardLayout(int keyboardLayout) {
        putInt(PrefsManager.KEYBOARD_LAYOUT, keyboardLayout);
    }

    /**
     * 获取选择的语言
     */
    public String getSelectedLanguages() {
        return preferences.getString(PrefsManager.SELECTED_LANGUAGES, "");
    }

    /**
     * 设置选择的语言
     */
    public void setSelectedLanguages(String languages) {
        // Saved with commit, so the languages are on disk before this returns, unlike the other
        // setters here.
        commitString(PrefsManager.SELECTED_LANGUAGES, languages);
    }

    /**
     * 获取是否是全屏手写
     */
    public boolean isFullScreenHandwrite() {
        return preferences.getBoolean(PrefsManager.FULL_SCREEN_HANDWRITE, false);
    }

    /**
     * 设置是否是全屏手写
     */
    public void setFullScreenHandwrite(boolean fullScreenHandwrite) {
        putBoolean(PrefsManager.FULL_SCREEN_HANDWRITE, fullScreenHandwrite);
    }

    /**
     * 记录横竖屏
     */
    public void setPortraitLandscape(int ori) {
        putInt(PrefsManager.PORT_LAND, ori);
    }

    /**
     * 获取横竖屏状态
     */
    public int getPortraitLandscape() {
        // -1 is returned when no orientation has been recorded.
        return preferences.getInt(PrefsManager.PORT_LAND, -1);
    }

    /**
     * 获取密码键盘是否显示
     */
    public boolean isPasswordKeyboardShowing() {
        return preferences.getBoolean(PrefsManager.PASSWORD_KEYBOARD_SHOWING_STATUS, false);
    }

    /**
     * 设置密码键盘是否显示
     */
    public void setPasswordKeyboardShowing(boolean show) {
        putBoolean(PrefsManager.PASSWORD_KEYBOARD_SHOWING_STATUS, show);
    }

    /**
     * 获取符号键盘是否被锁定
     */
    public boolean isSymbolLock() {
        return preferences.getBoolean(PrefsManager.SYMBOL_LOCK, false);
    }

    /**
     * 记录符号键盘是否被锁定
     */
    public void setSymbolLock(boolean lock) {
        putBoolean(PrefsManager.SYMBOL_LOCK, lock);
    }

    /**
     * 判断是否需要更新最近使用的emoji
     */
    public boolean isUpdateRecentEmoji() {
        return preferences.getBoolean(PrefsManager.UPDATE_RECENT_EMOJI, false);
    }

    /**
     * 设置是否需要更新最近使用的emoji
     */
    public void setUpdateRecentEmoji(boolean isNeed) {
        putBoolean(PrefsManager.UPDATE_RECENT_EMOJI, isNeed);
    }

    /**
     * 判断是否需要更新最近使用的emotion
     */
    public boolean isUpdateRecentEmoticon() {
        return preferences.getBoolean(PrefsManager.UPDATE_RECENT_EMOTICON, false);
    }

    /**
     * 设置是否需要更新最近使用的emotion
     */
    public void setUpdateRecentEmoticon(boolean isNeed) {
        putBoolean(PrefsManager.UPDATE_RECENT_EMOTICON, isNeed);
    }

    public void setLastUsedNonEnglishMasterKeyboard(int keyboard) {
        putInt(PrefsManager.LAST_USED_NON_ENGLISH_MASTER_KEYBOARD, keyboard);
    }

    /**
     * 获取非英文语言下上次使用的键盘
     *
     */
    public int getLastUsedNonEnglishMasterKeyboard() {
        // Falls back to the same fixed layout id used in getKeyboardLayout.
        return preferences.getInt(PrefsManager.LAST_USED_NON_ENGLISH_MASTER_KEYBOARD,
            285282560);
    }

    /**
     * 设置表情tab位置
     */
    public void setEmotionTab(int tab) {
        putInt(PrefsManager.EMOTION_TAB, tab);
    }

    /**
     * 获取表情tab位置
     */
    public int getEmotionTab() {
        // Defaults to tab 0.
        return preferences.getInt(PrefsManager.EMOTION_TAB, 0);
    }

    /**
     * 设置是否可以显示彩色字体
     *
     * @param colorFontState 是否显示彩色字体
     */
    public void setColorFontState(boolean colorFontState) {
        putBoolean(PrefsManager.COLOR_FONT_STATE, colorFontState);
    }

    /**
     * 获取彩色字体状态
     *
     * @return 是否可以显示彩色字体
     */
    public boolean isColorFontState() {
        // Defaults to true, unlike the other flags here, which default to false.
        return preferences.getBoolean(PrefsManager.COLOR_FONT_STATE, true);
    }
}
