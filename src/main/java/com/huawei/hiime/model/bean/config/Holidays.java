package com.huawei.hiime.model.bean.config;

import com.huawei.hiime.model.bean.KeepNotProguard;

import java.util.List;

/**
 * 某一年的法定节假日配置
 */
@KeepNotProguard
public class Holidays {
    /**
     * 配置所属年份
     */
    private int year;

    /**
     * 节假日列表
     */
    private List<Holiday> holidays;

    public int getYear() {
        return year;
    }

    /**
     * Null when the configuration has no holidays field.
     */
    public List<Holiday> getHolidays() {
        return holidays;
    }

    /**
     * 一个节假日：名称及放假起止日期（yyyy-MM-dd）
     */
    @KeepNotProguard
    public static class Holiday {
        /**
         * 节假日名称，如"国庆节"
         */
        private String oriText;

        /**
         * 放假开始日期
         */
        private String start;

        /**
         * 放假结束日期（含当天）
         */
        private String end;

        /**
         * Used only as a name; the dates come from getStart and getEnd.
         */
        public String getOriText() {
            return oriText;
        }

        public String getStart() {
            return start;
        }

        /**
         * Inclusive: a one-day holiday has the same start and end.
         */
        public String getEnd() {
            return end;
        }
    }
}
