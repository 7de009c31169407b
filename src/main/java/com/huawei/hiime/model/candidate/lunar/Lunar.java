package com.huawei.hiime.model.candidate.lunar;

import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 农历：把公历日期换算为农历日期，给出农历日期文本和农历节日
 * 支持1900年1月31日（农历1900年正月初一）到2050年底
 */
public class Lunar {
    /**
     * Both bounds are Gregorian years; convert checks them before any table lookup.
     */
    private static final int MIN_YEAR = 1900;

    /**
     * LUNAR_INFO has 151 entries, one per lunar year from 1900 to 2050.
     */
    private static final int MAX_YEAR = 2050;

    /**
     * Turns a millisecond span into whole days. It is exact because both calendars are in UTC,
     * which has no daylight-saving shifts.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * 1900-2050年的农历数据：低4位为闰月月份（0表示无闰月），第5到16位依次为正月到十二月是否大月（30天），
     * 第17位为闰月是否大月
     */
    private static final int[] LUNAR_INFO = {
        0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
        0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
        0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
        0x06566, 0x0d4a0, 0x0ea50, 0x06e95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
        0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
        0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
        0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
        0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
        0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
        0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
        0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
        0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
        0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
        0x05aa0, 0x076a3, 0x096d0, 0x04bd7, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
        0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
        0x14b63
    };

    /**
     * Indexed by lunar month minus one.
     */
    private static final String[] MONTH_NAMES = {
        "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"
    };

    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};

    /**
     * Indexed by (day - 1) % 10.
     */
    private static final String[] DAY_UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /**
     * 农历节日：月、日、名称
     */
    private static final Object[][] FESTIVALS = {
        {1, 1, "春节"}, {1, 15, "元宵节"}, {2, 2, "龙抬头"}, {5, 5, "端午节"}, {7, 7, "七夕节"},
        {7, 15, "中元节"}, {8, 15, "中秋节"}, {9, 9, "重阳节"}, {12, 8, "腊八节"}, {12, 23, "小年"}
    };

    private int lunarYear;

    private int lunarMonth;

    private int lunarDay;

    private boolean isLeapMonth;

    public Lunar(Context context) {
    }

    /**
     * 设置公历日期并换算为农历
     *
     * @param calendar 公历日期
     * @return 日期超出支持范围时返回false
     */
    public boolean setDate(Calendar calendar) {
        // Calendar.MONTH counts from 0, which is what convert expects.
        return convert(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 农历日期文本，如"腊月初八"、"闰四月十五"
     *
     * @return 日期文本
     */
    public String getDateText() {
        // Valid only after a successful setDate or getSpecialDayText, because lunarMonth must be 1
        // to 12.
        return (isLeapMonth ? "闰" : "") + MONTH_NAMES[lunarMonth - 1] + "月" + getDayText(lunarDay);
    }

    /**
     * 公历日期对应的农历节日
     *
     * @param year 公历年
     * @param month 公历月，从0开始
     * @param day 公历日
     * @return 节日名称，不是节日或超出支持范围时为null
     */
    public String getSpecialDayText(int year, int month, int day) {
        // This also overwrites the fields that getDateText reads.
        if (!convert(year, month, day)) {
            return null;
        }
        // Festivals fall only in ordinary months; a leap month with the same number does not
        // count.
        if (isLeapMonth) {
            return null;
        }
        // 除夕是腊月的最后一天，腊月可能只有29天
        if (lunarMonth == 12 && lunarDay == monthDays(lunarYear, 12)) {
            return "除夕";
        }
        // The first match in FESTIVALS wins.
        for (Object[] festival : FESTIVALS) {
            if ((Integer) festival[0] == lunarMonth && (Integer) festival[1] == lunarDay) {
                return (String) festival[2];
            }
        }
        return null;
    }

    private boolean convert(int year, int month, int day) {
        // Only the year is checked here. Dates in January 1900 before the 31st pass this check and
        // are caught by offset < 0 below.
        if (year < MIN_YEAR || year > MAX_YEAR) {
            return false;
        }
        // clear() in UTC drops the time of day, so the difference is a whole number of days.
        Calendar base = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        base.clear();
        base.set(MIN_YEAR, Calendar.JANUARY, 31);
        Calendar target = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        target.clear();
        target.set(year, month, day);
        // Days since lunar 1900 New Year's Day: 1900-01-31 gives 0, and 1900-02-01 gives 1.
        int offset = (int) ((target.getTimeInMillis() - base.getTimeInMillis()) / DAY_MILLIS);
        if (offset < 0) {
            return false;
        }

        int y = MIN_YEAR;
        int daysOfYear = yearDays(y);
        // Subtracts whole lunar years. A date past the last table year returns false instead of
        // reading past LUNAR_INFO.
        while (offset >= daysOfYear) {
            offset -= daysOfYear;
            y++;
            if (y - MIN_YEAR >= LUNAR_INFO.length) {
                return false;
            }
            daysOfYear = yearDays(y);
        }

        int leap = leapMonth(y);
        boolean leapFlag = false;
        int m = 1;
        // Months come in order: m, then leap m when leap == m, then m + 1. The loop ends because
        // offset is below yearDays(y).
        while (true) {
            int daysOfMonth = leapFlag ? leapDays(y) : monthDays(y, m);
            if (offset < daysOfMonth) {
                break;
            }
            offset -= daysOfMonth;
            // 闰月紧跟在同名月之后
            if (!leapFlag && leap == m) {
                leapFlag = true;
            } else {
                leapFlag = false;
                m++;
            }
        }
        lunarYear = y;
        lunarMonth = m;
        // offset counts from 0 within the month, but lunar days count from 1.
        lunarDay = offset + 1;
        isLeapMonth = leapFlag;
        return true;
    }

    private static String getDayText(int day) {
        // Whole tens get their own text, because the formula would give 十十 for 10 and 廿十 for 20.
        switch (day) {
            case 10:
                return "初十";
            case 20:
                return "二十";
            case 30:
                return "三十";
            default:
                // For example, day 1 gives 初一, day 15 gives 十五 and day 23 gives 廿三.
                return DAY_TENS[day / 10] + DAY_UNITS[(day - 1) % 10];
        }
    }

    private static int yearDays(int year) {
        // 348 = 12 × 29: every month starts as short, and each long month adds one day.
        int sum = 348;
        int info = LUNAR_INFO[year - MIN_YEAR];
        // Bits 0x8000 down to 0x10 are months 1 to 12. The loop stops before the low 4 bits that
        // hold the leap month.
        for (int bit = 0x8000; bit > 0x8; bit >>= 1) {
            if ((info & bit) != 0) {
                sum++;
            }
        }
        return sum + leapDays(year);
    }

    private static int leapMonth(int year) {
        // 0 means the year has no leap month.
        return LUNAR_INFO[year - MIN_YEAR] & 0xf;
    }

    private static int leapDays(int year) {
        if (leapMonth(year) == 0) {
            return 0;
        }
        // Bit 0x10000 holds only the leap month's length.
        return (LUNAR_INFO[year - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
    }

    private static int monthDays(int year, int month) {
        // Month 1 maps to bit 0x8000 and month 12 to bit 0x10; valid only for months 1 to 12.
        return (LUNAR_INFO[year - MIN_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
    }
}
