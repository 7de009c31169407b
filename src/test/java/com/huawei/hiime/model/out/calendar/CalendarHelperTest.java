/*
 * Registers a stub content provider as the trip list and asks the helper for candidates in a
 * one-day window. It checks that the single train row yields two candidates, one for leaving and
 * one for returning. Both name the starting place and are prefixed with the label passed in.
 */
package com.huawei.hiime.model.out.calendar;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The trip replies offered for a time: a train or flight in the host's trip list is answered with where it sets out.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarHelperTest {
    /**
     * Epoch milliseconds used as the start of the queried day; the trip and the window are offsets
     * from it.
     */
    private static final long TOMORROW = 1_700_000_000_000L;

    /** The host's trip list: one train from Beijing to Shanghai tomorrow. */
    public static class Trips extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The query ignores uri, projection, selection and order, so every query returns this
            // one row. It is a train leaving one hour (3,600,000 ms) after the window starts and
            // arriving five hours (18,000,000 ms) after.
            MatrixCursor cursor = new MatrixCursor(new String[] {"trip_begin_time", "trip_end_time",
                "trip_begin_place", "trip_end_place", "type"});
            cursor.addRow(new Object[] {TOMORROW + 3_600_000L, TOMORROW + 18_000_000L, "北京", "上海", "train"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aTripIsAnsweredWithThePlaceItSetsOutFrom() {
        // The provider is attached under the authority the helper queries; the window passed below
        // ends 86,400,000 ms, one day, after it begins.
        Robolectric.setupContentProvider(Trips.class, "com.huawei.provider.intelligent");

        assertEquals("[CandidateWord{明天从北京出发}, CandidateWord{明天从北京返回}]",
            CalendarHelper.getCalendarCandidates(TOMORROW, TOMORROW + 86_400_000L, "明天", 0).toString());
    }
}
