package com.huawei.hiime;

import android.text.TextUtils;

import com.huawei.hiime.model.storage.prefs.KeyboardStatePref;
import com.huawei.hiime.model.storage.prefs.MiscPref;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 键盘语言：设置中选择的语言列表、当前语言与系统语言
 */
public class LanguageSwitcher {
    private static final LanguageSwitcher INSTANCE = new LanguageSwitcher();

    private final List<Locale> locales = new ArrayList<Locale>();
    private int currentIndex;
    /**
     * Taken once when the class loads; it only changes through setUserLocale.
     */
    private Locale userLocale = Locale.getDefault();

    private LanguageSwitcher() {
    }

    public static LanguageSwitcher getInstance() {
        return INSTANCE;
    }

    /**
     * 重新读取设置中选择的语言（以逗号分隔的语言代码，如 en_US,zh_CN），当前语言取上次使用的语言
     */
    public synchronized void refreshLanguages() {
        // Clearing first means an empty or blank selection leaves no locales, so getCurrentLocale
        // falls back to userLocale and getCurrentLanguageCode returns null.
        locales.clear();
        currentIndex = 0;
        String selected = KeyboardStatePref.getInstance().getSelectedLanguages();
        if (TextUtils.isEmpty(selected)) {
            return;
        }
        String lastLanguage = MiscPref.getInstance().getLastLanguage();
        for (String code : selected.split(",")) {
            code = code.trim();
            if (code.isEmpty()) {
                continue;
            }
            Locale locale = toLocale(code);
            // The last language matches either a full code ("en_US") or only its language part
            // ("en"). If several entries match, the last one wins. If none match, index 0 is kept.
            if (code.equals(lastLanguage) || locale.getLanguage().equals(lastLanguage)) {
                currentIndex = locales.size();
            }
            locales.add(locale);
        }
    }

    public synchronized int getLocaleCount() {
        return locales.size();
    }

    /**
     * 当前键盘语言；没有选择语言时为系统语言
     */
    public synchronized Locale getCurrentLocale() {
        if (locales.isEmpty()) {
            return userLocale;
        }
        return locales.get(currentIndex);
    }

    /**
     * 当前键盘语言的代码，没有选择语言时为 null
     */
    public synchronized String getCurrentLanguageCode() {
        if (locales.isEmpty()) {
            return null;
        }
        // Locale.toString joins the parts with underscores, e.g. "en_US", the same form as the
        // stored codes.
        return locales.get(currentIndex).toString();
    }

    public synchronized void setUserLocale(Locale locale) {
        userLocale = locale;
    }

    public synchronized Locale getUserLocale() {
        return userLocale;
    }

    private static Locale toLocale(String code) {
        // The limit of 3 keeps any further underscores in the variant. For example, "en_US" gives
        // ("en", "US"), and "a_b_c_d" gives variant "c_d".
        String[] parts = code.split("_", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        } else if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }
}
