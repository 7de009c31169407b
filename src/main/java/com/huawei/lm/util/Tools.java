/*
 * Static string, list and file helpers. isAllHanzi, getHanzi and isLegalInput share precompiled
 * patterns and treat null or empty input as no match. changeStrToCharPointer builds a
 * zero-terminated byte array with one byte per character.
 */
package com.huawei.lm.util;

import android.text.TextUtils;

import com.huawei.hci.HCILog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * util
 *
 */
public class Tools {
    private static final Pattern PATTERN_MATH_RULE = Pattern.compile("");
    private static final Pattern IS_HANZI_REGEX_PATTERN = Pattern.compile("");
    private static final String TAG = "Tools";
    private static final Pattern NORMAL_INPUT_PATTERN = Pattern.compile("");

    /**
     * Requires the whole string to match, whereas getHanzi collects every separate match found
     * anywhere in the input.
     */
    public static boolean isAllHanzi(String str) {
        if (isEmpty(str)) {
            return false;
        }
        return IS_HANZI_REGEX_PATTERN.matcher(str).matches();
    }

    /**
     * Never returns null: empty or null input, or input with no match, gives an empty list.
     */
    public static List<String> getHanzi(String str) {
        List<String> hanziList = new ArrayList<>();
        if (!isEmpty(str)) {
            Matcher matcher = IS_HANZI_REGEX_PATTERN.matcher(str);
            while (matcher.find()) {
                hanziList.add(matcher.group());
            }
        }
        return hanziList;
    }

    public static boolean isLegalInput(String str) {
        if (isEmpty(str)) {
            return false;
        }
        return NORMAL_INPUT_PATTERN.matcher(str).matches();
    }

    public static boolean isEmpty(String str) {
        if (TextUtils.isEmpty(str)) {
            return true;
        }
        return false;
    }

    public static boolean isEmpty(List<?> list) {
        if (list == null || list.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * filePath must be non-null because new File rejects null. A missing path or a directory
     * returns false and is logged like a failed delete.
     */
    public static boolean deleteFile(String filePath) {
        boolean isSuccess = false;
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            isSuccess = file.delete();
        }
        if (!isSuccess) {
            HCILog.b(TAG, "deleteFile failure sPath=" + filePath);
        }
        return isSuccess;
    }

    /**
     * Each char is cast to byte, keeping only its low 8 bits. "ab" becomes {97, 98, 0}, and '中'
     * (0x4E2D) becomes 0x2D. A null content throws NullPointerException.
     */
    public static byte[] changeStrToCharPointer(String content) {
        byte[] contentPointer = new byte[(content.length() + 1)];
        for (int i = 0; i < content.length(); i++) {
            contentPointer[i] = (byte) content.charAt(i);
        }
        contentPointer[content.length()] = 0;
        return contentPointer;
    }
}
