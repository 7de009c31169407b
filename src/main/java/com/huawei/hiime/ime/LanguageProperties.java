/*
 * Holds static lookup tables, filled at class load, that map locales to KmxLanguage values and
 * give each language flags for spelling, spaces and punctuation. toKmxLanguage tries the bare
 * language code, then the full locale string, and falls back to CS_LANG_MAX. isSupportedLanguage
 * checks only against the fixed code list, ignoring case.
 */
package com.huawei.hiime.ime;

import com.huawei.hiime.model.constant.KmxLanguage;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * LanguageProperties
 *
 */
public class LanguageProperties {

    /**
     * isSupportedLanguage matches against these codes only, so "zh_CN" is not listed but "ZH" is.
     */
    static final String[] languageCodes = new String[]{"en", "zh"};
    private static Map<String, KmxLanguage> localeToLanguage = new HashMap<String, KmxLanguage>();

    static {
        localeToLanguage.put("en", KmxLanguage.CS_LANG_ENGLISH);
        // The Chinese entries are keyed by the full locale string. The lookup by bare "zh" finds
        // nothing, so the second lookup picks the script: "zh_TW" gives CS_LANG_CHT.
        localeToLanguage.put("zh_CN", KmxLanguage.CS_LANG_CHS);
        localeToLanguage.put("zh_TW", KmxLanguage.CS_LANG_CHT);
    }

    private static Map<KmxLanguage, Properties> languageProperties;

    static {
        languageProperties = new HashMap<KmxLanguage, Properties>();
        // Table content: KmxLanguage, supportSpelling, supportSpaces, supportPunctuation
        languageProperties.put(KmxLanguage.CS_LANG_ENGLISH, new Properties(true, true, true));
        languageProperties.put(KmxLanguage.CS_LANG_CHS, new Properties(true, false, true));
        languageProperties.put(KmxLanguage.CS_LANG_CHT, new Properties(true, false, true));
    }

    private LanguageProperties() {
        // Protect constructor
    }

    /**
     * 是否支持此语言
     *
     * @param language 待检查语言
     * @return 是则true 否则false
     */
    public static boolean isSupportedLanguage(String language) {
        // A null language gives false, because equalsIgnoreCase returns false for null.
        return containsIgnoreCase(languageCodes, language);
    }

    private static boolean containsIgnoreCase(String[] array, String key) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * toKmxLanguage
     *
     * @param locale Locale
     * @return KmxLanguage
     */
    public static KmxLanguage toKmxLanguage(Locale locale) {
        // English matches on the language alone, so en_US maps through "en". Any other unmapped
        // locale gives CS_LANG_MAX.
        KmxLanguage kmxLanguage = localeToLanguage.get(locale.getLanguage());
        if (kmxLanguage == null) {
            kmxLanguage = localeToLanguage.get(locale.toString());
        }
        if (kmxLanguage == null) {
            kmxLanguage = KmxLanguage.CS_LANG_MAX;
        }
        return kmxLanguage;
    }

    public static void initLanguages(String[] languages) {

    }

    /**
     * Class Properties
     *
     */
    private static class Properties {

        boolean supportsSpelling;

        boolean supportsSpaces;

        boolean supportsPunctuation;

        /**
         * 构造函数
         *
         * @param supportSpell 是否支持spell
         * @param supportSpaces 是否支持空格
         * @param punct 是否支持标点
         */
        public Properties(boolean supportSpell, boolean supportSpaces, boolean punct) {
            this.supportsSpelling = supportSpell;
            this.supportsSpaces = supportSpaces;
            this.supportsPunctuation = punct;
        }
    }
}
