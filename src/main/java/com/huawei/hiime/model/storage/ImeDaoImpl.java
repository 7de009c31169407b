/*
 * Stores and reads an input method's per-user data in SQLite: typed-text history, default
 * candidate word lists, recently used emoticons, recent DoutuItem entries and cell dictionary
 * sub-classes. One lazily created instance holds a shared ImeSQLiteOpenHelper, and every public
 * method first calls ensureDatabase and then logs SQLite and argument errors instead of throwing
 * them; read methods return null on such errors. For history tables, the table name passed in
 * selects the matching where clause, arguments, stored columns and CandidateWord scoring through
 * parallel switch helpers. Each history insert first runs a cleanup that removes stale rows and
 * trims the four history tables to fixed sizes, at most once a day. Emoticon, DoutuItem and cell
 * dictionary text is stored as Base64 of its UTF-8 bytes and decoded again on read, so any lookup
 * on those columns must encode its key the same way first.
 */
package com.huawei.hiime.model.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.InputText;
import com.huawei.hiime.model.bean.SymbolCandidate;
import com.huawei.hiime.model.bean.doutu.DoutuItem;
import com.huawei.hiime.model.bean.emoji.BaseEmoticon;
import com.huawei.hiime.mvvm.api.entity.CellDictClazz;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method takes the table name from the caller. Only the switch helpers below give a table
 * its meaning, so a table name they do not list gets null clauses, null rows or a type of 0.
 */
public class ImeDaoImpl implements IImeDao {
    private static final String TAG = "ImeDaoImpl";
    private static final String CHARACTER_ENCODING = "UTF-8";
    /**
     * volatile together with the synchronized getInstance means other threads see a fully built
     * instance once it has been published.
     */
    private static volatile ImeDaoImpl instance;
    private ImeSQLiteOpenHelper imeSQLiteOpenHelper;
    /**
     * Row caps used only by clearExpiredRecords. Only these four history tables are trimmed; the
     * candidate, emoticon and other tables are never size-limited here.
     */
    private Map<String, Integer> tableLimits = new HashMap<>();
    private List<String> tableNames;
    /**
     * Starts at 0, so the first clearExpiredRecords call after the instance is built always runs,
     * because now minus 0 is far more than a day. The value lives in memory only, so each new
     * process does one cleanup on its first history insert.
     */
    private long lastClearTime = 0;

    private ImeDaoImpl() {
        // This can come back null; ensureDatabase retries the lookup later instead of failing
        // here.
        imeSQLiteOpenHelper = ImeSQLiteOpenHelper.getInstance(ChocolateApp.getInstance());

        tableLimits.put("prefixMatchInputHistory", 100);
        tableLimits.put("defaultInputHistory", 10000);
        tableLimits.put("replyInputHistory", 10000);
        tableLimits.put("searchInputHistory", 10000);
        tableNames = new ArrayList<>();
        tableNames.add("prefixMatchInputHistory");
        tableNames.add("defaultInputHistory");
        tableNames.add("replyInputHistory");
        tableNames.add("searchInputHistory");
        tableNames.add("englishDefaultCandidate");
        tableNames.add("simplifiedChineseDefaultCandidate");
        tableNames.add("traditionalChineseDefaultCandidate");
        tableNames.add("emailSuffixDefaultCandidate");
    }

    /**
     * Synchronized on the class, so two threads calling at once cannot build two instances.
     */
    public static synchronized ImeDaoImpl getInstance() {
        if (instance == null) {
            instance = new ImeDaoImpl();
        }
        return instance;
    }

    @Override
    public void insertInputHistory(String tableName, InputText inputText) {
        if (!ensureDatabase()) {
            return;
        }

        try {
            clearExpiredRecords();

            int frequency = getInputHistoryFrequency(tableName, inputText);
            if (0 == frequency) {
                ContentValues cv = buildContentValues(tableName, inputText);
                // buildContentValues returns null for any table outside the four history tables,
                // and then nothing is written.
                if (null != cv) {
                    String text = "insertInputHistory int 2 table( " + tableName + " ) ret : " + imeSQLiteOpenHelper.getWritableDatabase().insert(tableName, null, cv);
                    Logger.debug(TAG, text);
                }
            } else {
                ContentValues cv = new ContentValues();
                ++frequency;
                cv.put("frequency", frequency);
                cv.put("modifyTime", System.currentTimeMillis());
                String text =
                        "insertInputHistory update 2 table( " + tableName + " ) ret : " + imeSQLiteOpenHelper.getWritableDatabase().update(tableName, cv, getWhereClause(tableName), getWhereArgs(tableName, inputText));
                Logger.debug(TAG, text);
            }
        } catch (SQLiteException e) {
            Logger.error(TAG, "insertInputHistory SQLiteException : " + e);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "insertInputHistory IllegalArgumentException : " + e);
        }
    }

    @Override
    public List<CandidateWord> getInputHistoryByFields(String tableName, String packageName, String viewType, String fieldId) {
        if (!ensureDatabase()) {
            return null;
        }

        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(viewType) || TextUtils.isEmpty(fieldId)) {
            return null;
        }

        final String where = "packageName=? and viewType=? and fieldId=?";
        final String[] whereArgs = new String[] {packageName, viewType, fieldId};
        return queryInputHistory(tableName, where, whereArgs, "modifyTime DESC");
    }

    @Override
    public List<CandidateWord> getInputHistoryByFrequency(String tableName, String packageName, String userId,
            int frequency) {
        if (!ensureDatabase()) {
            return null;
        }

        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        final StringBuilder where = new StringBuilder();
        final String[] whereArgs;

        where.append("packageName");
        where.append("=?");
        where.append(" and ");
        where.append("frequency");
        where.append(">=?");
        // An empty userId leaves out the userId condition, so rows for every user in that package
        // qualify.
        if (TextUtils.isEmpty(userId)) {
            whereArgs = new String[] {packageName, String.valueOf(frequency)};
        } else {
            whereArgs = new String[] {packageName, String.valueOf(frequency), userId};
            where.append(" and ");
            where.append("userId");
            where.append("=?");
        }

        return queryInputHistory(tableName, where.toString(), whereArgs);
    }

    @Override
    public List<CandidateWord> getInputHistoryByPrefix(String tableName, String prefix) {
        if (!ensureDatabase()) {
            return null;
        }

        if (TextUtils.isEmpty(prefix)) {
            return null;
        }

        // The prefix goes into a LIKE pattern unchanged. SQLite LIKE is case-insensitive for ASCII
        // by default.
        String where = "text like ? and text!=?";
        String prefixEscaped = prefix;
        String[] whereArgs = new String[] {prefixEscaped + "%", prefixEscaped};
        List<CandidateWord> candidateWords = queryInputHistory(tableName, where, whereArgs, "frequency desc");
        if (!EmptyUtil.isEmpty(candidateWords)) {
            for (CandidateWord candidateWord : candidateWords) {
                candidateWord.setSource(prefix);
            }
        }

        return candidateWords;
    }

    @Override
    public void updateInputHistoryAssociativeText(String tableName, InputText inputText) {
        if (!ensureDatabase()) {
            return;
        }

        // inputText must not be null. An empty associative text is a no-op, so nothing is cleared
        // this way.
        if (TextUtils.isEmpty(inputText.getAssociativeText())) {
            return;
        }

        try {
            String oldAssociativeText = getInputHistoryAssociativeText(tableName, inputText);
            ContentValues cv = new ContentValues();
            if (TextUtils.isEmpty(oldAssociativeText)) {
                cv.put("associativeText", inputText.getAssociativeText());
            } else {
                // A stored value that is not valid JSON raises JSONException, which is logged, and
                // the row keeps its old value.
                JSONObject oldAssociativeJson = new JSONObject(oldAssociativeText);
                JSONObject newAssociativeJson = new JSONObject(inputText.getAssociativeText());
                JSONObject mergedJson = mergeJson(oldAssociativeJson, newAssociativeJson);
                cv.put("associativeText", mergedJson.toString());
            }
            String text = "updateInputHistoryAssociativeText update 2 table( " + tableName + " ) ret : "
                    + imeSQLiteOpenHelper.getWritableDatabase().update(tableName, cv, getWhereClause(tableName), getWhereArgs(tableName, inputText));
            Logger.debug(TAG, text);
        } catch (SQLiteException e) {
            Logger.error(TAG, "updateInputHistoryAssociativeText SQLiteException : " + e);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "updateInputHistoryAssociativeText IllegalArgumentException : " + e);
        } catch (JSONException e) {
            Logger.error(TAG, "updateInputHistoryAssociativeText JSONException : " + e);
        }
    }

    /**
     * 选中一条输入历史后，按记录id增加其使用次数并更新修改时间
     */
    @Override
    public void updateFrequencyById(String tableName, String id) {
        // The increment happens inside the UPDATE statement, so no read is needed first. The table
        // name is concatenated into the SQL, while the time and id are bound as arguments.
        if (!ensureDatabase()) {
            return;
        }

        try {
            imeSQLiteOpenHelper.getWritableDatabase().execSQL(
                    "UPDATE " + tableName + " SET frequency=frequency+1, modifyTime=? WHERE _id=?",
                    new Object[] {System.currentTimeMillis(), id});
        } catch (SQLiteException e) {
            Logger.error(TAG, "updateFrequencyById SQLiteException : " + e);
        }
    }

    @Override
    public void deleteInputHistory(String tableName, String id) {
        if (!ensureDatabase()) {
            return;
        }

        try {
            String text = "deleteInputHistory delete from table( " + tableName + " ) with id( " + id + ") ret : "
                    + imeSQLiteOpenHelper.getWritableDatabase().delete(tableName, "_id=?", new String[] {id});
            Logger.debug(TAG, text);
        } catch (SQLiteException e) {
            Logger.error(TAG, "deleteInputHistory SQLiteException : " + e);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "deleteInputHistory IllegalArgumentException : " + e);
        }
    }

    @Override
    public void initDefaultCandidateWords(String tableName, List<String> words, int wordsPerGroup) {
        long startTime = System.currentTimeMillis();
        Logger.info(TAG, "initDefaultCandidateWords for table(" + tableName + ") start.");
        if (!ensureDatabase()) {
            return;
        }

        if (EmptyUtil.isEmpty(words)) {
            return;
        }

        int count = words.size();
        SQLiteDatabase db = this.imeSQLiteOpenHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            for (int i = 0; i < count; i++) {
                String word = words.get(i);
                if (TextUtils.isEmpty(word)) {
                    continue;
                }

                // A wordsPerGroup of 0 leaves every word in group 0, which the branch below
                // handles on its own.
                int groupNum = 0;
                if (0 != wordsPerGroup) {
                    groupNum = (i / wordsPerGroup) + 1;
                }

                boolean shouldUpdate;
                if (0 == groupNum) {
                    // Group 0 case: a word whose stored frequency is not 0 is left alone.
                    // Otherwise a new row is inserted. queryIntColumn also gives 0 when the word
                    // is absent.
                    int frequency = queryIntColumn(db, tableName, word, "frequency");
                    if (frequency !=  0) {
                        continue;
                    }
                    shouldUpdate = false;
                } else {
                    // Grouped case: a word already in the same group is skipped. A stored group of
                    // 0, which is also what a missing word gives, leads to an insert. Any other
                    // group leads to an update that moves the word to its new group.
                    int oldGroupNum = queryIntColumn(db, tableName, word, "groupNum");
                    if (oldGroupNum == groupNum) {
                        continue;
                    }
                    shouldUpdate = 0 == oldGroupNum ? false : true;
                }

                ContentValues cv = new ContentValues();
                cv.put("text", word);
                // Every row written in this run gets the same modifyTime, the time the method
                // started.
                cv.put("modifyTime", startTime);
                cv.put("groupNum", groupNum);
                if (shouldUpdate) {
                    db.update(tableName, cv, "text=?", new String[] {word});
                } else {
                    db.insert(tableName, null, cv);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Logger.error(TAG, "initDefaultCandidateWords SQLiteException : " + e);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "initDefaultCandidateWords IllegalArgumentException : " + e);
        } finally {
            db.endTransaction();
        }

        Logger.info(TAG, "initDefaultCandidateWords for table(" + tableName + ") end with time cost : " + (System.currentTimeMillis() - startTime));
    }

    @Override
    public void updateDefaultCandidateWordFrequency(String tableName, String text) {
        if (!ensureDatabase()) {
            return;
        }

        if (TextUtils.isEmpty(text)) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = queryLowerText(imeSQLiteOpenHelper.getWritableDatabase(), tableName, text, new String[] {
                    "groupNum", "frequency"
            });
            if (null == cursor) {
                return;
            }
            if (cursor.moveToNext()) {
                // Column positions follow the projection order: 0 is groupNum and 1 is frequency.
                int frequency = cursor.getInt(1);
                if (0 == frequency) {
                    return;
                }

                final String where;
                final String[] whereArgs;
                int groupNum = cursor.getInt(0);
                if (0 == groupNum) {
                    where = "LOWER(text)=?";
                    whereArgs = new String[] {text.toLowerCase(Locale.US)};
                } else {
                    where = "groupNum=?";
                    whereArgs = new String[] {String.valueOf(groupNum)};
                }

                ContentValues cv = new ContentValues();
                cv.put("frequency", ++frequency);
                cv.put("modifyTime", System.currentTimeMillis());
                String logInfo = "updateDefaultCandidateWordFrequency update 2 table( " + tableName + " ) ret : "
                        + imeSQLiteOpenHelper.getWritableDatabase().update(tableName, cv, where, whereArgs);
                Logger.debug(TAG, logInfo);
            }
        } catch (SQLiteException e) {
            Logger.error(TAG, "updateDefaultCandidateWordFrequency SQLiteException : " + e);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "updateDefaultCandidateWordFrequency IllegalArgumentException : " + e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    @Override
    public List<CandidateWord> getDefaultCandidateWords(String tableName, int caseMode) {
        if (!ensureDatabase()) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = imeSQLiteOpenHelper.getReadableDatabase().query(tableName, new String[] {"text"}, null,
                    null, null, null, "frequency desc");
            if (null != cursor) {
                List<CandidateWord> candidateWords = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String text = cursor.getString(0);
                    // 1: capitalize the first letter, 2: all upper case
                    if (1 == caseMode) {
                        // Locale.US keeps the upper-casing independent of the device language.
                        text = text.substring(0, 1).toUpperCase(Locale.US) + text.substring(1);
                    } else if (2 == caseMode) {
                        text = text.toUpperCase(Locale.US);
                    }
                    CandidateWord candidateWord = new CandidateWord(text, getDefaultCandidateType(tableName));
                    candidateWords.add(candidateWord);
                }

                return candidateWords;
            }
        } catch (SQLiteException e) {
            Logger.error(TAG, "updateDefaultCandidateWordFrequency SQLiteException : " + e);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "updateDefaultCandidateWordFrequency IllegalArgumentException : " + e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public void insertRecentEmoticon(String tableName, BaseEmoticon baseEmoticon) {
        if (!ensureDatabase()) {
            return;
        }

        if (TextUtils.isEmpty(baseEmoticon.getText())) {
            return;
        }

        SQLiteDatabase mDb = imeSQLiteOpenHelper.getWritableDatabase();
        try {
            mDb.beginTransaction();

            // Base64.DEFAULT adds line breaks to the output. Reads decode with the same flag, and
            // lookups encode the same way, so the stored form stays consistent.
            final String text =
                    Base64.encodeToString(baseEmoticon.getText().getBytes(CHARACTER_ENCODING), Base64.DEFAULT);
            final int id = findEmoticonId(mDb, tableName, text);

            ContentValues values = new ContentValues();
            values.put("modifyTime", System.currentTimeMillis());
            if (-1 == id) {
                values.put("text", text);
                values.put("type", baseEmoticon.getType());
                long rc = mDb.insert(tableName, null, values);
                Logger.info(TAG, "insertRecentEmoticon insert ret : " + rc);
            } else {
                long rc =
                        mDb.update(tableName, values, "_id=?", new String[] {String.valueOf(id)});
                Logger.info(TAG, "insertRecentEmoticon update ret : " + rc);
            }

            mDb.setTransactionSuccessful();
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "insertRecentEmoticon UnsupportedEncodingException : " + e);
        } catch (SQLiteException e) {
            Logger.error(TAG, "insertRecentEmoticon SQLiteException : " + e);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "insertRecentEmoticon IllegalArgumentException : " + e);
        } finally {
            mDb.endTransaction();
        }
    }

    @Override
    public List<BaseEmoticon> getRecentEmoticons(String tableName, int limit) {
        if (!ensureDatabase()) {
            return null;
        }

        SQLiteDatabase mDb = imeSQLiteOpenHelper.getReadableDatabase();
        Cursor cur = null;
        try {
            cur = mDb.query(tableName, new String[] {"text", "type"}, null, null, null, null,
                    "modifyTime desc", String.valueOf(limit));
            if (null != cur) {
                List<BaseEmoticon> baseEmoticons = new ArrayList<>();
                while (cur.moveToNext()) {
                    BaseEmoticon baseEmoticon = createEmoticonForTable(tableName);
                    if (null == baseEmoticon) {
                        return null;
                    }

                    String text = cur.getString(0);

                    baseEmoticon.setText(new String(Base64.decode(text.getBytes(CHARACTER_ENCODING), Base64.DEFAULT), CHARACTER_ENCODING));
                    baseEmoticon.setType(cur.getInt(1));
                    baseEmoticons.add(baseEmoticon);
                }

                return baseEmoticons;
            }
        } catch (SQLiteException e) {
            Logger.error(TAG, "getRecentEmoticons SQLiteException : " + e);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "getRecentEmoticons IllegalArgumentException : " + e);
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "getRecentEmoticons UnsupportedEncodingException : " + e);
        } finally {
            if (null != cur) {
                cur.close();
            }
        }

        return null;
    }

    @Override
    public void insertRecentDouTu(String tableName, DoutuItem douTu) {
        if (!ensureDatabase()) {
            return;
        }

        if (douTu == null) {
            return;
        }

        SQLiteDatabase mDb = imeSQLiteOpenHelper.getWritableDatabase();
        try {
            mDb.beginTransaction();

            String name = Base64.encodeToString(douTu.name.getBytes(CHARACTER_ENCODING), Base64.DEFAULT);
            String smallUrl = Base64.encodeToString(douTu.smallurl.getBytes(CHARACTER_ENCODING), Base64.DEFAULT);
            String bigUrl = Base64.encodeToString(douTu.bigurl.getBytes(CHARACTER_ENCODING), Base64.DEFAULT);

            final int id = findDoutuId(mDb, tableName, bigUrl);

            ContentValues values = new ContentValues();
            values.put("modifyTime", System.currentTimeMillis());
            if (-1 == id) {
                values.put("name", name);
                values.put("smallUrl", smallUrl);
                values.put("bigUrl", bigUrl);

                long rc = mDb.insert(tableName, null, values);
                Logger.info(TAG, "insertRecentDouTu insert ret : " + rc);
            } else {
                long rc = mDb.update(tableName, values, "_id=?", new String[] {String.valueOf(id)});
                Logger.info(TAG, "insertRecentDouTu update ret : " + rc);
            }

            mDb.setTransactionSuccessful();
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "insertRecentDouTu UnsupportedEncodingException : " + e);
        } catch (SQLiteException e) {
            Logger.error(TAG, "insertRecentDouTu SQLiteException : " + e);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "insertRecentDouTu IllegalArgumentException : " + e);
        } finally {
            mDb.endTransaction();
        }
    }

    @Override
    public List<DoutuItem> getRecentDouTus(String tableName, int limit) {
        if (!ensureDatabase()) {
            return null;
        }

        SQLiteDatabase mDb = imeSQLiteOpenHelper.getReadableDatabase();
        Cursor cur = null;
        try {
            cur = mDb.query(tableName, new String[] {"name", "smallUrl",
                            "bigUrl"}, null, null, null, null, "modifyTime desc",
                    String.valueOf(limit));
            if (null != cur) {
                List<DoutuItem> douTus = new ArrayList<>();
                while (cur.moveToNext()) {
                    DoutuItem doutu = new DoutuItem();
                    String name = cur.getString(0);
                    String smallUrl = cur.getString(1);
                    String bigUrl = cur.getString(2);

                    doutu.name = new String(Base64.decode(name.getBytes(CHARACTER_ENCODING), Base64.DEFAULT), CHARACTER_ENCODING);
                    doutu.smallurl = new String(Base64.decode(smallUrl.getBytes(CHARACTER_ENCODING), Base64.DEFAULT), CHARACTER_ENCODING);
                    doutu.bigurl = new String(Base64.decode(bigUrl.getBytes(CHARACTER_ENCODING), Base64.DEFAULT), CHARACTER_ENCODING);
                    douTus.add(doutu);
                }

                return douTus;
            }
        } catch (SQLiteException e) {
            Logger.error(TAG, "getRecentDouTus SQLiteException : " + e);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "getRecentDouTus IllegalArgumentException : " + e);
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "getRecentDouTus UnsupportedEncodingException : " + e);
        } finally {
            if (null != cur) {
                cur.close();
            }
        }

        return null;
    }

    @Override
    public void insertCellDictSubClazz(String tableName, final CellDictClazz clazz) {
        if (!ensureDatabase()) {
            return;
        }

        if (clazz == null || TextUtils.isEmpty(clazz.name)) {
            return;
        }

        SQLiteDatabase mDb = imeSQLiteOpenHelper.getWritableDatabase();
        try {
            mDb.beginTransaction();

            String id = Base64.encodeToString(clazz.id.getBytes(CHARACTER_ENCODING), Base64.DEFAULT);
            String pName = Base64.encodeToString(clazz.pName.getBytes(CHARACTER_ENCODING), Base64.DEFAULT);
            String subId = Base64.encodeToString(clazz.subId.getBytes(CHARACTER_ENCODING), Base64.DEFAULT);
            String name = Base64.encodeToString(clazz.name.getBytes(CHARACTER_ENCODING), Base64.DEFAULT);
            String sample = Base64.encodeToString(clazz.sample.getBytes(CHARACTER_ENCODING), Base64.DEFAULT);
            String total = Base64.encodeToString(clazz.total.getBytes(CHARACTER_ENCODING), Base64.DEFAULT);
            String version = Base64.encodeToString(clazz.version.getBytes(CHARACTER_ENCODING), Base64.DEFAULT);

            final int _id = findCellDictClazzId(mDb, tableName, id, subId);

            ContentValues values = new ContentValues();
            values.put("modifyTime", System.currentTimeMillis());
            if (-1 == _id) {
                values.put("parentId", id);
                values.put("pName", pName);
                values.put("subId", subId);
                values.put("name", name);
                values.put("sample", sample);
                values.put("total", total);
                values.put("version", version);
                long rc = mDb.insert(tableName, null, values);
                Logger.info(TAG, "insertCellDictSubClazz insert ret : " + rc + "; parentId = " + id + "; subId = " + subId);
            } else {
                long rc = mDb.update(tableName, values, "_id=?",
                        new String[] {String.valueOf(_id)});
                Logger.info(TAG, "insertCellDictSubClazz update ret : " + rc + "; parentId = " + id + "; subId = " + subId);
            }

            mDb.setTransactionSuccessful();
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "insertCellDictSubClazz UnsupportedEncodingException : " + e);
        } catch (SQLiteException e) {
            Logger.error(TAG, "insertCellDictSubClazz SQLiteException : " + e);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "insertCellDictSubClazz IllegalArgumentException : " + e);
        } finally {
            mDb.endTransaction();
        }
    }

    @Override
    public List<CellDictClazz> getCellDictSubClazzs(String tableName, int limit) {
        if (!ensureDatabase()) {
            return null;
        }

        SQLiteDatabase mDb = imeSQLiteOpenHelper.getReadableDatabase();
        Cursor cur = null;
        try {
            cur = mDb.query(tableName, new String[] {
                            "parentId",
                            "pName",
                            "subId",
                            "name",
                            "sample",
                            "total",
                            "version"},
                    null, null, null, null, "modifyTime desc", String.valueOf(limit));

            if (null != cur) {
                List<CellDictClazz> douTus = new ArrayList<>();
                while (cur.moveToNext()) {
                    CellDictClazz doutu = new CellDictClazz();
                    String id = cur.getString(0);
                    String pName = cur.getString(1);
                    String subId = cur.getString(2);
                    String name = cur.getString(3);
                    String sample = cur.getString(4);
                    String total = cur.getString(5);
                    String version = cur.getString(6);

                    doutu.id = new String(Base64.decode(id.getBytes(CHARACTER_ENCODING), Base64.DEFAULT), CHARACTER_ENCODING);
                    doutu.pName = new String(Base64.decode(pName.getBytes(CHARACTER_ENCODING), Base64.DEFAULT), CHARACTER_ENCODING);
                    doutu.subId = new String(Base64.decode(subId.getBytes(CHARACTER_ENCODING), Base64.DEFAULT), CHARACTER_ENCODING);
                    doutu.name = new String(Base64.decode(name.getBytes(CHARACTER_ENCODING), Base64.DEFAULT), CHARACTER_ENCODING);
                    doutu.sample = new String(Base64.decode(sample.getBytes(CHARACTER_ENCODING), Base64.DEFAULT), CHARACTER_ENCODING);
                    doutu.total = new String(Base64.decode(total.getBytes(CHARACTER_ENCODING), Base64.DEFAULT), CHARACTER_ENCODING);
                    doutu.version = new String(Base64.decode(version.getBytes(CHARACTER_ENCODING), Base64.DEFAULT), CHARACTER_ENCODING);
                    douTus.add(doutu);
                }

                return douTus;
            }
        } catch (SQLiteException e) {
            Logger.error(TAG, "getCellDictSubClazzs SQLiteException : " + e);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "getCellDictSubClazzs IllegalArgumentException : " + e);
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "getCellDictSubClazzs UnsupportedEncodingException : " + e);
        } finally {
            if (null != cur) {
                cur.close();
            }
        }

        return null;
    }

    @Override
    public void deleteCellDictClazz(String tableName, String parentId, String subId) {
        if (!ensureDatabase()) {
            return;
        }

        try {
            String encodedParentId = Base64.encodeToString(parentId.getBytes(CHARACTER_ENCODING), Base64.DEFAULT);
            String encodedSubId = Base64.encodeToString(subId.getBytes(CHARACTER_ENCODING), Base64.DEFAULT);
            String text = "deleteCellDictClazz delete from table( " + tableName + " ) with (id, subId) = ( " + parentId + ", " + subId + ") ret : "
                    + imeSQLiteOpenHelper.getWritableDatabase().delete(tableName, "parentId=? AND subId=?", new String[] {encodedParentId, encodedSubId});
            Logger.debug(TAG, text);
        } catch (SQLiteException e) {
            Logger.error(TAG, "deleteCellDictClazz SQLiteException : " + e);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "deleteCellDictClazz IllegalArgumentException : " + e);
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "deleteCellDictClazz UnsupportedEncodingException : " + e);
        }
    }

    /**
     * Tries once more to get the helper if the constructor got none. Gives false only when it is
     * still null, and callers then return without touching the database.
     */
    private boolean ensureDatabase() {
        if (null == imeSQLiteOpenHelper) {
            Logger.error(TAG, "wtf " + "imeSQLiteOpenHelper is null.");
            imeSQLiteOpenHelper = ImeSQLiteOpenHelper.getInstance(ChocolateApp.getInstance());
            if (null == imeSQLiteOpenHelper) {
                Logger.error(TAG, "wtf " + "imeSQLiteOpenHelper is still null!");
            }
        }

        return null != imeSQLiteOpenHelper;
    }

    /**
     * Gives the frequency of the first row that matches the table's identifying columns, or 0 when
     * there is none. SQLite exceptions are not caught here; they go up to insertInputHistory.
     */
    private int getInputHistoryFrequency(String tableName, InputText inputText) {
        Cursor cursor = null;
        int frequency = 0;
        try {
            String[] projection = new String[] {"frequency"};
            String selection = getWhereClause(tableName);
            String[] selectionArgs = getWhereArgs(tableName, inputText);
            cursor = imeSQLiteOpenHelper.getReadableDatabase().query(tableName, projection, selection, selectionArgs, null, null, null);
            if (null != cursor && cursor.moveToNext()) {
                frequency = cursor.getInt(0);
                return frequency;
            }
            return frequency;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Gives the stored associative JSON text of the matching history row, or null when no row
     * matches.
     */
    private String getInputHistoryAssociativeText(String tableName, InputText inputText) {
        Cursor cursor = null;
        try {
            String[] projection = new String[] {"associativeText"};
            String selection = getWhereClause(tableName);
            String[] selectionArgs = getWhereArgs(tableName, inputText);
            cursor = imeSQLiteOpenHelper.getReadableDatabase().query(tableName, projection, selection, selectionArgs,
                    null, null, null);
            if (null != cursor && cursor.moveToNext()) {
                return cursor.getString(0);
            } else {
                return null;
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Picks the columns that identify one history entry in each table, so the same text in another
     * package, user or field counts as a separate entry. The placeholders must stay in the same
     * order as the values from getWhereArgs, and the columns must be ones buildContentValues
     * writes.
     */
    private String getWhereClause(String tableName) {
        switch (tableName) {
            case "searchInputHistory":
                return "packageName=? and viewType=? and fieldId=? and text=?";
            case "replyInputHistory":
                return "packageName=? and userId=? and text=?";
            case "defaultInputHistory":
                return "packageName=? and text=?";
            case "prefixMatchInputHistory":
                return "text=?";
            default:
                return null;
        }
    }

    /**
     * Values appear in the same order as the placeholders from getWhereClause. Any other table
     * gets an empty array.
     */
    private String[] getWhereArgs(String tableName, InputText inputText) {
        switch (tableName) {
            case "searchInputHistory":
                return new String[] {inputText.getPackageName(), inputText.getViewType(), inputText.getFieldId(),
                        inputText.getText()};
            case "replyInputHistory":
                return new String[] {inputText.getPackageName(), inputText.getUserId(), inputText.getText()};
            case "defaultInputHistory":
                return new String[] {inputText.getPackageName(), inputText.getText()};
            case "prefixMatchInputHistory":
                return new String[] {inputText.getText()};
            default:
                return new String[] {};
        }
    }

    /**
     * packageName and modifyTime are put for every table before the switch. Only the search table
     * stores associativeText when a row is inserted; the other tables get it, if at all, through
     * updateInputHistoryAssociativeText. An unlisted table gives null.
     */
    private ContentValues buildContentValues(String tableName, InputText inputText) {
        ContentValues cv = new ContentValues();
        cv.put("packageName", inputText.getPackageName());
        cv.put("modifyTime", System.currentTimeMillis());

        switch (tableName) {
            case "searchInputHistory":
                cv.put("viewType", inputText.getViewType());
                cv.put("fieldId", inputText.getFieldId());
                cv.put("text", inputText.getText());
                cv.put("associativeText", inputText.getAssociativeText());
                break;
            case "replyInputHistory":
                cv.put("userId", inputText.getUserId());
                cv.put("text", inputText.getText());
                break;
            case "defaultInputHistory":
                cv.put("text", inputText.getText());
                break;
            case "prefixMatchInputHistory":
                cv.put("text", inputText.getText());
                break;
            default:
                cv = null;
                break;
        }

        return cv;
    }

    /**
     * Same query with no ordering, so the row order is up to SQLite.
     */
    private List<CandidateWord> queryInputHistory(String tableName, String where, String[] whereArgs) {
        return queryInputHistory(tableName, where, whereArgs, null);
    }

    @Nullable
    private List<CandidateWord> queryInputHistory(String tableName, String where, String[] whereArgs, String orderBy) {
        Cursor cur = null;
        try {
            cur = imeSQLiteOpenHelper.getReadableDatabase().query(tableName, null, where, whereArgs, null, null,
                    orderBy);

            if (null != cur) {
                return readInputHistory(tableName, cur);
            }
        } catch (SQLiteException e) {
            Logger.error(TAG, "getInputHistory SQLiteException : " + e);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "getInputHistory IllegalArgumentException : " + e);
        } finally {
            if (null != cur) {
                cur.close();
            }
        }

        return null;
    }

    /**
     * _id, text, frequency and modifyTime are read for every row. associativeText is read only
     * when the cursor has that column, and is null otherwise. Rows from a table that
     * createCandidateWord does not handle are dropped, which can leave the list empty.
     */
    private List<CandidateWord> readInputHistory(String tableName, Cursor cur) {
        List<CandidateWord> candidateWords = new ArrayList<>();
        while (cur.moveToNext()) {
            int id = cur.getInt(cur.getColumnIndex("_id"));
            String text = cur.getString(cur.getColumnIndex("text"));
            int columnIndex = cur.getColumnIndex("associativeText");
            String associativeText = -1 != columnIndex ? cur.getString(columnIndex) : null;
            int frequency = cur.getInt(cur.getColumnIndex("frequency"));
            long timestamp = cur.getLong(cur.getColumnIndex("modifyTime"));

            CandidateWord candidateWord = createCandidateWord(tableName, id, text, associativeText, frequency, timestamp);
            if (null == candidateWord) {
                continue;
            }

            candidateWords.add(candidateWord);
        }

        return candidateWords;
    }

    /**
     * Each history table has its own CandidateWord type and score. Reply history scores by
     * frequency, age and text length through DBHelper.generateScoreOfChatApp. Default and search
     * history use DBHelper.decayScore of frequency and age. Prefix history uses the raw frequency.
     */
    private CandidateWord createCandidateWord(String tableName, int id, String text, String associativeText, int frequency, long timestamp) {
        switch (tableName) {
            case "replyInputHistory":
                return new CandidateWord(15, text, id, DBHelper.generateScoreOfChatApp(frequency, timestamp, text.length()), timestamp);
            case "defaultInputHistory":
                return new CandidateWord(13, text, id, DBHelper.decayScore(frequency, timestamp), timestamp);
            case "searchInputHistory":
                return createSearchHistoryCandidateWord(id, text, associativeText, frequency, timestamp);
            case "prefixMatchInputHistory":
                return new CandidateWord(7, text, id, frequency, timestamp);
            default:
                return null;
        }
    }

    /**
     * Builds the shown text by adding single-branch follow-up words from the associative JSON to
     * the stored text. Where the JSON branches, the options become sub-words. For example, text
     * "weather" with {"today":{"hourly":{}}} becomes "weather today hourly" with no sub-words.
     * {"today":{},"tomorrow":{}} keeps "weather" and adds sub-words " today" and " tomorrow". JSON
     * that cannot be parsed is logged and treated as absent.
     */
    private CandidateWord createSearchHistoryCandidateWord(int id, String text, String associativeText, int frequency, long timestamp) {
        StringBuilder builder = new StringBuilder(text);
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(associativeText)) {
            try {
                jsonObject = new JSONObject(associativeText);
            } catch (JSONException e) {
                Logger.error(TAG, "getSearchHistoryCandidateWord JSONException.");
            }
        }
        List<CandidateWord> subCandidates = buildSearchCandidates(builder, jsonObject);
        CandidateWord candidateWord = new CandidateWord(16, builder.toString(), id, DBHelper.decayScore(frequency, timestamp), timestamp);
        if (!EmptyUtil.isEmpty(subCandidates)) {
            candidateWord.setSubWords(subCandidates);
        }
        return candidateWord;
    }

    /**
     * Gives the int value of column for the first row whose lowercased text matches, or 0 when
     * there is none. A missing word and a stored 0 therefore look the same to callers.
     */
    private int queryIntColumn(SQLiteDatabase db, String tableName, String text, String column) {
        Cursor cursor = null;
        try {
            cursor = queryLowerText(db, tableName, text, new String[] {column});
            if (null == cursor) {
                return 0;
            }
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return 0;
    }

    private Cursor queryLowerText(SQLiteDatabase db, String tableName, String text, String[] columns) {
        // Both sides are lowercased: SQLite LOWER on the column and Locale.US on the argument.
        // Locale.US avoids language-specific case rules such as the Turkish dotted i. By default,
        // SQLite's LOWER only folds ASCII letters.
        return db.query(tableName, columns, "LOWER(text)=?", new String[] {text.toLowerCase(Locale.US)}, null, null, null);
    }

    /**
     * Recursively adds old keys into newJson, which is changed in place and returned. Keys present
     * in both are merged one level deeper; keys only in old are copied over. For example, old
     * {"a":{"b":{}}} and new {"a":{"c":{}}} give {"a":{"c":{},"b":{}}}. An old object with no keys
     * returns newJson unchanged.
     */
    private JSONObject mergeJson(JSONObject oldJson, JSONObject newJson) throws JSONException {
        JSONArray oldNames = oldJson.names();
        if (null == oldNames) {
            return newJson;
        } else {
            for (int i = 0; i < oldNames.length(); ++i) {
                String key = oldNames.optString(i);
                if (newJson.has(key)) {
                    newJson.put(key, mergeJson(oldJson.optJSONObject(key), newJson.optJSONObject(key)));
                } else {
                    newJson.put(key, oldJson.optJSONObject(key));
                }
            }
            return newJson;
        }
    }

    /**
     * Follows a chain of objects that each have exactly one key, adding " key" to builder at each
     * step. At the first object with several keys it stops and returns one sub-candidate per
     * non-blank key. A single blank key ends the chain with null, as does an empty or absent
     * object.
     */
    private List<CandidateWord> buildSearchCandidates(StringBuilder builder, JSONObject associative) {
        if (null == associative) {
            return null;
        }

        JSONArray names = associative.names();
        if (null == names) {
            return null;
        }

        int count = names.length();
        if (1 == count) {
            String text = names.optString(0);
            if (TextUtils.isEmpty(text.trim())) {
                return null;
            }
            builder.append(" ");
            builder.append(text);
            return buildSearchCandidates(builder, associative.optJSONObject(text));
        } else {
            List<CandidateWord> subCandidates = new ArrayList<>();
            for (int i = 0; i < count; ++i) {
                String text = names.optString(i);
                if (TextUtils.isEmpty(text.trim())) {
                    continue;
                }
                subCandidates.add(buildSearchCandidate(text, associative.optJSONObject(text)));
            }
            return subCandidates;
        }
    }

    /**
     * Works like buildSearchCandidates but builds one sub-word. Single-key chains extend the
     * prefix, so "a" with {"b":{"c":{}}} becomes " a b c". At a branch the word keeps its text and
     * each child starts a new sub-word from its own key. For example, "a" with
     * {"b":{"c":{},"d":{}}} gives " a b" with sub-words " c" and " d".
     */
    private CandidateWord buildSearchCandidate(String prefix, JSONObject associative) {
        CandidateWord candidateWord = new CandidateWord(" " + prefix);
        if (null == associative) {
            return candidateWord;
        }
        JSONArray names = associative.names();
        if (null == names) {
            return candidateWord;
        }
        int count = names.length();
        if (1 == count) {
            String text = names.optString(0);
            if (TextUtils.isEmpty(text.trim())) {
                return candidateWord;
            }
            return buildSearchCandidate(prefix + " " + text, associative.optJSONObject(text));
        } else {
            List<CandidateWord> subCandidates = new ArrayList<>();
            for (int i = 0; i < count; ++i) {
                String text = names.optString(i);
                if (TextUtils.isEmpty(text.trim())) {
                    continue;
                }
                subCandidates.add(buildSearchCandidate(text, associative.optJSONObject(text)));
            }
            candidateWord.setSubWords(subCandidates);
            return candidateWord;
        }
    }

    /**
     * Gives the CandidateWord type for each default candidate table. The email suffix table and
     * any other table get 0.
     */
    private int getDefaultCandidateType(String tableName) {
        switch (tableName) {
            case "simplifiedChineseDefaultCandidate":
                return 43;
            case "traditionalChineseDefaultCandidate":
                return 44;
            case "englishDefaultCandidate":
                return 45;
            default:
                return 0;
        }
    }

    // Runs at most once a day: drops stale rows, then trims each table to its size limit.
    private void clearExpiredRecords() {
        if (EmptyUtil.isEmpty(tableLimits)) {
            return;
        }

        final long now = System.currentTimeMillis();
        // Math.abs means a clock moved back by more than a day also triggers a pass, not only a
        // day passing (86400000 ms).
        if (86400000L > Math.abs(now - lastClearTime)) {
            return;
        }
        // The time is recorded before deleting, so a pass that fails is not tried again until
        // another day has passed.
        lastClearTime = now;

        // Rows used exactly once are dropped after 7 days (604800000 ms), and rows used more than
        // once after 180 days (15552000000 ms). Rows with a frequency of 0 match neither rule.
        final String where = "(frequency=? AND modifyTime<?) OR (frequency>? AND modifyTime<?)";
        final String[] whereArgs = new String[] {"1", String.valueOf(now - 604800000L),
                "1", String.valueOf(now - 15552000000L)};
        SQLiteDatabase database = this.imeSQLiteOpenHelper.getWritableDatabase();
        try {
            // All four tables are cleaned in one transaction. An exception skips
            // setTransactionSuccessful, so the finally rolls every table back, and the exception
            // goes up to insertInputHistory.
            database.beginTransaction();
            for (Map.Entry<String, Integer> entry : tableLimits.entrySet()) {
                String tableName = entry.getKey();
                int limit = entry.getValue();
                long rc = database.delete(tableName, where, whereArgs);
                Logger.info(TAG, "clear table(" + tableName + ") ret : " + rc);

                // After removing stale rows, any table still over its cap is trimmed from its
                // oldest rows.
                long expiredTimestamp = getExpireTimestamp(database, tableName, limit);
                if (0 != expiredTimestamp) {
                    rc = database.delete(tableName, "modifyTime<=?", new String[] {
                            String.valueOf(expiredTimestamp)});
                    Logger.info(TAG, "clear table(" + tableName + ") by time ret : " + rc);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Sorts modifyTime ascending and, when there are more rows than limit, gives the timestamp of
     * the row at position total - limit - 1, counting from 0. For example, limit 100 and 103 rows
     * give diff 3, so position 2, the third oldest. Deleting rows at or before that time removes
     * at least 3 rows, and more if later rows share the same timestamp. Gives 0 when no trimming
     * is needed, and the caller then skips the delete.
     */
    private long getExpireTimestamp(SQLiteDatabase db, String tableName, int limit) {
        String sortOrder = "modifyTime ASC";
        Cursor cursor = db.query(tableName, new String[] {"modifyTime"}, null, null, null, null, sortOrder);
        if (null != cursor) {
            long expiredTimestamp = 0;
            try {
                int total = cursor.getCount();
                if (limit < total) {
                    int diff = total - limit;
                    cursor.moveToPosition(diff - 1);
                    expiredTimestamp = cursor.getLong(0);
                    Logger.info(TAG, "the size diff between total and cache is : " + diff +
                            ", expire timestamp is : " + expiredTimestamp);
                } else {
                    Logger.info(TAG, "total size(" + total + ") is less than cache size(" + limit + "), " +
                            "do not need clear cache.");
                }
            } finally {
                cursor.close();
            }
            return expiredTimestamp;
        }

        return 0;
    }

    /**
     * Gives the _id of the first row with this encoded parentId and subId pair, or -1 when there
     * is none. The callers treat -1 as the signal to insert.
     */
    private int findCellDictClazzId(SQLiteDatabase db, String tableName, String parentId, String subId) {
        final String where = "parentId=? AND subId=?";
        final String[] whereArgs = new String[] {parentId, subId};
        Cursor cursor = db.query(tableName, new String[] {"_id"}, where, whereArgs, null, null, null);
        if (null != cursor) {
            try {
                if (cursor.moveToNext()) {
                    return cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }

        return -1;
    }

    /**
     * Matches on the Base64-encoded bigUrl, so callers must pass the encoded value. Gives -1 when
     * nothing matches.
     */
    private int findDoutuId(SQLiteDatabase db, String tableName, String bigUrl) {
        final String where = "bigUrl=?";
        final String[] whereArgs = new String[] {bigUrl};
        Cursor cursor = db.query(tableName, new String[] {"_id"}, where, whereArgs, null, null, null);
        if (null != cursor) {
            try {
                if (cursor.moveToNext()) {
                    return cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }

        return -1;
    }

    /**
     * Compares the Base64-encoded emoticon text, as stored. Gives -1 when nothing matches.
     */
    private int findEmoticonId(SQLiteDatabase db, String tableName, String text) {
        final String where = "text=?";
        final String[] whereArgs = new String[] {text};
        Cursor cursor = db.query(tableName, new String[] {"_id"}, where, whereArgs, null, null, null);
        if (null != cursor) {
            try {
                if (cursor.moveToNext()) {
                    return cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }

        return -1;
    }

    /**
     * Both listed recent-emoticon tables give a SymbolCandidate. Any other table gives null, which
     * makes getRecentEmoticons return null.
     */
    private BaseEmoticon createEmoticonForTable(String tableName) {
        switch (tableName) {
            case "recentEmojis":
            case "recentEmoticon":
                return new SymbolCandidate();
            default:
                return null;
        }
    }
}
