/*
 * Reads flight and train trips from a content provider through a lazily created singleton.
 * querySchedulesByTime builds a selection for non-deleted trips whose begin time falls in a
 * half-open range and asks for them sorted by begin time. It maps each row into a TripSchedule.
 * Errors are logged, and the caller gets whatever rows were collected before they occurred.
 */
package com.huawei.hiime.model.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.net.Uri;

import com.huawei.hiime.model.bean.schedule.TripSchedule;
import com.huawei.hiime.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * This class 访问融合数据库连接
 *
 */
public class IntelligentDBHelper {

    private static final String TAG = "IntelligentDBHelper";

    /**
     * Parsed into the provider Uri on every query.
     */
    private static final String URI_INTELLIGENT = "content://com.huawei.provider.intelligent/intelligent";
    private static final String TRIP_BEGIN_TIME = "trip_begin_time";
    private static final String TRIP_END_TIME = "trip_end_time";
    private static final String TRIP_BEGIN_PLACE = "trip_begin_place";
    private static final String TRIP_END_PLACE = "trip_end_place";
    private static final String TYPE = "type";
    /**
     * Holds the same column name as TYPE, one used in the filter and the other in the projection.
     */
    private static final String MERGED_TABLE_TYPE = "type";
    private static final String TYPE_FLIGHT = "flight";
    private static final String TYPE_TRAIN = "train";
    private static final String TABLE_DELETED_FLAG = "deleted_flag";

    private volatile static IntelligentDBHelper instance = null;

    /**
     * Projection for the query; every name here is looked up by getColumnIndex when rows are
     * mapped.
     */
    private static final String[] scheduleColumns = {TRIP_BEGIN_TIME, TRIP_END_TIME, TRIP_BEGIN_PLACE, TRIP_END_PLACE, TYPE};

    /**
     * Creation is guarded by synchronizing the whole method, so each call takes the class lock.
     */
    public static synchronized IntelligentDBHelper getInstance() {
        if (instance == null) {
            instance = new IntelligentDBHelper();
        }
        return instance;
    }


    /**
     * 获取时间区间内的行程
     *
     * @param context
     * @param beginTime 开始时间
     * @param endTime   结束时间
     * @return 行程列表
     */
    public List<TripSchedule> querySchedulesByTime(Context context, long beginTime, long endTime) {
        List<TripSchedule> list = new ArrayList<>();
        // An empty or inverted range returns an empty list without touching the provider; for
        // example, begin 100 and end 100 return nothing.
        if (beginTime >= endTime) {
            Logger.warn(TAG, "begin time is later than end time, wrong.");
            return list;
        }
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse(URI_INTELLIGENT);
            // Trip types are inlined as quoted literals, while the two time bounds are bound
            // arguments: begin inclusive, end exclusive.
            String selection = MERGED_TABLE_TYPE + " in (\"" + TYPE_FLIGHT + "\", \"" + TYPE_TRAIN + "\")" + " and "
                    + TABLE_DELETED_FLAG + " = 0" + " and "
                    + TRIP_BEGIN_TIME + " >= ?" + " and "
                    + TRIP_BEGIN_TIME + " < ?";
            String[] columns = scheduleColumns;

            // Times are passed as decimal strings, the form selection arguments take.
            String[] selectionValues = new String[]{beginTime + "", endTime + ""};
            String sortOrder = TRIP_BEGIN_TIME + " ASC";
            cursor = context.getContentResolver().query(uri, columns, selection, selectionValues, sortOrder);
            // A null cursor, such as from an unknown provider, leaves the list empty.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    TripSchedule schedule = new TripSchedule();
                    // The trip type string goes into the schedule's remark.
                    schedule.setRemark(cursor.getString(cursor.getColumnIndex(TYPE)));
                    schedule.setStartTime(cursor.getLong(cursor.getColumnIndex(TRIP_BEGIN_TIME)));
                    schedule.setEndTime(cursor.getLong(cursor.getColumnIndex(TRIP_END_TIME)));
                    schedule.setDeparture(cursor.getString(cursor.getColumnIndex(TRIP_BEGIN_PLACE)));
                    schedule.setDestination(cursor.getString(cursor.getColumnIndex(TRIP_END_PLACE)));
                    list.add(schedule);
                }
            }
        } catch (CursorIndexOutOfBoundsException e) {
            Logger.error(TAG, "querySchedulesByTime CursorIndexOutOfBounds Exception");
        } catch (IllegalAccessError e) {
            Logger.error(TAG, "querySchedulesByTime IllegalAccess Error");
        } catch (SQLException e) {
            Logger.error(TAG, "querySchedulesByTime SQL Exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
