package com.huawei.hiime.report;

import android.net.Uri;

public class ReportConstant {
    /**
     * Each URI's last path segment is the table name ReportProvider operates on.
     */
    public static final Uri keyEventUri = Uri.parse("content://com.huawei.hiime.contentprovider/report_key_event");
    public static final Uri cachedEventUri =
        Uri.parse("content://com.huawei.hiime.contentprovider/report_cached_event");
    /**
     * Column order follows the report_key_event table created in ReportProvider.
     */
    public static final String[] keyEventColumns =
            new String[]{"tkey_eventid", "tkey_keyname", "tkey_keyboardtype", "tkey_clickcount", "tkey_path1count",
                    "tkey_path2count", "tkey_path3count", "tkey_path4count", "tkey_path5count"};
    /**
     * Columns of the report_cached_event table.
     */
    public static final String[] cachedEventColumns = new String[]{"event_id", "keyboard_type", "event_count"};

    /**
     * 键盘类型定义
     */
    public static class ReportKeyBoardTypeId {
    }

    /**
     * 九宫格键盘模式下点击事件key value定义
     */
    public static class NineKeysKeyBoardModeKeyCode {
    }

    public static class HandWriteModeKeySet {
    }

    public static class LatinDigitKeySet {
    }

    public static class InvalidKeySet {
    }

    public static class DayReport {
    }
}
