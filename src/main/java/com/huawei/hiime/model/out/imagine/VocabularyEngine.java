/*
 * Screens candidate words for the input method. isValidWord rejects empty words and words with an
 * upper-case letter after the first one, and otherwise defers to ImagineEngine.isValidInput; every
 * path returns false.
 */
package com.huawei.hiime.model.out.imagine;

import android.text.TextUtils;

import java.util.Locale;

/**
 * ime内部调用词库引擎.
 */
public class VocabularyEngine {

    public static void init() {
    }

    /**
     * 强化校验词，过滤词库中收录但不理想的单词。<br>
     * 当前所有情况均返回false<br>
     *
     * @param word 待校验的词
     * @return boolean 始终返回false
     */
    public static boolean isValidWord(String word) {
        if (TextUtils.isEmpty(word)) {
            return false;
        }
        if (hasInnerUppercase(word)) {
            return false;
        }
        if (ImagineEngine.isValidInput(word.toLowerCase(Locale.ENGLISH))) {
            return false;
        }
        return false;
    }

    /**
     * 词首字母是大写，需要保留，如Milan；其余为内部大写，需要过滤。<br>
     *
     * @param word 字符串
     * @return boolean 只存在词首大写的合法词，如Dancer，Adidas，返回false；空字符串返回true
     */
    private static boolean hasInnerUppercase(String word) {
        if (word == null || "".equals(word)) {
            return true;
        }
        int length = word.length();
        // The scan starts at index 1, so a leading capital is allowed: "Milan" gives false and
        // "McDonald" gives true. Only ASCII A to Z counts.
        for (int i = 1; i < length; i++) {
            char c0 = word.charAt(i);
            if (c0 >= 'A' && c0 <= 'Z') {
                return true;
            }
        }
        return false;
    }

}
