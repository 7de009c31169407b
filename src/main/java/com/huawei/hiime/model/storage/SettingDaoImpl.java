package com.huawei.hiime.model.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.model.bean.SettingBean;
import com.huawei.hiime.util.FileUtil;
import com.huawei.hiime.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 输入法设置的存取：每个设置一行，存放值的文本、值的类型和修改时间（秒），修改时间用于云同步时找出变化的设置
 * <br>
 * 与云同步交换的SettingBean中，value为设置名，summary为值的文本，key为值的类型
 */
public class SettingDaoImpl {
    private static final String TAG = "SettingDaoImpl";

    private static final String TABLE = "settings";

    /**
     * volatile for the double-checked locking in getInstance.
     */
    private static volatile SettingDaoImpl instance;

    private OnDataChangedListener onDataChangedListener;

    /**
     * 设置变化监听
     */
    public interface OnDataChangedListener {
        /**
         * 设置值写入后回调
         *
         * @param key 设置名
         */
        void onDataChanged(String key);
    }

    private SettingDaoImpl() {
    }

    public static SettingDaoImpl getInstance() {
        if (instance == null) {
            synchronized (SettingDaoImpl.class) {
                if (instance == null) {
                    instance = new SettingDaoImpl();
                }
            }
        }
        return instance;
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        this.onDataChangedListener = listener;
    }

    /**
     * A missing setting and a failed read both return defValue. Any stored text other than "true",
     * in any case, reads as false.
     */
    public boolean getBoolean(String key, boolean defValue) {
        String value = getValue(key);
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    /**
     * Stored text that is not a decimal int returns defValue. For example "3.5", or "3000000000",
     * which is above Integer.MAX_VALUE.
     */
    public int getInt(String key, int defValue) {
        String value = getValue(key);
        if (value == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Logger.error(TAG, "getInt value is not int : " + key);
            return defValue;
        }
    }

    public void putBoolean(String key, boolean value) {
        putValue(key, String.valueOf(value), "boolean");
    }

    /**
     * 设置界面的默认写入方式，与putBoolean相同
     */
    public void putBooleanDefault(String key, boolean value) {
        putBoolean(key, value);
    }

    public void putInt(String key, int value) {
        putValue(key, String.valueOf(value), "int");
    }

    /**
     * 是否已存有设置
     */
    public synchronized boolean hasSettings() {
        // The limit of 1 reads at most one row, so the cost does not grow with the table.
        SQLiteDatabase db = getDatabase(false);
        if (db == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, new String[] {"key"}, null, null, null, null, null, "1");
            return cursor != null && cursor.moveToFirst();
        } catch (SQLException e) {
            Logger.error(TAG, "hasSettings SQLException : " + e.getMessage());
            return false;
        } finally {
            FileUtil.closeQuietly(cursor);
        }
    }

    /**
     * 把旧版本存在SharedPreferences中的设置搬到数据库
     *
     * @param allData SharedPreferences中的全部数据
     * @return 全部写入成功时为true
     */
    public synchronized boolean transferFromSpToSqlite(Map<String, ?> allData) {
        List<SettingBean> beans = new ArrayList<>();
        // Every entry gets the same time in seconds. They all show up together in the next
        // getDiffSettings call whose since is earlier.
        long now = System.currentTimeMillis() / 1000;
        for (Map.Entry<String, ?> entry : allData.entrySet()) {
            Object value = entry.getValue();
            // null values are skipped, so no row is created for their keys.
            if (value == null) {
                continue;
            }
            SettingBean bean = new SettingBean();
            bean.setValue(entry.getKey());
            // Values are stored as text. For example, a Set<String> from SharedPreferences becomes
            // its toString form, such as "[a, b]", with type "string".
            bean.setSummary(String.valueOf(value));
            bean.setKey(typeOf(value));
            bean.setUpdateTime(now);
            beans.add(bean);
        }
        // Rows with the same key are replaced and all other rows stay. One failed row rolls back
        // the whole batch.
        return overwriteSettings(beans);
    }

    /**
     * 取给定设置中修改时间晚于since的设置
     *
     * @param keys 设置名
     * @param since 时间（秒），-1表示全部
     * @return 设置列表
     */
    public synchronized List<SettingBean> getDiffSettings(String[] keys, long since) {
        List<SettingBean> beans = new ArrayList<>();
        SQLiteDatabase db = getDatabase(false);
        // Without keys there is nothing to match, so this returns an empty list and runs no query.
        if (db == null || keys == null || keys.length == 0) {
            return beans;
        }
        // One placeholder per key keeps setting names out of the SQL text. For example, three keys
        // give "updateTime > ? and key in (?,?,?)".
        StringBuilder selection = new StringBuilder("updateTime > ? and key in (");
        List<String> args = new ArrayList<>();
        // since must stay the first argument to match the first placeholder. The keys follow in
        // order.
        args.add(String.valueOf(since));
        for (int i = 0; i < keys.length; i++) {
            selection.append(i == 0 ? "?" : ",?");
        }
        selection.append(")");
        args.addAll(Arrays.asList(keys));
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, new String[] {"key", "value", "type", "updateTime"}, selection.toString(),
                args.toArray(new String[0]), null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                SettingBean bean = new SettingBean();
                // Columns are read by their position in the projection above: key, value, type,
                // updateTime.
                bean.setValue(cursor.getString(0));
                bean.setSummary(cursor.getString(1));
                bean.setKey(cursor.getString(2));
                bean.setUpdateTime(cursor.getLong(3));
                beans.add(bean);
            }
        } catch (SQLException e) {
            // After a query error, the rows read so far are still returned.
            Logger.error(TAG, "getDiffSettings SQLException : " + e.getMessage());
        } finally {
            FileUtil.closeQuietly(cursor);
        }
        return beans;
    }

    /**
     * 用给定设置覆盖本地设置，在一个事务中写入
     *
     * @param settings 设置列表
     * @return 全部写入成功时为true
     */
    public synchronized boolean overwriteSettings(List<SettingBean> settings) {
        SQLiteDatabase db = getDatabase(true);
        // A null list fails. An empty list commits an empty transaction and returns true.
        if (db == null || settings == null) {
            return false;
        }
        db.beginTransaction();
        try {
            for (SettingBean bean : settings) {
                // Rows without a setting name are skipped and do not count as a failure.
                if (TextUtils.isEmpty(bean.getValue())) {
                    continue;
                }
                ContentValues cv = new ContentValues();
                cv.put("key", bean.getValue());
                cv.put("value", bean.getSummary());
                cv.put("type", bean.getKey());
                // The time comes from the bean, so synced settings keep their remote time rather
                // than now.
                cv.put("updateTime", bean.getUpdateTime());
                if (db.insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
                    // Returning here skips setTransactionSuccessful, so endTransaction in finally
                    // rolls back every row written by this call.
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            Logger.error(TAG, "overwriteSettings SQLException : " + e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns null both when the key is absent and when the read fails, so callers fall back to
     * their defaults.
     */
    private synchronized String getValue(String key) {
        SQLiteDatabase db = getDatabase(false);
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, new String[] {"value"}, "key=?", new String[] {key}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (SQLException e) {
            Logger.error(TAG, "getValue SQLException : " + e.getMessage());
        } finally {
            FileUtil.closeQuietly(cursor);
        }
        return null;
    }

    private void putValue(String key, String value, String type) {
        // Only the write holds the lock. The listener below runs after it is released, so a
        // listener never runs while holding this lock.
        synchronized (this) {
            SQLiteDatabase db = getDatabase(true);
            if (db == null) {
                return;
            }
            ContentValues cv = new ContentValues();
            cv.put("key", key);
            cv.put("value", value);
            cv.put("type", type);
            // In seconds, like transferFromSpToSqlite and the since value of getDiffSettings.
            cv.put("updateTime", System.currentTimeMillis() / 1000);
            try {
                // REPLACE removes any old row with this key before inserting, so repeated puts
                // keep one row per setting.
                db.insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (SQLException e) {
                Logger.error(TAG, "putValue SQLException : " + e.getMessage());
                // A write that throws is not reported to the listener.
                return;
            }
        }
        // Read once into a local, so a concurrent change of the listener cannot swap it between
        // the check and the call.
        OnDataChangedListener listener = onDataChangedListener;
        if (listener != null) {
            listener.onDataChanged(key);
        }
    }

    /**
     * Returns null when there is no application context or the database cannot be opened. Every
     * caller treats that as no data.
     */
    private SQLiteDatabase getDatabase(boolean writable) {
        SettingDbHelper helper = SettingDbHelper.getInstance(ChocolateApp.getInstance());
        if (helper == null) {
            return null;
        }
        try {
            return writable ? helper.getWritableDatabase() : helper.getReadableDatabase();
        } catch (SQLException e) {
            Logger.error(TAG, "getDatabase SQLException : " + e.getMessage());
            return null;
        }
    }

    /**
     * Gives the type name stored with each setting. Float maps to "double", and any type not
     * listed, such as String or Set, maps to "string".
     */
    private static String typeOf(Object value) {
        if (value instanceof Boolean) {
            return "boolean";
        } else if (value instanceof Integer) {
            return "int";
        } else if (value instanceof Long) {
            return "long";
        } else if (value instanceof Float) {
            return "double";
        }
        return "string";
    }
}
