/*
 * Creates and upgrades the singleton ime.db holding input-history, default-candidate, recent
 * emoji, emoticon and DouTu, email-suffix and cell-dictionary subclass tables. onCreate builds
 * every table at the current version. onUpgrade walks a chain of one-step migrations from the
 * stored version up to 6, and a change here needs a new create call and a new step. The nested
 * interfaces declare no members of their own; they combine into per-table types through
 * BaseColumns and marker interfaces.
 */
package com.huawei.hiime.model.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.huawei.hiime.util.Logger;

public class ImeSQLiteOpenHelper extends SQLiteOpenHelper {

	/**
	 * Raising this needs a matching upgradeFrom step chained at the end of onUpgrade.
	 */
	private static final int DB_VERSION = 6;

	private static volatile ImeSQLiteOpenHelper instance;

	private ImeSQLiteOpenHelper(Context con) {

		super(con, "ime.db", null, DB_VERSION);
	}

	/**
	 * Returns null for a null context. Otherwise the context from the first successful call is
	 * kept as given, and later contexts are ignored.
	 */
	public static ImeSQLiteOpenHelper getInstance(Context context) {
		if (context == null) {
			Logger.error("ImeSQLiteOpenHelper", "ImeSQLiteOpenHelper getInstance context is null.");
			return null;
		}
		if (null == instance) {
			synchronized (ImeSQLiteOpenHelper.class) {
				if (null == instance) {
					instance = new ImeSQLiteOpenHelper(context);
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every statement uses IF NOT EXISTS, so running create helpers again during upgrades
		// leaves existing tables and rows alone.
		Logger.info("ImeSQLiteOpenHelper", "ImeSQLiteOpenHelper onCreate.");

		db.execSQL("CREATE TABLE IF NOT EXISTS searchInputHistory (_id INTEGER PRIMARY KEY AUTOINCREMENT,packageName TEXT,viewType TEXT,fieldId TEXT,text TEXT,associativeText TEXT,frequency INTEGER DEFAULT 1,modifyTime INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS replyInputHistory (_id INTEGER PRIMARY KEY AUTOINCREMENT,packageName TEXT,userId TEXT,text TEXT,frequency INTEGER DEFAULT 1,modifyTime INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS defaultInputHistory (_id INTEGER PRIMARY KEY AUTOINCREMENT,packageName TEXT,text TEXT,frequency INTEGER DEFAULT 1,modifyTime INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS prefixMatchInputHistory (_id INTEGER PRIMARY KEY AUTOINCREMENT,packageName TEXT,text TEXT,frequency INTEGER DEFAULT 1,modifyTime INTEGER);");

		// The three default-candidate tables share one layout, with groupNum for grouping and
		// frequency starting at 1.
		db.execSQL("CREATE TABLE IF NOT EXISTS englishDefaultCandidate (_id INTEGER PRIMARY KEY AUTOINCREMENT,text TEXT,groupNum INTEGER,frequency INTEGER DEFAULT 1,modifyTime INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS simplifiedChineseDefaultCandidate (_id INTEGER PRIMARY KEY AUTOINCREMENT,text TEXT,groupNum INTEGER,frequency INTEGER DEFAULT 1,modifyTime INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS traditionalChineseDefaultCandidate (_id INTEGER PRIMARY KEY AUTOINCREMENT,text TEXT,groupNum INTEGER,frequency INTEGER DEFAULT 1,modifyTime INTEGER);");

		createRecentEmojiTable(db);
		createRecentEmoticonTable(db);
		createRecentDouTuTable(db);

		createEmailSuffixTable(db);
		createSubClazzTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.info("ImeSQLiteOpenHelper", "onUpgrade update db from version( " + oldVersion + " ) to version( " + newVersion + " )");

		// Each step rewrites oldVersion so the next check runs too. A version 2 database runs the
		// steps 2 to 3, 3 to 4, 4 to 5 and 5 to 6 in that order.
		if (1 == oldVersion) {
			upgradeFrom1To2(db);
			oldVersion = 2;
		}

		if (2 == oldVersion) {
			upgradeFrom2To3(db);
			oldVersion = 3;
		}

		if (3 == oldVersion) {
			upgradeFrom3To4(db);
			oldVersion = 4;
		}

		if (4 == oldVersion) {
			upgradeFrom4To5(db);
			oldVersion = 5;
		}

		// Last step, so oldVersion is not advanced here.
		if (5 == oldVersion) {
			upgradeFrom5To6(db);
		}
	}

	/**
	 * Same columns as recentEmoticon; only the table name differs.
	 */
	private void createRecentEmojiTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS recentEmojis (_id INTEGER PRIMARY KEY AUTOINCREMENT,text TEXT,type INTEGER,frequency INTEGER DEFAULT 1,modifyTime INTEGER);");
	}

	private void createRecentEmoticonTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS recentEmoticon (_id INTEGER PRIMARY KEY AUTOINCREMENT,text TEXT,type INTEGER,frequency INTEGER DEFAULT 1,modifyTime INTEGER);";
		db.execSQL(sql);
	}

	private void createRecentDouTuTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS recentDouTu (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,smallUrl TEXT,bigUrl TEXT,frequency INTEGER DEFAULT 1,modifyTime INTEGER);";
		db.execSQL(sql);
	}

	private void createEmailSuffixTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS emailSuffixDefaultCandidate (_id INTEGER PRIMARY KEY AUTOINCREMENT,text TEXT,groupNum INTEGER,frequency INTEGER DEFAULT 1,modifyTime INTEGER);");
	}

	private void createSubClazzTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS subClazz (_id INTEGER PRIMARY KEY AUTOINCREMENT,parentId TEXT,pName TEXT,subId TEXT,name TEXT,sample TEXT,total TEXT,version TEXT,frequency INTEGER DEFAULT 1,modifyTime INTEGER);");
	}

	private void upgradeFrom1To2(SQLiteDatabase db) {
		Logger.info("ImeSQLiteOpenHelper", "updateDataBaseFrom1To2");
		createRecentEmojiTable(db);
	}

	private void upgradeFrom2To3(SQLiteDatabase db) {
		Logger.info("ImeSQLiteOpenHelper", "updateDataBaseFrom2To3");
		createEmailSuffixTable(db);
	}

	private void upgradeFrom3To4(SQLiteDatabase db) {
		Logger.info("ImeSQLiteOpenHelper", "updateDataBaseFrom3To4");
		// The four values fill the four placeholders below, so their counts must stay equal.
		String[] values = {"That's", "understand", "stand up", "listen and repeat"};
		// Removes only these English default candidates and keeps any other rows; the number
		// deleted is logged.
		int ret = db.delete("englishDefaultCandidate",
				"text IN (?, ?, ?, ?)", values);
		Logger.info("ImeSQLiteOpenHelper", "updateDataBaseFrom3To4 ret : " + ret);
	}

	private void upgradeFrom4To5(SQLiteDatabase db) {
		Logger.info("ImeSQLiteOpenHelper", "updateDataBaseFrom4To5");
		createSubClazzTable(db);
		Logger.info("ImeSQLiteOpenHelper", "updateDataBaseFrom4To5 exit");
	}

	private void upgradeFrom5To6(SQLiteDatabase db){
		Logger.info("ImeSQLiteOpenHelper", "updateDataBaseFrom5To6");
		createRecentDouTuTable(db);
		Logger.info("ImeSQLiteOpenHelper", "updateDataBaseFrom5To6 exit");

	}

	/**
	 * Declares no constants; the per-table interfaces below gain only BaseColumns' _ID and _COUNT
	 * from their parents.
	 */
	public interface Tables {

	}

	public interface CommonColumns {
	}

	public interface SearchInputHistory extends BaseColumns, CommonColumns, PackageColumns {

	}

	public interface ReplyInputHistory extends BaseColumns, CommonColumns, PackageColumns, UserColumns {

	}

	public interface DefaultInputHistory extends BaseColumns, CommonColumns, PackageColumns {

	}

	public interface PrefixMatchInputHistory extends BaseColumns, CommonColumns, PackageColumns {

	}

	public interface EnglishDefaultCandidate extends BaseColumns, CommonColumns, GroupColumns {

	}

	public interface SimplifiedChineseDefaultCandidate extends BaseColumns, CommonColumns, GroupColumns {

	}

	public interface TraditionalChineseDefaultCandidate extends BaseColumns, CommonColumns, GroupColumns {

	}

	public interface RecentEmojis extends BaseColumns, CommonColumns, EmoticonColumns {

	}

	public interface RecentEmoticons extends BaseColumns, CommonColumns, EmoticonColumns {

	}

	public interface RecentDouTus extends BaseColumns, CommonColumns, DouTuColumns {

	}

	public interface EmailSuffixDefaultCandidate extends BaseColumns, CommonColumns, GroupColumns {

	}

	/**
	 * The only table type whose columns interface is listed before CommonColumns; the order has no
	 * effect on inheritance.
	 */
	public interface CellDictSubClazzs extends BaseColumns, CellDictSubClazzColumns,
			CommonColumns {
	}

	public interface UserColumns {
	}

	public interface PackageColumns {
	}

	public interface GroupColumns {
	}

	public interface EmoticonColumns {
	}

	public interface DouTuColumns {
	}

	public interface CellDictSubClazzColumns {
	}
}
