package com.huawei.hiime.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.LocaleList;
import android.provider.Settings.Secure;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.KeyboardSwitcher;
import com.huawei.hiime.model.storage.prefs.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 输入法的公共判断：启用的键盘、键盘切换列表、系统语言与输入法的启用状态
 * <p>
 * 键盘的下标：0 中文全键盘，1 中文九宫格，2 英文全键盘，3 笔画，4 手写，5 藏文
 */
public final class IMEUtil {
    private static final int MODE_QWERTY_PINYIN = 285282560;
    private static final int MODE_NINE_KEY_PINYIN = 301993984;
    private static final int MODE_QWERTY_ENGLISH = 553718016;
    private static final int MODE_STROKE = 276828160;
    private static final int MODE_HAND_WRITE = 335548416;
    private static final int MODE_TIBETAN = 1157697792;

    /** 按下标排列的键盘模式 */
    private static final int[] KEYBOARD_MODES = {MODE_QWERTY_PINYIN, MODE_NINE_KEY_PINYIN,
        MODE_QWERTY_ENGLISH, MODE_STROKE, MODE_HAND_WRITE, MODE_TIBETAN};

    /** 中文键盘的下标，按默认的先后 */
    private static final int[] CHINA_KEYBOARDS = {0, 1, 3, 4};

    /**
     * The letters of keys 2 to 9 in order, with groups split by single spaces. The number of
     * spaces before a letter picks its key.
     */
    private static final String NINE_KEY_LETTERS = "abc def ghi jkl mno pqrs tuv wxyz";

    /**
     * Replaced as a whole and never changed in place. Being volatile, a list built on one thread
     * is seen complete on others.
     */
    private static volatile List<Integer> enabledKeyboards;

    private IMEUtil() {
    }

    /**
     * 读取设置中启用的键盘；reload 为 false 时已读过就不再读
     */
    public static void init(boolean reload) {
        // Two threads may both load on first use. Each builds a fresh list and the last one
        // written wins.
        if (reload || enabledKeyboards == null) {
            updateInputSettings();
        }
    }

    /**
     * 设置中启用的键盘变了，重新读取
     */
    public static void updateInputSettings() {
        Settings settings = Settings.getInstance();
        // Indices are added in ascending order, so the switch bubble lists keyboards by index.
        List<Integer> list = new ArrayList<Integer>();
        if (settings.isPinyinQwertyAll()) {
            list.add(0);
        }
        if (settings.isPinyinNineKey()) {
            list.add(1);
        }
        // 英文键盘不能关闭
        list.add(2);
        if (settings.isChineseStroke()) {
            list.add(3);
        }
        if (settings.getSettingDao().getBoolean("hand_write", false)) {
            list.add(4);
        }
        if (settings.getSettingDao().getBoolean("tibetan", false)) {
            list.add(5);
        }
        // Unmodifiable, so callers of getEnabledKeyboardList cannot change the shared list.
        enabledKeyboards = Collections.unmodifiableList(list);
    }

    /**
     * 启用的键盘的下标
     */
    public static List<Integer> getEnabledKeyboardList() {
        init(false);
        return enabledKeyboards;
    }

    /**
     * 键盘切换气泡中的各项：启用的键盘的下标
     */
    public static Integer[] getSwitchModes() {
        List<Integer> list = getEnabledKeyboardList();
        // Returns a copy. Changing the array does not change the enabled list.
        return list.toArray(new Integer[list.size()]);
    }

    /**
     * 键盘下标对应的键盘模式，未知的下标为中文全键盘
     */
    public static int getKeyMode(int index) {
        if (index < 0 || index >= KEYBOARD_MODES.length) {
            return MODE_QWERTY_PINYIN;
        }
        return KEYBOARD_MODES[index];
    }

    /**
     * 默认的中文键盘：启用的中文键盘中排在最前的，都没启用时为中文全键盘
     */
    public static int getDefaultChinaMode() {
        List<Integer> list = getEnabledKeyboardList();
        // The order of CHINA_KEYBOARDS decides, not the order of the enabled list. If only stroke
        // and handwriting are enabled, stroke wins.
        for (int index : CHINA_KEYBOARDS) {
            if (list.contains(index)) {
                return KEYBOARD_MODES[index];
            }
        }
        return MODE_QWERTY_PINYIN;
    }

    /**
     * 启用的键盘变了之后，保存的中文键盘已关闭时换成默认的中文键盘
     */
    public static int convertKeyboardType(int keyboardType, KeyboardSwitcher keyboardSwitcher) {
        // Modes the switcher does not count as Chinese are returned as they are.
        if (!keyboardSwitcher.isChineseModeId(keyboardType)) {
            return keyboardType;
        }
        for (int i = 0; i < KEYBOARD_MODES.length; i++) {
            // A mode that is not in KEYBOARD_MODES is never replaced and falls through unchanged.
            if (KEYBOARD_MODES[i] == keyboardType && !getEnabledKeyboardList().contains(i)) {
                return getDefaultChinaMode();
            }
        }
        return keyboardType;
    }

    /**
     * 编码为 0 的键不输出任何字符
     */
    public static boolean isInvalidKeyCode(int primaryCode) {
        return primaryCode == 0;
    }

    /**
     * 由编辑中的字母得到原始的按键：九宫格（单手）下每个字母换成它所在的数字键，其他键盘原样返回
     */
    public static String a(String editText, boolean isOnlyOneHandMode) {
        // Null or empty text comes back unchanged, as does any text when isOnlyOneHandMode is
        // false.
        if (TextUtils.isEmpty(editText) || !isOnlyOneHandMode) {
            return editText;
        }
        StringBuilder keys = new StringBuilder(editText.length());
        for (int i = 0; i < editText.length(); i++) {
            // Upper-case letters are mapped too. Characters that are not letters are kept as they
            // are. For example, "hk" gives "45".
            char c = Character.toLowerCase(editText.charAt(i));
            // Only a to z are looked up. Otherwise a space in the text would match a separator and
            // turn into a digit.
            int group = c >= 'a' && c <= 'z' ? NINE_KEY_LETTERS.indexOf(c) : -1;
            if (group < 0) {
                keys.append(editText.charAt(i));
            } else {
                // 空格前的组数加 2 就是数字键
                keys.append((char) ('2' + countSpaces(group)));
            }
        }
        return keys.toString();
    }

    private static int countSpaces(int end) {
        int count = 0;
        for (int i = 0; i < end; i++) {
            if (NINE_KEY_LETTERS.charAt(i) == ' ') {
                count++;
            }
        }
        return count;
    }

    public static boolean isSystemLanguage(String language) {
        // Compares only the language part, so a zh locale counts as Chinese whatever its region.
        return Locale.getDefault().getLanguage().equalsIgnoreCase(language);
    }

    public static boolean isChineseLocale() {
        return isSystemLanguage("zh");
    }

    public static boolean isChinaRegion() {
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    /**
     * 系统语言列表中是否有这种语言
     */
    public static boolean isLanguageEnabled(String language) {
        // Checks the whole system language list, not only the first entry. LocaleList needs API
        // level 24.
        LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
        for (int i = 0; i < locales.size(); i++) {
            if (locales.get(i).getLanguage().equalsIgnoreCase(language)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 智能（纯净）键盘风格随键盘偏好引导提供，引导只在中文环境下出现
     */
    public static boolean isSmartKeyboardSupported() {
        return isChineseLocale();
    }

    /**
     * 本输入法是否已在系统中启用
     */
    public static boolean isImeEnabled() {
        Context context = ChocolateApp.getInstance();
        // If the service is missing, the method is treated as not enabled.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return false;
        }
        // Any enabled entry from this package counts.
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (context.getPackageName().equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 本输入法是否为当前输入法
     */
    public static boolean isImeSelected() {
        Context context = ChocolateApp.getInstance();
        String current = Secure.getString(context.getContentResolver(), Secure.DEFAULT_INPUT_METHOD);
        // The setting holds "package/service". Matching the prefix with the slash keeps a package
        // whose name only starts with ours from matching.
        return current != null && current.startsWith(context.getPackageName() + "/");
    }

    /**
     * 已启用并已选为当前输入法
     */
    public static boolean isImeReady() {
        return isImeEnabled() && isImeSelected();
    }
}
