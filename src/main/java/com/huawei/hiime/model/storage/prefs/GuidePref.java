/*
 * Records which keyboard guide prompts have already been shown, in the guide preferences file. The
 * seven guide flags are read once in the constructor into fields, so the is-methods return cached
 * values. Each set-method turns its field to true and saves true, and nothing here resets a flag.
 * isAllGuided combines the seven fields. The preferred-keyboard flags and the last China layout
 * are read from the file on every call.
 */
package com.huawei.hiime.model.storage.prefs;

/**
 * 按键引导界面及提示界面相关SP数据
 *
 */
public class GuidePref extends BasePreference {
    /**
     * Singleton created with double-checked locking; the volatile keeps a half-built instance from
     * being seen.
     */
    private static volatile GuidePref instance;

    /**
     * Cached copies of the stored flags; only this instance's setters change them, so values
     * written to the file by other code are not seen here.
     */
    private boolean languageKeyGuided;
    private boolean shiftKeyGuided;
    private boolean cursorMoveGuided;
    private boolean symbolLockGuided;
    private boolean slideDeleteGuided; // 左滑删除
    private boolean switchCandidateWordModeGuided; // 切换候选词样式

    private boolean smartCandidateWordGuided; // 智能候选词

    private GuidePref() {
        super(PrefsManager.GUIDE_SHARED_PREFERENCES_NAME);
        // Each flag defaults to false, so on a fresh file no guide counts as shown.
        languageKeyGuided = preferences.getBoolean(PrefsManager.GUIDE_LANGUAGE_KEY, false);
        shiftKeyGuided = preferences.getBoolean(PrefsManager.GUIDE_SHIFT_KEY, false);
        cursorMoveGuided = preferences.getBoolean(PrefsManager.GUIDE_CURSOR_MOVE, false);
        symbolLockGuided = preferences.getBoolean(PrefsManager.GUIDE_SYMBOL_LOCK, false);
        slideDeleteGuided = preferences.getBoolean(PrefsManager.GUIDE_SLIDE_DELETE, false);
        switchCandidateWordModeGuided = preferences.getBoolean(PrefsManager.GUIDE_SWITCH_CANDIDATE_WORD_MODE, false);
        smartCandidateWordGuided = preferences.getBoolean(PrefsManager.GUIDE_SMART_CANDIDATE_WORD, false);
    }

    public static GuidePref getInstance() {
        if (instance == null) {
            synchronized (GuidePref.class) {
                if (instance == null) {
                    instance = new GuidePref();
                }
            }
        }
        return instance;
    }

    /**
     * 获取是否语言切引导按键
     *
     * @return 是否进行过引导
     */
    public boolean isLanguageKeyGuided() {
        return languageKeyGuided;
    }

    /**
     * 语言切换按键引导已显示
     */
    public void setLanguageKeyGuided() {
        // The field is set before the write, so isLanguageKeyGuided and isAllGuided see the change
        // even before apply reaches disk.
        languageKeyGuided = true;
        putBoolean(PrefsManager.GUIDE_LANGUAGE_KEY, true);
    }

    /**
     * 获取是否进行Shift引导
     *
     * @return 是否进行过shift按键引导
     */
    public boolean isShiftKeyGuided() {
        return shiftKeyGuided;
    }

    /**
     * Shift按键引导已显示
     */
    public void setShiftKeyGuided() {
        shiftKeyGuided = true;
        putBoolean(PrefsManager.GUIDE_SHIFT_KEY, true);
    }

    /**
     * 获取是否进行光标移动提示
     *
     * @return 是否对光标移动进行过提示
     */
    public boolean isCursorMoveGuided() {
        return cursorMoveGuided;
    }

    /**
     * 光标移动气泡提示已显示
     */
    public void setCursorMoveGuided() {
        cursorMoveGuided = true;
        putBoolean(PrefsManager.GUIDE_CURSOR_MOVE, true);
    }

    /**
     * 获取是否进行过字符键锁定引导
     *
     * @return 是否现实过字符键锁定引导
     */
    public boolean isSymbolLockGuided() {
        return symbolLockGuided;
    }

    /**
     * 字符键锁定引导已显示
     */
    public void setSymbolLockGuided() {
        symbolLockGuided = true;
        putBoolean(PrefsManager.GUIDE_SYMBOL_LOCK, true);
    }

    /**
     * 获取是否进行过左滑删除操作引导
     *
     * @return 是否现实过左滑删除引导
     */
    public boolean isSlideDeleteGuided() {
        return slideDeleteGuided;
    }

    /**
     * 左滑删除引导已显示
     */
    public void setSlideDeleteGuided() {
        slideDeleteGuided = true;
        putBoolean(PrefsManager.GUIDE_SLIDE_DELETE, true);
    }

    /**
     * 获取是否进行过切换候选词显示方式操作引导
     *
     * @return 是否现实过切换候选词方式引导
     */
    public boolean isSwitchCandidateWordModeGuided() {
        return switchCandidateWordModeGuided;
    }

    /**
     * 切换候选词显示方式引导已显示
     */
    public void setSwitchCandidateWordModeGuided() {
        switchCandidateWordModeGuided = true;
        putBoolean(PrefsManager.GUIDE_SWITCH_CANDIDATE_WORD_MODE, true);
    }

    /**
     * 获取是否进行过智能候选词操作引导
     *
     * @return 是否现实过智能候选词操作引导
     */
    public boolean isSmartCandidateWordGuided() {
        return smartCandidateWordGuided;
    }

    /**
     * 智能候选词操作引导已显示
     */
    public void setSmartCandidateWordGuided() {
        smartCandidateWordGuided = true;
        putBoolean(PrefsManager.GUIDE_SMART_CANDIDATE_WORD, true);
    }

    /**
     * 判断是否所有的键盘引导都已进行
     *
     * @return 所有键盘引导界面是否都已显示过
     */
    public boolean isAllGuided() {
        // True only when all seven cached flags are true; a single unshown guide makes it false.
        return cursorMoveGuided && languageKeyGuided && shiftKeyGuided && slideDeleteGuided && symbolLockGuided
            && switchCandidateWordModeGuided && smartCandidateWordGuided;
    }

    /**
     * 获取是否进行过首选键盘引导
     *
     * @return 是否已显示过首选键盘引导
     */
    public boolean isPreferredKbdSelected() {
        // Read from the file on each call, not cached.
        return preferences.getBoolean(PrefsManager.PREFERRED_KBD_SELECTED, false);
    }

    /**
     * 是否设置首选键盘
     */
    public void setPreferredKbdSelected(boolean preferredKbdGuided) {
        // Unlike the guide setters, this one can store false as well as true.
        putBoolean(PrefsManager.PREFERRED_KBD_SELECTED, preferredKbdGuided);
    }

    /**
     * 获取是否进行过首选键盘样式引导
     *
     * @return 是否已显示过首选键盘样式引导
     */
    public boolean isPreferredKbdStyleSelected() {
        return preferences.getBoolean(PrefsManager.PREFERRED_KBD_STYLE_SELECTED, false);
    }

    /**
     * 获取国内用户上次进引导时，选择的布局
     */
    public int getLastUseChinaLayout() {
        // Returns a fixed layout id when none is stored; KeyboardStatePref uses the same id as its
        // fallback.
        return preferences.getInt(PrefsManager.LAST_USE_CHINA_LAYOUT,
            285282560);
    }

    /**
     * 设置国内用户上次使用的布局
     */
    public void setLastUseChinaLayout(int kbdId) {
        // KeyboardStatePref.getKeyboardLayout reads this value as its default in the China region
        // once a preferred keyboard is marked selected.
        putInt(PrefsManager.LAST_USE_CHINA_LAYOUT, kbdId);
    }
}
