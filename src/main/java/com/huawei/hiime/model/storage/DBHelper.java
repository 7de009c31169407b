/*
 * Keeps a singleton SQLite helper for one table of user selections, each keyed by keyboard input
 * and cloud query data, with a counter and a package name. saveUserSelectInfo bumps the counter,
 * rewrites the row or deletes it at 3, and trims old rows when the table grows large.
 * queryCloudData reads the first match back into a caller's array. Every database method is
 * synchronized on the one instance and shares the lazily reopened database handle. The two static
 * score functions are pure time-based weights and never touch the database.
 */
package com.huawei.hiime.model.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.huawei.hiime.LatinIME;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.TimeUtil;

public final class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = "DBHelper";

    private static final String HW_LB_DATABASE = "LbInputMethod.db";
    /**
     * onUpgrade only acts on old versions 10 and 11, so a schema change must bump this and add a
     * matching case.
     */
    private static final int DATABASE_VERSION = 10;
    private static final String USER_SELECT_INFO = "user_select_info";
    private static final String _ID = "_id";
    private static final String KEYBOARD_INPUT_INFO = "keyboard_input_info";
    private static final String PACKAGE = "package";
    private static final String KEYPAD_TYPE = "keypad_type";
    private static final String CLOUD_QUERY_DATA = "cloud_query_data";
    private static final String USE_FREQUENCY = "\u4f7f\u7528\u9891\u7387";
    private static final String STATIS_LOGIN_ACCOUNT = "statis_login_account";
    /**
     * Returned by saveUserSelectInfo in place of a counter when no usable database handle exists.
     */
    private static final int DB_OPEN_ERR = 4;
    /**
     * Once an insert leaves at least 2000 rows, trimOldRows removes the 100 lowest ids, for
     * example leaving 1900 of 2000.
     */
    private static final int MAX_COUNT = 2000;
    private static final int TRIM_NUMBER = 100;

    private static final String[] selectColumns = {USE_FREQUENCY};
    private static final String[] queryColumns = {CLOUD_QUERY_DATA, USE_FREQUENCY};

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built helper.
     */
    private volatile static DBHelper instance = null;
    private SQLiteDatabase database = null;

    /**
     * Opens a writable handle right away, so the first getInstance call also pays the cost of
     * onCreate or onUpgrade.
     */
    private DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.database = this.openDatabase();
    }

    /**
     * The first caller's application context is kept, so the long-lived singleton holds no
     * shorter-lived component; contexts from later calls are ignored.
     */
    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DBHelper.class) {
                if (instance == null) {
                    instance = new DBHelper(context.getApplicationContext(), HW_LB_DATABASE, null, DATABASE_VERSION);
                }
            }
        }
        return instance;
    }

    /**
     * Returns true when a handle is cached; otherwise it logs, tries once to reopen, and reports
     * whether that produced a handle.
     */
    private synchronized boolean isDatabaseEnable() {
        if (null != database) {
            return true;
        } else {
            Logger.error(TAG, "isDatabaseEnable, null = mDb");
        }
        openDatabase();
        if(null != database){
            return true;
        }
        return false;
    }

    /**
     * Replaces the handle when it is missing, closed or read-only; getWritableDatabase throws if
     * the file cannot be opened for writing.
     */
    private synchronized SQLiteDatabase openDatabase() {
        if (database == null || !database.isOpen() || database.isReadOnly() ) {
            database = this.getWritableDatabase();
        }
        return database;
    }

    /**
     * Reports false on any call that had to reopen, even if the reopen succeeds, so the caller
     * gives up this time and a later call finds the writable handle.
     */
    private synchronized boolean isWritableDbAvailable() {
        boolean result = false;
        if (database == null || !database.isOpen()) {
            Logger.warn(TAG, "isWritableDbAvailable(), db is null or not open!");
        } else if (database.isReadOnly()) {
            Logger.debug(TAG, "isWritableDbAvailable(), db is read only");
        } else {
            result = true;
            Logger.debug(TAG, "isWritableDbAvailable(), db is writable");
        }
        if (!result) {
            this.openDatabase();
        }
        return result;
    }

    /**
     * Builds the same table as recreateUserSelectTable; both must change together.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.info(TAG, "enter DBHelper onCreate(), db version:" + db.getVersion());
        //创建USER_SELECT_INFO表
        String sql = "CREATE TABLE " + USER_SELECT_INFO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEYBOARD_INPUT_INFO + " TEXT  NOT NULL, " + PACKAGE + " TEXT  NOT NULL, "
                + KEYPAD_TYPE + " INTEGER DEFAULT 0, " + CLOUD_QUERY_DATA + " TEXT DEFAULT '', " + USE_FREQUENCY + " INTEGER DEFAULT 0)";
        db.execSQL(sql);
        Logger.debug(TAG, "exit DBHelper onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug(TAG, "DBHelper onUpgrade oldVersion:" + oldVersion + ",newVersion:" + newVersion);
        // Case 10 has no break, so a database at version 10 runs the recreate step and then also
        // the case 11 step, each in its own transaction.
        switch (oldVersion) {
            case DATABASE_VERSION:
                if (newVersion > DATABASE_VERSION) {
                    db.beginTransaction();
                    try {
                        recreateUserSelectTable(db);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
            case 11:
                if (newVersion > 11) {
                    db.beginTransaction();
                    try {
                        dropStatisLoginTable(db);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dropping the table discards every stored selection before the empty table is recreated.
     */
    private void recreateUserSelectTable(SQLiteDatabase db) {
        String sql = "DROP TABLE IF EXISTS " + USER_SELECT_INFO;
        db.execSQL(sql);

        sql = "CREATE TABLE " + USER_SELECT_INFO
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEYBOARD_INPUT_INFO + " TEXT  NOT NULL, "
                + PACKAGE + " TEXT  NOT NULL, "
                + KEYPAD_TYPE + " INTEGER DEFAULT 0, "
                + CLOUD_QUERY_DATA + " TEXT DEFAULT '', "
                + USE_FREQUENCY + " INTEGER DEFAULT 0)";
        db.execSQL(sql);
    }

    private void dropStatisLoginTable(SQLiteDatabase db) {
        String sql = "DROP TABLE IF EXISTS " + STATIS_LOGIN_ACCOUNT;
        db.execSQL(sql);
    }

    /**
     * Counts how often a cloud result for the same input and cloud data is recorded and returns
     * the new count. Example: a stored count of 1 and any argument other than -1 give 2, and the
     * row is rewritten. A stored 2 gives 3, and the matching rows are deleted. An argument of -1
     * is stored as -1, and with no stored row the argument is used as given.
     */
    public synchronized int saveUserSelectInfo(String keyboardInputInfo, String cloudData, int keypadType, int useFrequency) {
        if (!isDatabaseEnable()) {
            return DB_OPEN_ERR;
        }
        ContentValues v = new ContentValues();
        LatinIME ime = LatinIME.getLatinIME();
        String packageName = null;
        if (ime != null) {
            packageName = ime.getTargetPackage();
        }
        // A missing package is only logged; the null value still goes into ContentValues.
        if (TextUtils.isEmpty(packageName)) {
            Logger.info(TAG, "saveUserSelectInfo: null package name");
        }

        Cursor cursor = null;
        try {
            if (!isWritableDbAvailable()) {
                return DB_OPEN_ERR;
            }
            String select = KEYBOARD_INPUT_INFO + " = ? " + " AND " + CLOUD_QUERY_DATA + " = ? ";
            String[] selectStr = {keyboardInputInfo, cloudData};
            cursor = database.query(USER_SELECT_INFO, selectColumns, select, selectStr, null, null, null);
            // Only the first matching row is read, even when several match.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToNext();
                int t = cursor.getInt(cursor.getColumnIndex(USE_FREQUENCY));
                // A stored -1 is read as 0, so the next counted call writes 1.
                if (t < 0) {
                    t = 0;
                }

                int lastFrequency = useFrequency;
                if (useFrequency == -1) {
                    useFrequency = -1;
                } else {
                    useFrequency = t + 1;
                }
                Logger.info(TAG, "cloud IME has same item in db, last usercount:" + lastFrequency + "; un-selected time now: " + useFrequency + "; item count=" + cursor.getCount());
            }
            // At 3 or more, the rows go; an unmatched call with such a value deletes nothing.
            if (useFrequency >= 3) {
                int effectRowNum = database.delete(USER_SELECT_INFO, select, selectStr);
                Logger.debug(TAG, "delete rows = " + effectRowNum);
            } else {
                v.put(KEYBOARD_INPUT_INFO, keyboardInputInfo);
                v.put(CLOUD_QUERY_DATA, cloudData);
                v.put(USE_FREQUENCY, useFrequency);
                v.put(PACKAGE, packageName);
                v.put(KEYPAD_TYPE, keypadType);
                if (cursor == null || cursor.getCount() == 0) {
                    long rowId = database.insert(USER_SELECT_INFO, null, v);
                    Logger.debug(TAG, "insert rowId = " + rowId);
                    // If the count of rows in USER_SELECT_INFO table exceeds the max count, trim old rows in working thread.
                    if (countRows(USER_SELECT_INFO) >= MAX_COUNT) {
                        // trimOldRows is synchronized on this helper, so the pooled task waits
                        // until this call releases the lock.
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                trimOldRows();
                            }
                        });
                    }
                } else {
                    // The update rewrites all five columns, so package and keypad type follow the
                    // latest call.
                    int effectedRowNum = database.update(USER_SELECT_INFO, v, select, selectStr);
                    Logger.debug(TAG, "update rows = " + effectedRowNum);
                }
            }
        } catch (SQLException e) {
            Logger.error(TAG, "saveUserSelectInfo Exception:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // After a SQLException, the counter computed so far is still returned.
        return useFrequency;
    }

    /**
     * Deletes the 100 lowest ids; with AUTOINCREMENT these are the earliest inserted rows.
     */
    private synchronized void trimOldRows() {
        String sql = "DELETE FROM " + USER_SELECT_INFO
        + " WHERE " + _ID + " IN (SELECT " + _ID + " FROM "+ USER_SELECT_INFO + " ORDER BY _id ASC LIMIT " + TRIM_NUMBER + ")";
        database.execSQL(sql);
    }

    /**
     * Fills the caller's array with the first row matching the input text and keypad type and
     * returns true, or returns false when nothing matches, the database is unavailable or a
     * SQLException occurs. The array needs at least two slots: index 0 gets the cloud data and
     * index 1 gets the counter as a decimal string.
     */
    public synchronized boolean queryCloudData(String keyboardInputInfo, String[] cloudDataAndUseFrequency, int keypadType) {
        if (!isDatabaseEnable()) {
            return false;
        }

        Cursor cursor = null;
        try {
            if (!isWritableDbAvailable()) {
                return false;
            }

            // Unlike saveUserSelectInfo, this matches on keypad type rather than cloud data.
            String sql = KEYBOARD_INPUT_INFO + " = ? " + "AND " + KEYPAD_TYPE + " = ? ";
            cursor = database.query(USER_SELECT_INFO, queryColumns, sql, new String[]{keyboardInputInfo, Integer.toString(keypadType)}, null, null, null);
            if (cursor == null || cursor.getCount() == 0) {
                return false;
            }
            StringBuilder strBuffer = new StringBuilder();
            for (String col : cursor.getColumnNames()) {
                strBuffer.append(col).append(" ");
            }
            Logger.debug(TAG, strBuffer.toString() + "; count=" + cursor.getCount()
                    + "; ColumnCount" + cursor.getColumnCount()
                    + "; CLOUD_QUERY_DATA index: " + cursor.getColumnIndex(CLOUD_QUERY_DATA)
                    + "; USE_FREQUENCY index: " + cursor.getColumnIndex(USE_FREQUENCY));

            cursor.moveToNext();
            String cloudData;
            int cnt;
            cloudData = cursor.getString(cursor.getColumnIndex(CLOUD_QUERY_DATA));
            cnt = cursor.getInt(cursor.getColumnIndex(USE_FREQUENCY));
            cloudDataAndUseFrequency[0] = cloudData;
            cloudDataAndUseFrequency[1] = Integer.toString(cnt);
            return true;
        } catch (SQLException e) {
            Logger.error(TAG, "saveUserSelectInfo Exception:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns -1 when no database is available, so the 2000-row check in saveUserSelectInfo does
     * not trigger a trim.
     */
    private synchronized int countRows(String table) {
        if (!isDatabaseEnable()) {
            return -1;
        }
        Cursor cursor = database.rawQuery("Select count(*) from " + table, null);
        cursor.moveToFirst();
        int result = cursor.getInt(0);
        cursor.close();
        return result;
    }

    /**
     * Keeps the full count when the last use is at most 30 days (2,592,000,000 ms) ago, and halves
     * it otherwise; for example, 6 uses last seen 40 days ago score 3.0. A future timestamp gives
     * a negative difference and keeps the full count.
     */
    static double decayScore(int times, long lastUse) {
        final long val = System.currentTimeMillis() - lastUse;
        // 30 days
        final long lastUseDays = 30 * 24 * 3600 * 1000L;
        if (val <= lastUseDays) {
            return times;
        } else {
            return times * 0.5d;
        }
    }

    /**
     * Scores recency in (0, 1] from the whole days elapsed, weighted by corefactor, and the gap in
     * time of day, both spread over the use count. When formatting or parsing fails, the raw use
     * count is returned instead.
     */
    static double generateScoreOfChatApp(final int times, final long timeMillis, final int corefactor) {

        final double initScore = times;
        double finalScore = initScore;

        final long timeMillisNow = System.currentTimeMillis();
        //获取日期差 -> 由corefactor决定权重
        final long deltaDay = (Math.abs(timeMillisNow-timeMillis))/ 86400000L;

        final String yMdHmsNowStr = TimeUtil.formatTimestamp(timeMillisNow, DatabaseKey.Y_MD_HMS);
        final String yMdHmsStr = TimeUtil.formatTimestamp(timeMillis, DatabaseKey.Y_MD_HMS);
        if(!TextUtils.isEmpty(yMdHmsNowStr) && !TextUtils.isEmpty(yMdHmsStr)){
            // The first ten characters of the pattern are the date; substring(10) keeps the
            // leading space and the time, so joining today's date with the last use's time matches
            // the pattern again.
            final String yMdHmsNowWithoutTime = yMdHmsNowStr.substring(0, 10);//年月日
            final String rightHMS = yMdHmsStr.substring(10);//时分秒
            final long yMdHmsNowWithRightTime = TimeUtil.parseTimestamp(yMdHmsNowWithoutTime + rightHMS, DatabaseKey.Y_MD_HMS);
            if(-1 != yMdHmsNowWithRightTime){
                // Hours between now and the last use's clock time placed on today's date, so this
                // ignores the date and ranges from 0 to 23.
                final long deltaHour = Math.abs(yMdHmsNowWithRightTime-timeMillisNow)/3600000L;

                // Example: times 2, deltaHour 5, deltaDay 1, corefactor 2 gives the exponent (3 +
                // 2) / 5 = 1 and a score of 0.8. With times 0 the division gives Infinity and the
                // score 0.0, or NaN when both deltas are also 0.
                finalScore = Math.pow(0.8, (deltaHour * 0.6 + corefactor * deltaDay) / (times * 2.5));
            }
        }

        Logger.debug(TAG, "generateScoreOfChatApp score : " + finalScore);
        return finalScore;
    }

    /**
     * Holds the timestamp pattern shared by the format and parse calls above.
     */
    private class DatabaseKey {
        final static String Y_MD_HMS = "yyyy-MM-dd HH:mm:ss";
    }

}
