/*
 * Holds the preference file names and the key names that the preference classes read and write.
 * The key strings are what is stored on disk, so changing a value, even an oddly spelled one,
 * loses the data saved under the old key. prefFileNames builds the on-disk names of four files
 * (settings, protocol, misc and guide) by appending ".xml". The keyboard state file and the
 * REPORT_TIME file used by ReportPref are not in that list.
 */
package com.huawei.hiime.model.storage.prefs;

import java.util.Arrays;
import java.util.List;

/**
 * SharedPreferences 文件名及键名
 */
public class PrefsManager {

    /**
     * 配置信息存储文件名称--设置部分
     */
    public static final String SETTINGS_SHARED_PREFERENCES_NAME = "INPUTMETHOD_SETTINGS";

    /**
     * 配置信息存储文件名称--协议部分
     */
    public static final String PROTOCOL_SHARED_PREFERENCES_NAME = "INPUTMETHOD_PROTOCOL";

    /**
     * 配置信息存储文件名称--杂项部分
     */
    public static final String MISC_SHARED_PREFERENCES_NAME = "INPUTMETHOD_MISC";

    /**
     * 配置信息存储文件名称--指导界面部分
     */
    public static final String GUIDE_SHARED_PREFERENCES_NAME = "INPUTMETHOD_GUIDE";

    /**
     * 配置信息存储文件名称--键盘状态及用户习惯
     */
    public static final String KEYBOARD_STATE_PREFERENCES_NAME = "INPUTMETHOD_KEYBOARD_STATE";

    /**
     * 软键盘是否是第一次显示标志key
     */
    public static final String SKB_FIRST_DISPLAY = "skb_first_display";

    /**
     * 上次键盘语言的key
     */
    public static final String LAST_LANGUAGE = "last_language";

    /**
     * 切换语言后，是否需要重新启动键盘加载
     * true,为需要，false为不需要
     */
    public static final String IS_NEED_LOAD_AFTER_CHANGE_LANG = "is_need_load_after_change_lang";
    /* ----------------协议相关常量声明开始---------------- */
    /**
     * 隐私协议版本
     */
    public static final String USER_PROTOCOL_VERSION = "user_protocol_version";

    /**
     * 隐私协议是否同意
     */
    public static final String IME_PRIVACY_PROTOCOL = "ime_privacy_protocol";

    /**
     * 隐私协议同意信息
     */
    public static final String IME_PRIVACY_PROTOCOL_INFO = "ime_privacy_protocol_info";

    /* ----------------引导界面相关常量声明开始---------------- */
    /**
     * 语言切换按键
     */
    public static final String GUIDE_LANGUAGE_KEY = "language_key_guided";

    /**
     * shift按键标志
     */
    public static final String GUIDE_SHIFT_KEY = "shift_key_guided";

    /**
     * 光标引导
     */
    public static final String GUIDE_CURSOR_MOVE = "cursor_move_guided";

    /**
     * 符号键锁定
     */
    public static final String GUIDE_SYMBOL_LOCK = "symbol_lock_guided";

    /**
     * 左滑删除操作引导
     */
    public static final String GUIDE_SLIDE_DELETE = "slide_delete_guided";

    /**
     * 切换候选词显示格式
     */
    public static final String GUIDE_SWITCH_CANDIDATE_WORD_MODE = "switch_candidate_word_mode_guided";

    /**
     * 智能候选词界面
     */
    public static final String GUIDE_SMART_CANDIDATE_WORD = "smart_candidate_word_guided";

    /* ----------------键盘状态常量声明开始---------------- */
    /**
     * 当前选中的主键盘
     */
    public static final String KEYBOARD_LAYOUT = "KEYBOARD_LAYOUT";

    /**
     * 选中的语言
     */
    public static final String SELECTED_LANGUAGES = "selected_languages";

    /**
     * 是否进入全屏手写状态
     */
    public static final String FULL_SCREEN_HANDWRITE = "full_screen_handwrite";

    /**
     * 当前是横屏还是竖屏
     */
    public static final String PORT_LAND = "portarit_landscapce";

    /**
     * Key of the password keyboard showing flag that KeyboardStatePref reads, defaulting to false.
     */
    public static final String PASSWORD_KEYBOARD_SHOWING_STATUS = "password_keyboard_showing_status";

    /**
     * 符号键是否被锁定 true:锁定
     */
    public static final String SYMBOL_LOCK = "symbol_lock";

    /**
     * 表情区域，emoji最近使用需要更新
     */
    public static final String UPDATE_RECENT_EMOJI = "update_recent_emoji";

    /**
     * 表情区域，emotion最近使用需要更新
     */
    public static final String UPDATE_RECENT_EMOTICON = "update_recent_emoticon";

    /**
     * 非英文语言下上次使用的键盘id
     */
    public static final String LAST_USED_NON_ENGLISH_MASTER_KEYBOARD = "last_used_non_english_master_keyboard";



    /**
     * 表情区tab位置
     */
    public static final String EMOTION_TAB = "emotion_tab";

    /**
     * 彩色字体状态
     */
    public static final String COLOR_FONT_STATE = "color_font_state";

    /**
     * 是否设置首选键盘
     */
    public static final String PREFERRED_KBD_SELECTED = "preferred_kbd_selected";

    /**
     * 是否设置首选键盘样式
     */
    public static final String PREFERRED_KBD_STYLE_SELECTED = "preferred_kbd_style_selected";

    /**
     * 国内用户进迭代引导时，用户选择的键盘布局
     */
    public static final String LAST_USE_CHINA_LAYOUT = "LAST_USE_CHINA_LAYOUT";

    /**
     * 核心词库版本号
     */
    public static final String CORE_DICT_VERSION = "core_dict_version";

    /**
     * 聊天数据版本号
     */
    public static final String FUNNY_CHAT_DATA_VERSION = "funny_chat_data_version";

    /**
     * 备用斗图首页数据版本号
     */
    public static final String DOUTU_HOME_DATA_VERSION = "doutu_home_version";

    /**
     * 备用斗图素材数据版本号
     */
    public static final String DOUTU_COMMON_DATA_VERSION = "doutu_common_version";

    /**
     * 用户词典是否已经下载
     */
    public static final String USER_DICT_DOWNLOADED = "user_dict_downloaded";

    /**
     * 偏好文件名列表
     */
    private static final List<String> prefFileNames = Arrays.asList(
        toXmlFileName(SETTINGS_SHARED_PREFERENCES_NAME),
        toXmlFileName(PROTOCOL_SHARED_PREFERENCES_NAME),
        toXmlFileName(MISC_SHARED_PREFERENCES_NAME),
        toXmlFileName(GUIDE_SHARED_PREFERENCES_NAME));

    /**
     * Appends the file suffix, so "INPUTMETHOD_MISC" becomes "INPUTMETHOD_MISC.xml"; the static
     * initializer of prefFileNames calls it.
     */
    private static String toXmlFileName(String sharedPreferenceName) {
        return sharedPreferenceName + ".xml";
    }
}
