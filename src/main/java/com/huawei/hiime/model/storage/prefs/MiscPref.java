/*
 * Stores miscellaneous input method values in the misc preferences file and is marked as a
 * ClearablePreference. The first-display flag is cached in a field at construction. The other
 * values are read from the file on every call. The data version getters return "-1" and the core
 * dictionary version returns -1 when nothing is stored.
 */
package com.huawei.hiime.model.storage.prefs;

/**
 * 杂项key-value值
 */
public class MiscPref extends BasePreference implements ClearablePreference {
    private static volatile MiscPref instance;

    /**
     * Cached copy; only setSkbFirstDisplay on this instance changes it.
     */
    private boolean skbFirstDisplay;

    private MiscPref() {
        super(PrefsManager.MISC_SHARED_PREFERENCES_NAME);
        // Defaults to true, so a fresh file counts as the first display.
        skbFirstDisplay = preferences.getBoolean(PrefsManager.SKB_FIRST_DISPLAY, true);
    }

    public static MiscPref getInstance() {
        if (instance == null) {
            synchronized (MiscPref.class) {
                if (instance == null) {
                    instance = new MiscPref();
                }
            }
        }
        return instance;
    }

    /**
     * 软键盘是否是第一次显示
     *
     * @return true表示软键盘是第一次显示
     */
    public boolean isSkbFirstDisplay() {
        return skbFirstDisplay;
    }

    /**
     * 设置软键盘是否是第一次显示
     *
     * @param first true表示软键盘是第一次显示
     */
    public void setSkbFirstDisplay(boolean first) {
        // The field is updated before the background write, so isSkbFirstDisplay reflects it at
        // once.
        skbFirstDisplay = first;
        putBoolean(PrefsManager.SKB_FIRST_DISPLAY, first);
    }

    /**
     * 获取上次使用键盘的语言
     */
    public String getLastLanguage() {
        // Defaults to "zh" when no language has been saved.
        return preferences.getString(PrefsManager.LAST_LANGUAGE, "zh");
    }

    /**
     * 设置上次使用键盘的语言
     *
     * @param language 想要改的语言
     */
    public void setLastLanguage(String language) {
        putString(PrefsManager.LAST_LANGUAGE, language);
    }

    /**
     * 是否在切换语言后，重新加载
     */
    public void setNeedLoadAfterChangeLang(boolean isNeed) {
        putBoolean(PrefsManager.IS_NEED_LOAD_AFTER_CHANGE_LANG, isNeed);
    }

    /**
     * 是否在切换语言后，重新加载
     */
    public boolean isNeedLoadAfterChangeLang() {
        return preferences.getBoolean(PrefsManager.IS_NEED_LOAD_AFTER_CHANGE_LANG, false);
    }

    /**
     * 获取核心词库版本号
     */
    public int getCoreDictVersion() {
        // -1 is returned when no core dictionary version is stored.
        return preferences.getInt(PrefsManager.CORE_DICT_VERSION, -1);
    }

    /**
     * 设置核心词库版本号
     */
    public void setCoreDictVersion(int version) {
        putInt(PrefsManager.CORE_DICT_VERSION, version);
    }

    /**
     * 获取聊天数据版本号
     */
    public String getFunnyChatDataVersion() {
        // A string "-1" is returned when no version is stored.
        return preferences.getString(PrefsManager.FUNNY_CHAT_DATA_VERSION, "-1");
    }

    /**
     * 设置聊天数据版本号
     */
    public void setFunnyChatDataVersion(String version) {
        putString(PrefsManager.FUNNY_CHAT_DATA_VERSION, version);
    }

    /**
     * 获取备用斗图首页数据版本号
     */
    public String getDoutuHomeVersion() {
        return preferences.getString(PrefsManager.DOUTU_HOME_DATA_VERSION, "-1");
    }

    /**
     * 设置备用斗图首页数据版本号
     */
    public void setDoutuHomeVersion(String version) {
        putString(PrefsManager.DOUTU_HOME_DATA_VERSION, version);
    }

    /**
     * 获取备斗图素材数据版本号
     */
    public String getDoutuCommonVersion() {
        return preferences.getString(PrefsManager.DOUTU_COMMON_DATA_VERSION, "-1");
    }

    /**
     * 设置备斗图素材数据版本号
     */
    public void setDoutuCommonVersion(String version) {
        putString(PrefsManager.DOUTU_COMMON_DATA_VERSION, version);
    }

    /**
     * 判断用户词典是否已经下载
     */
    public boolean isUserDictDownloaded() {
        // Defaults to false until setUserDictDownloaded(true) is called.
        return preferences.getBoolean(PrefsManager.USER_DICT_DOWNLOADED, false);
    }

    /**
     * 设置用户词典下载的flag
     */
    public void setUserDictDownloaded(boolean downloaded) {
        putBoolean(PrefsManager.USER_DICT_DOWNLOADED, downloaded);
    }
}
