/*
 * Converts between epoch-millisecond timestamps and text with SimpleDateFormat patterns built for
 * the China locale, which fixes locale-dependent parts such as the AM/PM marker. Every call
 * creates its own formatter, so no formatter is shared between threads.
 */
package com.huawei.hiime.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtil {

    /**
     * 一个时间戳，格式化成指定的时间文本.
     */
    public static String formatTimestamp(long timestamp, String dateTime) {
        // A null or empty pattern gives null instead of formatted text.
        if (!TextUtils.isEmpty(dateTime)) {
            SimpleDateFormat timeFormat =
                    new SimpleDateFormat(dateTime, Locale.CHINA);
            return timeFormat.format(new Date(timestamp));
        }
        return null;
    }

    /**
     * 将格式化后的时间文本，格式化成时间戳.
     */
    public static long parseTimestamp(String dateString, String dateTime) {
        long timestamp;
        if (TextUtils.isEmpty(dateString) || TextUtils.isEmpty(dateTime)) {
            // -1 signals empty input or unparseable text, so callers must check for it before
            // using the value.
            return -1;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateTime, Locale.CHINA);
        try {
            Date date = simpleDateFormat.parse(dateString);
            timestamp = date.getTime();
        } catch (ParseException e) {
            Logger.error("TimeUtil", "date2Timestamp ParseException : " + e);
            return -1;
        }
        return timestamp;
    }

    /**
     * formatDateTime.
     *
     * @param context  Context
     * @param sysCreateTime long
     * @return String
     */
    public static String formatDateTime(Context context, long sysCreateTime) {
        // Follows the user's 12/24-hour setting: the 24-hour pattern shows hours 0 to 23, the
        // 12-hour one puts the AM/PM marker before hours 1 to 12.
        boolean is24 = DateFormat.is24HourFormat(context);
        // HH:mm：24小时制, a h:mm：12小时制
        SimpleDateFormat format;
        if (is24) {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        } else {
            format = new SimpleDateFormat("yyyy-MM-dd a h:mm", Locale.CHINA);
        }
        Date date = new Date(sysCreateTime);
        return format.format(date);
    }
}
