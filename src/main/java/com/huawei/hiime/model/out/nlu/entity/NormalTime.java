package com.huawei.hiime.model.out.nlu.entity;

/**
 * The start and end a time entity resolves to; either may be missing.
 */
public class NormalTime {
    private NormalTimeInfo start;

    private NormalTimeInfo end;

    public NormalTimeInfo getStart() {
        return start;
    }

    public NormalTimeInfo getEnd() {
        return end;
    }

    /**
     * One resolved point in time: epoch milliseconds and the section of the day it names.
     */
    public static class NormalTimeInfo {
        /**
         * Gson leaves 0 when the JSON omits it. Check for 0 before treating it as a real time.
         */
        private long timestamp;

        /**
         * 时间段，如上午、晚上
         */
        private String section;

        public long getTimestamp() {
            return timestamp;
        }

        public String getSection() {
            return section;
        }
    }
}
