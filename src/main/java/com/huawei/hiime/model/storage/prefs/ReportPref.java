/*
 * Stores two long values, day_time and week_time, in the REPORT_TIME preferences file; each reads
 * back as 0 until it is set.
 */
package com.huawei.hiime.model.storage.prefs;

/**
 * 统计sp数据
 */
public class ReportPref extends BasePreference {
    private static volatile ReportPref instance;

    private ReportPref() {
        super("REPORT_TIME");
    }

    public static ReportPref getInstance() {
        if (instance == null) {
            synchronized (ReportPref.class) {
                if (instance == null) {
                    instance = new ReportPref();
                }
            }
        }
        return instance;
    }

    public void setDayTime(long dayTime) {
        putLong("day_time", dayTime);
    }

    public long getDayTime() {
        // 0 is returned when no day time has been saved.
        return preferences.getLong("day_time", 0L);
    }

    public void setWeekTime(long weekTime) {
        putLong("week_time", weekTime);
    }

    public long getWeekTime() {
        return preferences.getLong("week_time", 0L);
    }
}
