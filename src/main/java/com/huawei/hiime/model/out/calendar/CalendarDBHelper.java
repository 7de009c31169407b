/*
 * Reads the device calendar provider for events that overlap a time window and turns each row into
 * a CalendarSchedule holding title, start and end as strings. Callers reach it through one lazily
 * created shared instance. The query is refused, and an empty list returned, unless the calendar
 * read permission is granted and the privacy protocol has been accepted.
 */
package com.huawei.hiime.model.out.calendar;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.provider.CalendarContract;

import com.huawei.hiime.model.bean.schedule.CalendarSchedule;
import com.huawei.hiime.model.storage.prefs.ProtocolPref;
import com.huawei.hiime.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CalendarDBHelper {
    /**
     * Only these three columns are fetched; the loop below reads each of them by name.
     */
    private static final String[] projection = {CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART,
        CalendarContract.Events.DTEND
    };

    private static volatile CalendarDBHelper instance;

    /**
     * Synchronized so that concurrent first calls create a single instance; the helper has no
     * instance fields, so one object serves every caller.
     */
    public static synchronized CalendarDBHelper getInstance() {
        if (instance == null) {
            instance = new CalendarDBHelper();
        }
        return instance;
    }

    /**
     * 依据开始/结束时间，返回在此期间的日历日程 对已经存在的日程按开始时间进行排序
     *
     * @param context:   上下文
     * @param beginTime: 开始时间
     * @param endTime:   结束时间
     * @return 返回在此期间的日历日程
     */
    public List<CalendarSchedule> queryCalendarByTime(Context context, long beginTime, long endTime) {
        List<CalendarSchedule> calendar = new ArrayList<>();
        if (context.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
            || !ProtocolPref.getInstance().isPrivacyProtocolAccepted()) {
            Logger.warn("CalendarDBHelper", "have no authority to read calendar.");
            return calendar;
        }
        // An empty or reversed window returns an empty list without touching the provider, and
        // equal begin and end times count as empty.
        if (beginTime >= endTime) {
            Logger.warn("CalendarDBHelper", "begin time is later than end time, wrong.");
            return calendar;
        }
        String orderBy = CalendarContract.Events.DTSTART + " asc";
        // This is an overlap test, not containment: an event from 10:00 to 11:00 matches a 10:30
        // to 12:00 window because it starts before 12:00 and ends after 10:30. The argument array
        // below must keep endTime first and beginTime second to match the placeholder order.
        String selection = CalendarContract.Events.DTSTART + " < ? and " + CalendarContract.Events.DTEND + " > ?";
        String[] selectionArgs = new String[] {endTime + "", beginTime + ""};

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                .query(CalendarContract.Events.CONTENT_URI, projection, selection, selectionArgs, orderBy);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CalendarSchedule schedule = new CalendarSchedule();
                    schedule.setTitle(cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE)));
                    schedule.setStartTime(cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DTSTART)));
                    schedule.setEndTime(cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DTEND)));
                    calendar.add(schedule);
                }
            }
        } catch (CursorIndexOutOfBoundsException e) {
            Logger.error("CalendarDBHelper", "queryCalendarByTime CursorIndexOutOfBounds Exception");
        } catch (IllegalAccessError e) {
            Logger.error("CalendarDBHelper", "queryCalendarByTime IllegalAccess Error");
        } catch (SQLException e) {
            Logger.error("CalendarDBHelper", "queryCalendarByTime SQL Exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return calendar;
    }
}
