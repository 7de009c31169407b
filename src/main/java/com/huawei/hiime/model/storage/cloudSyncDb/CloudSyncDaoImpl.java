/*
 * Keeps per-account cloud sync values as columns of a single row per openId in the cloud_sync_info
 * table of the database that SettingDbHelper opens. Each public setter passes a column name and
 * value to putData, which inserts the row on the first write for an openId and updates it after
 * that. Each getter calls getData, which reads the column as text and converts it to the type of
 * the default it was given. One lazily created instance holds the helper and a shared database
 * field that every open call reassigns; putData, getData and close synchronize on that instance.
 */
package com.huawei.hiime.model.storage.cloudSyncDb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.model.storage.SettingDbHelper;
import com.huawei.hiime.util.FileUtil;
import com.huawei.hiime.util.Logger;

/**
 * Stores cloud sync info per openId in the cloud_sync_info table.
 */
public class CloudSyncDaoImpl implements CloudSyncDao {

    private static final String TAG = "CloudSyncDaoImpl";

    /**
     * Volatile together with the double-checked lock in getInstance, so no thread sees a
     * half-built instance.
     */
    private static volatile CloudSyncDaoImpl instance;

    private SettingDbHelper settingDbHelper;

    /**
     * Shared handle that each openReadableDb or openWritableDb call replaces; in putData,
     * isRowExists reopens it readable before the insert or update runs through it.
     */
    private SQLiteDatabase database;

    private CloudSyncDaoImpl() {
        // The open methods fetch the helper again if this left it null.
        settingDbHelper = SettingDbHelper.getInstance(ChocolateApp.getInstance());
    }

    public static CloudSyncDaoImpl getInstance() {
        if (instance == null) {
            synchronized (CloudSyncDaoImpl.class) {
                if (instance == null) {
                    instance = new CloudSyncDaoImpl();
                }
            }
        }
        return instance;
    }

    private synchronized boolean openReadableDb() {
        if (settingDbHelper == null) {
            settingDbHelper = SettingDbHelper.getInstance(ChocolateApp.getInstance());
        }
        if (settingDbHelper != null) {
            database = settingDbHelper.getReadableDatabase();
        }
        // True only when a handle was obtained and is still open; callers log and fall back to
        // their defaults otherwise.
        return database != null && database.isOpen();
    }

    private synchronized boolean openWritableDb() {
        if (settingDbHelper == null) {
            settingDbHelper = SettingDbHelper.getInstance(ChocolateApp.getInstance());
        }
        if (settingDbHelper != null) {
            database = settingDbHelper.getWritableDatabase();
        }
        // Also rejects a read-only handle, so putData writes nothing unless a writable database is
        // available.
        return database != null && database.isOpen() && !database.isReadOnly();
    }

    public void setDictClientVersion(String value, String openId) {
        putData("dict_client_version", value, openId);
    }

    /**
     * Upserts one column of the openId row. A null value clears the column; any other value that
     * is not a String, Integer or Long is dropped, so a new row would hold only the openId. An empty key or empty openId writes
     * nothing.
     */
    private synchronized <T> void putData(String key, T value, String openId) {
        if (!openWritableDb()) {
            Logger.warn(TAG, "putData db is not available");
            return;
        }
        if (TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "putData key must not be empty");
            return;
        }
        if (TextUtils.isEmpty(openId)) {
            Logger.warn(TAG, "openId must not be empty");
            return;
        }
        ContentValues values = new ContentValues();
        // openId goes in first so that an insert creates the row keyed by it.
        values.put("openId", openId);
        if (value instanceof String) {
            values.put(key, ((String) value));
        } else if (value instanceof Integer) {
            values.put(key, ((Integer) value));
        } else if (value instanceof Long) {
            values.put(key, ((Long) value));
        } else if (value == null) {
            values.putNull(key);
        }
        // Example: setDictPushTime(5, "a") on an empty table inserts {openId "a", dict_push_time
        // 5}. A second call with 7 finds the row and updates dict_push_time to 7.
        if (isRowExists(openId)) {
            // The where clause already picks the row, so openId is taken out of the update values
            // and the key column is never rewritten.
            values.remove("openId");
            database.update("cloud_sync_info", values, "openId =?",
                new String[] {openId});
        } else {
            database.insert("cloud_sync_info", null, values);
        }
    }

    /**
     * Returns false when the database is unavailable, openId is empty, the query throws
     * SQLException or the cursor is empty, so any of these makes putData insert rather than
     * update.
     */
    private boolean isRowExists(String openId) {
        if (!openReadableDb()) {
            Logger.warn(TAG, "isRowExists db is not available");
            return false;
        }
        if (TextUtils.isEmpty(openId)) {
            Logger.warn(TAG, "isRowExists openId must not be empty");
            return false;
        }
        Cursor cursor = null;
        try {
            cursor =
                this.database.rawQuery("SELECT count(*) FROM cloud_sync_info WHERE openId =?", new String[] {openId});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
        } catch (SQLException e) {
            Logger.error(TAG, e.getMessage());
        } finally {
            // Runs on every path, including the early return inside the try, so the cursor is
            // always released.
            FileUtil.closeQuietly(cursor);
        }
        return false;
    }

    /**
     * Returns defValue if the database is unavailable, key or openId is empty, no row matches, the
     * column is null, or defValue is not a String, Integer or Long. Otherwise the column is read
     * as text and parsed: a stored 5 reads as "5", and with a Long default that gives 5L. Text
     * that does not parse throws NumberFormatException, which is logged, and the default is
     * returned.
     */
    private synchronized <T> T getData(String openId, String key, T defValue) {
        if (!openReadableDb()) {
            Logger.warn(TAG, "getData db is not available");
            return defValue;
        }
        if (TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "getData key must not be empty");
            return defValue;
        }
        if (TextUtils.isEmpty(openId)) {
            Logger.warn(TAG, "getData openId must not be empty");
            return defValue;
        }
        Cursor cursor = null;
        try {
            // Distinct query over the one requested column for this openId; only the first row is
            // used.
            cursor =
                database.query(true, "cloud_sync_info", new String[] {key}, "openId =?",
                    new String[] {openId}, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String stringResult = cursor.getString(0);
                if (defValue instanceof String) {
                    return ((T) ((stringResult == null) ? defValue : stringResult));
                } else if (defValue instanceof Integer) {
                    return ((T) (Integer) ((stringResult != null) ? Integer.parseInt(stringResult) : (Integer) defValue));
                } else if (defValue instanceof Long) {
                    return ((T) (Long) ((stringResult != null) ? Long.parseLong(stringResult) : (Long) defValue));
                }
            }
        } catch (SQLException | NumberFormatException e) {
            Logger.error(TAG, e.getMessage());
        } finally {
            FileUtil.closeQuietly(cursor);
        }
        return defValue;
    }

    /**
     * Closes the shared handle; the next putData or getData reopens one through the open methods.
     */
    public synchronized void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    public void setDictPushTime(long value, String openId) {
        putData("dict_push_time", value, openId);
    }

    public long getDictPushTime(String openId) {
        // -1 is returned when no value is stored or the read fails.
        return getData(openId, "dict_push_time", (long) -1);
    }

    public void setSettingPushTime(long value, String openId) {
        putData("setting_push_time", value, openId);
    }

    public long getSettingPushTime(String openId) {
        return getData(openId, "setting_push_time", (long) -1);
    }

    public void setHwidLogined(boolean value, String openId) {
        // The boolean is stored as Integer 1 or 0.
        putData("hwid_logined", (value ? 1 : 0), openId);
    }

    public void setHwidNickName(String value, String openId) {
        putData("hwid_nick_name", value, openId);
    }

    public String getHwidNickName(String openId) {
        // An empty string is returned when no name is stored or the read fails.
        return getData(openId, "hwid_nick_name", "");
    }

    public void setHwidPhotoUrl(String value, String openId) {
        putData("hwid_photo_url", value, openId);
    }

    public String getHwidPhotoUrl(String openId) {
        return getData(openId, "hwid_photo_url", "");
    }
}
