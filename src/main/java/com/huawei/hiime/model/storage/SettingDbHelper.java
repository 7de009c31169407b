package com.huawei.hiime.model.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.hiime.util.Logger;

/**
 * setting.db的单例帮助类：settings表存放输入法设置，cloud_sync_info表按帐号存放云同步信息
 */
public class SettingDbHelper extends SQLiteOpenHelper {
    /**
     * onUpgrade only logs. Raising this leaves existing tables unchanged, so new columns need
     * their own statements there.
     */
    private static final int DB_VERSION = 1;

    private static volatile SettingDbHelper instance;

    private SettingDbHelper(Context context) {
        super(context, "setting.db", null, DB_VERSION);
    }

    /**
     * The first non-null context builds the single helper, and later contexts are ignored. A null
     * context returns null and builds nothing.
     */
    public static SettingDbHelper getInstance(Context context) {
        if (context == null) {
            Logger.error("SettingDbHelper", "SettingDbHelper getInstance context is null.");
            return null;
        }
        if (null == instance) {
            synchronized (SettingDbHelper.class) {
                if (null == instance) {
                    instance = new SettingDbHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.info("SettingDbHelper", "SettingDbHelper onCreate.");
        // key is the primary key. SettingDaoImpl's CONFLICT_REPLACE writes rely on it to keep one
        // row per setting.
        db.execSQL("CREATE TABLE IF NOT EXISTS settings (key TEXT PRIMARY KEY,value TEXT,type TEXT,updateTime INTEGER);");
        // One row per account, keyed by openId.
        db.execSQL("CREATE TABLE IF NOT EXISTS cloud_sync_info (openId TEXT PRIMARY KEY,dict_client_version TEXT,"
            + "dict_push_time INTEGER,setting_push_time INTEGER,hwid_logined INTEGER,hwid_nick_name TEXT,"
            + "hwid_photo_url TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info("SettingDbHelper", "onUpgrade from version( " + oldVersion + " ) to version( " + newVersion + " )");
    }
}
