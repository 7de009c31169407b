/*
 * String and text-span helpers: null-tolerant tail, last-line and comparison utilities,
 * first-match replacement and cutting before the last separator, wrapping text between tag strings
 * and an id, lookup of a string resource in a chosen locale, and styling display text with a size
 * span and optional underline. The methods stand alone, except that getSpanLinkText feeds a
 * resource string into wrapSpanLink and replaceFirstOccurrence delegates to replaceRange.
 */
package com.huawei.hiime.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;

import com.huawei.hiime.R;

import java.util.Locale;

public final class TextUtil {

    /**
     * get last chars.
     *
     * @param str  String
     * @param num length
     * @return String
     */
    public static String getLastChars(String str, int num) {
        String result = str;
        // null is returned as is, and a string no longer than num comes back whole; "keyboard"
        // with num 3 gives "ard".
        if ((str != null) && (str.length() > num)) {
            result = str.substring(str.length() - num);
        }
        return result;
    }

    /**
     * Is same text.
     *
     * @param sequence CharSequence
     * @param text   String
     * @return boolean
     */
    public static boolean isSameText(CharSequence sequence, String text) {
        boolean result = false;
        // A null sequence or null text gives false; only the characters are compared, so spans on
        // the sequence are ignored.
        if (sequence != null && sequence.toString().equals(text)) {
            result = true;
        }
        return result;
    }

    public static boolean isBlank(String str) {
        if (TextUtils.isEmpty(str)) {
            return true;
        }
        // Trimming catches strings made only of whitespace or control characters, so "  " counts
        // as blank.
        if (TextUtils.isEmpty(str.trim())) {
            return true;
        }
        return false;
    }

    /**
     * 去掉首尾空白，null 原样返回.
     */
    public static String trim(String str) {
        return str == null ? null : str.trim();
    }

    public static String substringBeforeLast(String str, String separator) {
        // Null or empty input, or a separator that is not found, gives null.
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(separator)) {
            return null;
        }
        int pos = str.lastIndexOf(separator);
        if (-1 == pos || pos >= str.length()) {
            return null;
        }
        // The kept text runs up to and including the separator's first character: "a/b/c" with "/"
        // gives "a/b/".
        return str.substring(0, pos + 1);
    }

    public static String replaceFirstOccurrence(String str, String swap,
                                                String newValue) {
        // str and swap must not be null; when swap is absent indexOf gives -1 and replaceRange
        // returns str unchanged, while "a-b-c" with "-" and "+" gives "a+b-c".
        return replaceRange(str, str.indexOf(swap), swap.length(), newValue);
    }

    private static String replaceRange(String str, int index, int len,
                                       String newValue) {
        String newString = str;
        if (index >= 0) {
            // Keeps the text before index, inserts newValue, then resumes after the len replaced
            // characters.
            newString = str.substring(0, index) + newValue
                        + str.substring(index + len);
        }
        return newString;
    }

    /**
     * 取出一段以id包围起来的文本.
     */
    public static String getSpanLinkText(final Context context,
                                         final int textId, int id) {
        return wrapSpanLink(context, context.getText(textId).toString(), id);
    }

    /**
     * 用id将一段文本包围起来.
     */
    public static String wrapSpanLink(final Context context, final String arg,
                                      int id) {
        // The result is begin tag, id, text, end tag, id, with both tags taken from string
        // resources; for id 2 and text T it is the begin tag, "2T", the end tag, then "2".
        return context.getText(R.string.span_link_begin_tag) + String.valueOf(id) + arg
                + context.getText(R.string.span_link_end_tag) + String.valueOf(id);
    }

    /**
     * getLastLine.
     *
     * @param str String
     * @return String
     */
    public static String getLastLine(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        // Only text after the last newline is kept: "ab\ncd" gives "cd", a trailing newline gives
        // an empty string, and text with no newline is returned whole.
        int pos = str.lastIndexOf("\n");
        if (-1 == pos) {
            return str;
        }
        return str.substring(pos + 1);
    }

     /**
     * 获取指定语言下的字符串资源.
     *
     * @param context  环境
     * @param language 语言
     * @param strId    待转换的资源ID
     * @return 对应语言的字符串内容
     */
    public static String getLocalizedString(Context context, Locale language, int strId) {
        if (context == null) {
            return null;
        }
        try {
            if (language == null) {
                // A null locale means the context's current locale is used.
                return context.getString(strId);
            }
            long start = System.currentTimeMillis();
            Resources rs = context.getResources();
            Configuration conf = rs.getConfiguration();
            AssetManager am = rs.getAssets();
            DisplayMetrics dm = rs.getDisplayMetrics();
            // The configuration is copied before setLocale so the context's own Resources keep
            // their locale; a separate Resources object built from the same assets and metrics
            // serves only this lookup.
            Configuration lanconf = new Configuration(conf);
            lanconf.setLocale(language);
            Resources lmtResource = new Resources(am, dm, lanconf);
            String res = lmtResource.getString(strId);

            //return old configuration
            Resources rsBack = new Resources(am, dm, rs.getConfiguration());
            long end = System.currentTimeMillis();
            Logger.debug("TextUtil", "get locale string cost:" + (end - start));
            return res;
        } catch (Resources.NotFoundException e) {
            Logger.error("TextUtil", "can't find string resource:" + strId);
            // When the id has no string resource, the lookup is retried through the context's own
            // locale.
            return context.getString(strId);
        }
    }

    private static final int SPILCE_LEN = 4;
    private static final String WWW_STRING = "www.";

    public static CharSequence applySizeAndUnderline(Context context, CharSequence display, boolean underlined) {
        // getDimension returns pixels, truncated to int by the cast, and the one-argument
        // AbsoluteSizeSpan treats its size as pixels.
        float size = context.getResources().getDimension(R.dimen.adjust_text_size);
        final SpannableStringBuilder builder = new SpannableStringBuilder(display);
        // Both spans cover the whole text; SPAN_EXCLUSIVE_EXCLUSIVE keeps them from growing over
        // text inserted at either end.
        builder.setSpan(new AbsoluteSizeSpan((int) size), 0, display.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (underlined) {
            builder.setSpan(new UnderlineSpan(), 0, display.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public static boolean isWwwPrefixed(String display) {
        return !TextUtils.isEmpty(display) && display.length() >= SPILCE_LEN && WWW_STRING.equals(display.subSequence(0, SPILCE_LEN));
    }
}
