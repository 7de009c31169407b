package com.huawei.hiime.report;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.huawei.hiime.util.Logger;

/**
 * Sqlite provider for reports.
 */
public class ReportProvider extends ContentProvider {
    private DatabaseHelper dbHelper;

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The last path segment of the URI is used directly as the table name for every operation.
        return db.delete(uri.getLastPathSegment(), selection, selectionArgs);
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowid = db.insert(uri.getLastPathSegment(), null, contentValues);
        // SQLite's insert returns -1 on failure; null is returned to the caller in that case.
        if (rowid != -1) {
            return ContentUris.withAppendedId(uri, rowid);
        }

        return null;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A writable database is opened even for queries.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor result = db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
        if (result != null) {
            Logger.debug("ReportProvider", "query result: " + result.getCount());
        }
        return result;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.update(uri.getLastPathSegment(), contentValues, selection, selectionArgs);
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Raising this triggers onUpgrade; only upgrades from version 1 have a migration.
         */
        private static final int DATABASE_VERSION = 2;

        private static final String DATABASE_NAME = "reportmanager.db";

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // create key_event table.
            createKeyEventTable(database);
            // create cached_event table.
            createCachedEventTable(database);
        }

        private void createKeyEventTable(SQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + "report_key_event" + " ( " + "_id" + " INTEGER PRIMARY KEY " + "AUTOINCREMENT " + "," + " " + "tkey_eventid" + " INTEGER DEFAULT 0" + ", " + "tkey_keyname" + " TEXT NOT NULL, "
                + "tkey_keyboardtype" + " TEXT NOT NULL, "
                + "tkey_clickcount" + " INTEGER DEFAULT 0, "
                + "tkey_path1count" + " INTEGER DEFAULT 0, "
                + "tkey_path2count" + " INTEGER DEFAULT 0, "
                + "tkey_path3count" + " INTEGER DEFAULT 0, "
                + "tkey_path4count" + " INTEGER DEFAULT 0, "
                + "tkey_path5count" + " INTEGER DEFAULT 0"
                + " );");
        }

        private void createCachedEventTable(SQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + "report_cached_event" + " ( " + "_id" + " INTEGER PRIMARY KEY " + "AUTOINCREMENT " + "," + " " + "event_id" + " INTEGER DEFAULT 0" + ", " + "keyboard_type" + " INTEGER DEFAULT 0"
                + ", " + "event_count" + " INTEGER DEFAULT 0"
                + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            Logger.info("ReportProvider", "Upgrading database from version " + oldVersion + " to " + newVersion + ".");

            switch (oldVersion) {
                case 1:
                    // The rename and the new table are applied together; on SQLException the
                    // transaction rolls back and the error is only logged.
                    database.beginTransaction();
                    try {
                        migrateFromVersion1(database);
                        database.setTransactionSuccessful();
                    } catch (SQLException e) {
                        Logger.error("ReportProvider", e.getMessage());
                    } finally {
                        database.endTransaction();
                    }
                    break;
                default:
                    break;
            }
        }

        private void migrateFromVersion1(SQLiteDatabase database) {
            // Version 1 kept key events in a table named 'key'; it is renamed rather than
            // recreated so existing rows are kept.
            database.execSQL("ALTER TABLE 'key' RENAME TO " + "report_key_event");
            createCachedEventTable(database);
        }
    }

}
