/*
 * Collects keyboard usage statistics: key presses per keyboard type and path, plus numbered count
 * and result events, gated on a consent flag that needs both a secure system setting and an
 * accepted privacy protocol. Presses and events go first into two static concurrent queues, and
 * once a queue holds 50 entries a background runnable drains it into a content provider, adding to
 * a matching row or inserting a new one. A timing report, allowed to run only once at a time,
 * reads the stored rows back when the device is charging, has its screen off and is on Wi-Fi, and
 * adds a daily key pass and a weekly settings pass when their intervals have passed. init must run
 * first: it configures analytics, restores the last report times, computes consent and registers
 * the two listeners that keep the flag current.
 */
package com.huawei.hiime.report;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.hianalytics.util.HiAnalyticTools;
import com.huawei.hianalytics.v2.HiAnalytics;
import com.huawei.hianalytics.v2.HiAnalyticsConf;
import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.LatinIME;
import com.huawei.hiime.TaskExecutor;
import com.huawei.hiime.manager.UserDictManager;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.storage.prefs.ProtocolPref;
import com.huawei.hiime.model.storage.prefs.ReportPref;
import com.huawei.hiime.presenter.CandidateWordPresenter;
import com.huawei.hiime.ui.view.HorizontalCandidateView;
import com.huawei.hiime.util.FileUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.NetWorkUtil;
import com.huawei.hiime.util.RegexUtil;
import com.huawei.hiime.util.SystemUtil;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Singleton whose instance holds the report times and listeners, while the queues and consent flag
 * are static so the static nested runnables and listeners can use them without a reference to the
 * instance.
 */
public class HWReportManager {
    /**
     * Queue size at which cacheKeyInfo starts a drain; the check is >=, and the drain runs
     * asynchronously, so every offer made while the queue is still at or above 50 starts another
     * SaveToDataBaseRunnable; they share the queue through poll, so each entry is still handled
     * once.
     */
    private static final int BATCH_STORAGE_SIZE = 50;

    private static final String REPORT_TAG = "HWReportManager:";

    /**
     * The constants below are keys of the map built in reportWeeklySettings; editing a spelling
     * changes the key passed to reportEvent.
     */
    private static final String DISPLAY_PY_STR = "displayPYstr";

    private static final String CLOUD_INPUT = "cloudInput";

    private static final String UPPER_CASE = "uppercasing";

    private static final String HANDWRITE_PEN_TYPE = "penType";

    private static final String KEY_SOUND = "keySound";

    private static final String KEY_SHOCK = "keyShock";

    private static final String TRADITION_CH = "traditionCH";

    private static final String ADDRESS_BOOK = "addressBook";

    private static final String AUTO_UPDATE = "autoUpadte";

    private static final String VERIFICATION_CODE = "verificationCode";

    private static final String INTELLI_CANDIDATE = "intelliCandidate";

    private static final String AUTO_SPACE = "autoSpace";

    private static final String AUTO_CORRECT = "autoCorrect";

    private static final String RECO_TYPE = "recoType";

    /**
     * 24 * 60 * 60 * 1000 ms; WEEK_IN_MS below is seven times this, 604,800,000.
     */
    private static final long DAY_IN_MS = 86400000;

    private static final long WEEK_IN_MS = 604800000;

    /**
     * Same threshold as for key presses, applied to cachedEventQueue in cacheEvent.
     */
    private static final int BATCH_COUNT_EVENT_SIZE = 50;

    /**
     * Written only inside the synchronized getInstance, so at most one instance is ever created.
     */
    private static volatile HWReportManager instance = null;

    private HiAnalyticsConf.Builder analyticsConfBuilder = null;

    /**
     * Restored from ReportPref in init; while it is zero the elapsed-time check in
     * flushOnScreenOff passes on the first qualifying run.
     */
    private long lastDayReportTime = 0;

    private long lastWeekReportTime = 0;

    /**
     * Created in init and set to null by unregisterObservers, so a later registerObservers call
     * registers nothing until init runs again.
     */
    private UserExperienceChangeListener userExperienceObserver = null;

    private UserAuthorizedReportChangeListener privacyChangeListener = null;

    /**
     * Static so SaveToDataBaseRunnable can drain it; ConcurrentLinkedQueue lets input threads
     * offer while a drain polls.
     */
    private static ConcurrentLinkedQueue<KeyInfo> keyInfoQueue = new ConcurrentLinkedQueue<KeyInfo>();

    private static ConcurrentLinkedQueue<CachedEventContainer> cachedEventQueue = new ConcurrentLinkedQueue<CachedEventContainer>();

    /**
     * The only value isReportEnabled reads; it stays false until init or a listener computes it,
     * so every report call is dropped before init.
     */
    private static boolean userAuthorized = false;

    private HWReportManager() {
    }

    /**
     * Lazy creation under the class lock; the volatile field also makes the published reference
     * visible to other threads.
     */
    public static synchronized HWReportManager getInstance() {
        if (null == instance) {
            instance = new HWReportManager();
        }
        return instance;
    }

    /**
     * Order matters: analytics setup first, then the stored report times, then the consent flag,
     * and observers last, so the first change callback finds the flag already set from current
     * values.
     */
    public void init() {
        Logger.debug(REPORT_TAG, "HWReportManager init!");
        HiAnalyticTools.a(ChocolateApp.getInstance(), 3);
        analyticsConfBuilder = new HiAnalyticsConf.Builder(ChocolateApp.getInstance());
        analyticsConfBuilder.c(false);
        analyticsConfBuilder.a(false);
        analyticsConfBuilder
                .a(0, "https://collector.example:6447");
        analyticsConfBuilder.a();

        // Restoring both times lets the daily and weekly intervals carry over process restarts
        // instead of starting again at zero.
        ReportPref reportPref = ReportPref.getInstance();
        lastDayReportTime = reportPref.getDayTime();
        lastWeekReportTime = reportPref.getWeekTime();

        // Computes consent once from current values; from here on only the two listeners update
        // it.
        initUserAuthorizedState();

        userExperienceObserver = new UserExperienceChangeListener();
        privacyChangeListener = new UserAuthorizedReportChangeListener();
        registerObservers();
    }

    /**
     * Consent needs both parts: for example the setting at 1 but the protocol not accepted gives
     * false, and reporting stays off.
     */
    private void initUserAuthorizedState() {
        boolean isInvolvedInUserExpValue = isUserExperienceInvolved();
        boolean isProtocolAgreed =
                ProtocolPref.getInstance().isPrivacyProtocolAccepted();
        boolean isAuthorized = isInvolvedInUserExpValue && isProtocolAgreed;
        Logger.info(REPORT_TAG, "init " + "isInvolvedInUserExpValue:" + isInvolvedInUserExpValue
                + ",isProtocolAgreed:" + isProtocolAgreed);
        setUserAuthorized(isAuthorized);
    }

    /**
     * Registers the observer for the exact settings URI and the preference listener; each is
     * skipped if its field is null.
     */
    public void registerObservers() {
        if (userExperienceObserver != null) {
            ChocolateApp.getInstance()
                    .getApplicationContext()
                    .getContentResolver()
                    .registerContentObserver(
                            Settings.Secure.getUriFor("user_experience_involved"),
                            false, userExperienceObserver);
        }
        if (privacyChangeListener != null) {
            ProtocolPref.getInstance().registerListener(privacyChangeListener);
        }
    }

    /**
     * Nulling the fields prevents a second unregister and makes registerObservers a no-op until
     * init recreates the listeners.
     */
    public void unregisterObservers() {
        if (userExperienceObserver != null) {
            ChocolateApp.getInstance().getApplicationContext().getContentResolver()
                    .unregisterContentObserver(userExperienceObserver);
            userExperienceObserver = null;
        }
        if (privacyChangeListener != null) {
            ProtocolPref.getInstance().unregisterListener(privacyChangeListener);
            privacyChangeListener = null;
        }
    }

    /**
     * Only sets the flag; unlike onUserAuthorizationChanged it does not clear stored key rows when
     * consent is set to false.
     */
    public static void setUserAuthorized(boolean isAuthorized) {
        userAuthorized = isAuthorized;
    }

    /**
     * A missing setting reads as 0, and only exactly 1 counts as involved; any other value, such
     * as 2, gives false.
     */
    private static boolean isUserExperienceInvolved() {
        int iValue =
                Settings.Secure.getInt(ChocolateApp.getInstance().getApplicationContext()
                        .getContentResolver(), "user_experience_involved", 0);
        return iValue == 1;
    }

    /**
     * Flow: consent gate, skip rule, then a non-null name, a known keyboard type and a path of 1
     * to 5; only then is the press queued and also forwarded to UMReportManager.
     */
    public void reportKeyPath(String keyName, int origin, int pathIndex) {
        if (!isReportEnabled()) {
            return;
        }

        if (isSkippedKeyPath(keyName, origin, pathIndex)) {
            return;
        }
        if (null != keyName) {
            // getKeyboardTypeId returns -1 for an unlisted origin and logs an error each time it
            // is called, so the range 1..10 rejects unknown origins.
            if (getKeyboardTypeId(origin) >= 1 && getKeyboardTypeId(origin) <= 10) {
                if (pathIndex >= 1 && pathIndex <= 5) {
                    cacheKeyInfo(keyName, origin, pathIndex);
                    UMReportManager.getInstance().reportKeyInput(keyName, origin, pathIndex);
                }
            }
        }
    }

    /** Same as reportKeyPath, without the skip check. */
    public void reportKeyPathDirect(String keyName, int origin, int pathIndex) {
        if (!isReportEnabled()) {
            return;
        }
        if (null != keyName) {
            if (getKeyboardTypeId(origin) >= 1 && getKeyboardTypeId(origin) <= 10) {
                if (pathIndex >= 1 && pathIndex <= 5) {
                    cacheKeyInfo(keyName, origin, pathIndex);
                    UMReportManager.getInstance().reportKeyInput(keyName, origin, pathIndex);
                }
            }
        }
    }

    /**
     * Only key codes that keyCodeToDigit maps to a digit are reported: for example 53 becomes "5",
     * while any unmapped code returns null and is dropped; the skip rule of reportKeyPath is not
     * applied.
     */
    public void reportKeyCode(int code, int origin, int pathIndex) {
        if (!isReportEnabled()) {
            return;
        }

        String keyName = null;
        if ((keyName = keyCodeToDigit(code)) != null) {
            if (getKeyboardTypeId(origin) >= 1 && getKeyboardTypeId(origin) <= 10) {
                if (pathIndex >= 1 && pathIndex <= 5) {
                    cacheKeyInfo(keyName, origin, pathIndex);
                    UMReportManager.getInstance().reportKeyInput(keyName, origin, pathIndex);
                }
            }
        }
    }

    /**
     * Only path 1 on keyboard types 5 and 6 is filtered; the same keys on other paths or types are
     * still counted.
     */
    private boolean isSkippedKeyPath(String keyName, int origin, int pathIndex) {
                boolean isSkipped = false;
                int keyboardType = getKeyboardTypeId(origin);

                // Digit and punctuation keys at path 1 on keyboard types 5 and 6 are skipped
                if ((pathIndex == 1) && (keyboardType == 6 || keyboardType == 5)) {
                        switch (keyName) {
                        case "1":
                        case "2":
                        case "3":
                        case "4":
                        case "5":
                        case "6":
                        case "7":
                        case "8":
                        case "9":
                        case "\uFF1A":
                        case "\uFF1B":
                        case "@":
                                isSkipped = true;
                            break;
                        default:
                            break;
                        }
                }
                return isSkipped;
    }

    /**
     * Stores the converted keyboard type, not the origin, which is the form SaveToDataBaseRunnable
     * writes to the table.
     */
    private void cacheKeyInfo(String keyName, int origin, int pathIndex) {
        KeyInfo keyInfo = new KeyInfo();
        keyInfo.keyName = keyName;
        keyInfo.keyboardType = getKeyboardTypeId(origin);
        keyInfo.pathIndex = pathIndex;

        if (!keyInfoQueue.offer(keyInfo)) {
            Logger.error(REPORT_TAG, "Key insert failed!");
        }
        // flushingKeys is set only while reportDailyKeyStats runs; holding off then keeps new rows
        // from being inserted between its query and its delete-all, where they would be removed
        // unreported. Entries keep queueing and drain on the next offer after the pass.
        if (keyInfoQueue.size() >= BATCH_STORAGE_SIZE && !flushingKeys) {
            Logger.info(REPORT_TAG, "flush keys!");
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new SaveToDataBaseRunnable());
        }

    }

    /** Count event without keyboard type, ids 201..224. */
    public void reportCountEvent(int eventId, int eventCount) {
        // Ids outside 201..224 are dropped; keyboard type -1 marks an event that has no keyboard.
        if (eventId >= 201 && eventId <= 224) {
            cacheEvent(eventId, eventCount, -1);
        }
    }

    /** Count event with keyboard type and a count of 1. */
    public void reportEventSingle(int eventId, int origin) {
        reportEventByKeyboard(eventId, origin, 1);
    }

    /** Count event with keyboard type, ids 600..607. */
    public void reportEventByKeyboard(int eventId, int origin, int eventCount) {
        // Ids outside 600..607 are dropped; the origin is converted here, so an unknown origin is
        // stored with type -1.
        if (eventId >= 600 && eventId <= 607) {
            cacheEvent(eventId, eventCount, getKeyboardTypeId(origin));
        }
    }

    /** Result event, ids 301..312. */
    public void reportResultEvent(int eventId, int eventCount) {
        // Ids outside 301..312 are dropped; as with reportCountEvent, the keyboard type is -1.
        if (!(eventId >= 301 && eventId <= 312)) {
            return;
        }
        cacheEvent(eventId, eventCount, -1);
    }

    /**
     * Shared by the three event entry points; the consent check is here rather than in each
     * caller, so a rejected id never reaches it.
     */
    private void cacheEvent(int eventId, int eventCount, int keyboardType) {
        if (!isReportEnabled()) {
            return;
        }

        CachedEventContainer cache = new CachedEventContainer();
        cache.eventId = eventId;
        cache.eventCount = eventCount;
        cache.keyboardType = keyboardType;
        if (!cachedEventQueue.offer(cache)) {
            Logger.error(REPORT_TAG, "Event insert Queue failed!");
        }
        // flushingEvents is true only while flushCountEvents reads and clears the event table, so
        // no drain starts during that pass; queued events wait for the next offer.
        if (cachedEventQueue.size() >= BATCH_COUNT_EVENT_SIZE) {
            if (!flushingEvents) {
                Logger.info(REPORT_TAG, "flush event");
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new SaveCachedEventToDB());
            }
        }
    }

    /**
     * The second argument is passed to cacheKeyInfo as an origin and mapped there by
     * getKeyboardTypeId, and pathIndex is not range-checked, unlike in reportKeyPath; nothing is
     * forwarded to UMReportManager.
     */
    public void reportKeyName(int primaryCode, int keyBoardType, int pathIndex) {
        if (!isReportEnabled()) {
            return;
        }
        String keyName = keyCodeToKeyName(primaryCode);
        // keyCodeToKeyName never returns null, it returns this sentinel for unmapped codes, so
        // calling equals on its result cannot throw.
        if (keyName.equals("invalid_keyname")) {
            Logger.info(REPORT_TAG, "Invalid key!!!");
            return;
        }
        cacheKeyInfo(keyName, keyBoardType, pathIndex);

    }

    /**
     * Upserts one key row matched by name and keyboard type. The map carries those two values and
     * at most one pathNcount key; only the key's presence matters, not its value. Example: a row
     * for "a", type "1", with clickcount 7 and path2count 3, plus a map holding tkey_path2count,
     * is updated to 8 and 4. eventId is written only when a new row is inserted.
     */
    private static void upsertKeyCount(final int eventId, LinkedHashMap<String, String> map) {
        Cursor queryCursor = null;
        String keyID = null;
        String type = null;
        ContentValues cv = new ContentValues();

        if (!map.isEmpty()) {
            keyID = map.get("tkey_keyname");
            type = map.get("tkey_keyboardtype");
        }
        try {
            queryCursor =
                    ChocolateApp
                            .getInstance()
                            .getContentResolver()
                            .query(
                                    ReportConstant.keyEventUri,
                                    ReportConstant.keyEventColumns,
                                    "tkey_keyname=? and tkey_keyboardtype=?",
                                    new String[] {
                                            keyID, type
                                    }, null);

            // A matching row means update; no row, or a null cursor, means insert.
            if (queryCursor != null && queryCursor.moveToFirst()) {
                if (queryCursor.moveToFirst()) {
                    int i = queryCursor.getColumnIndexOrThrow("tkey_clickcount");
                    int clickcount = queryCursor.getInt(i);
                    cv.put("tkey_clickcount", clickcount + 1);

                    if (map.containsKey("tkey_path1count")) {
                        int pi = queryCursor.getColumnIndexOrThrow("tkey_path1count");
                        int pathIndex = queryCursor.getInt(pi);

                        cv.put("tkey_path1count", pathIndex + 1);
                    } else if (map.containsKey("tkey_path2count")) {
                        int pi = queryCursor.getColumnIndexOrThrow("tkey_path2count");
                        int pathIndex = queryCursor.getInt(pi);

                        cv.put("tkey_path2count", pathIndex + 1);
                    } else if (map.containsKey("tkey_path3count")) {
                        int pi = queryCursor.getColumnIndexOrThrow("tkey_path3count");
                        int pathIndex = queryCursor.getInt(pi);

                        cv.put("tkey_path3count", pathIndex + 1);
                    } else if (map.containsKey("tkey_path4count")) {
                        int pi = queryCursor.getColumnIndexOrThrow("tkey_path4count");
                        int pathIndex = queryCursor.getInt(pi);

                        cv.put("tkey_path4count", pathIndex + 1);
                    } else if (map.containsKey("tkey_path5count")) {
                        int pi = queryCursor.getColumnIndexOrThrow("tkey_path5count");
                        int pathIndex = queryCursor.getInt(pi);

                        cv.put("tkey_path5count", pathIndex + 1);
                    }

                }
                // The update hits every row with this name and type; cv holds the click count plus
                // one path column, or only the click count if the map had no path key.
                ChocolateApp.getInstance()
                        .getContentResolver()
                        .update(ReportConstant.keyEventUri, cv,
                                "tkey_keyname=? and tkey_keyboardtype=?", new String[] {
                                        keyID, type
                                });
            } else {
                // New row starts at click count 1 and sets only the path column named in the map.
                cv.put("tkey_eventid", eventId);
                cv.put("tkey_keyname", keyID);
                cv.put("tkey_keyboardtype", type);
                cv.put("tkey_clickcount", 1);

                if (map.containsKey("tkey_path1count")) {
                    cv.put("tkey_path1count", 1);
                } else if (map.containsKey("tkey_path2count")) {
                    cv.put("tkey_path2count", 1);
                } else if (map.containsKey("tkey_path3count")) {
                    cv.put("tkey_path3count", 1);
                } else if (map.containsKey("tkey_path4count")) {
                    cv.put("tkey_path4count", 1);
                } else if (map.containsKey("tkey_path5count")) {
                    cv.put("tkey_path5count", 1);
                }

                ChocolateApp.getInstance().getContentResolver()
                        .insert(ReportConstant.keyEventUri, cv);
            }
        } catch (SQLiteException | IllegalArgumentException e) {
            Logger.error(REPORT_TAG, "e:" + e.getMessage());
        } finally {
            FileUtil.closeQuietly(queryCursor);
        }
    }

    /**
     * Each array comes from one line of the parameter file split on spaces, in the order meanX,
     * meanY, sdX, sdY. Example: "10 20 1 2" gives meanX 10, meanY 20, sdX 1, sdY 2. Lines with any
     * other token count add nothing, and the caller ignores the returned flag.
     */
    private boolean fillMeanAndSd(String key, Map<String, String[]> keyInfo,
            LinkedHashMap<String, String> map) {
        String[] value = keyInfo.get(key);
        final String meanX = "meanX";
        final String meanY = "meanY";
        final String sdx = "sdX";
        final String sdy = "sdY";
        if (value != null && value.length == 4) {
            map.put(meanX, value[0]);
            map.put(sdx, value[2]);
            map.put(meanY, value[1]);
            map.put(sdy, value[3]);
            return true;

        } else {
            return false;
        }
    }

    /**
     * Adds mean and deviation only for rows on keyboard type "1" (compared as text) whose name is
     * a single letter a to z, "delete" or "shift"; for example "delete" qualifies, "A" does not.
     * The parentheses keep the three name alternatives together under the type check.
     */
    private void collectKeyStats(String keyName, String keyBoardType,
            Map<String, String[]> keyInfo, LinkedHashMap<String, String> map) {
        if (!keyInfo.isEmpty() && keyBoardType.equals(String.valueOf(1))
                && (keyName.length() == 1 && keyName.charAt(0) >= 'a' && keyName.charAt(0) <= 'z'
                        || keyName.equals("delete") || keyName.equals("shift"))) {
            fillMeanAndSd(keyName, keyInfo, map);
        }
    }

    /**
     * Reads every stored key row, reports each as event 501 with its counts and optional per-key
     * statistics, then deletes the whole table. flushingKeys blocks new drains for the whole pass
     * and is reset in finally even when the query fails.
     */
    public void reportDailyKeyStats() {
        flushingKeys = true;

        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

        Cursor queryCursor = null;
        int screenWidth = ChocolateApp.getInstance().getScreenWidth();
        String content = "";
        // Only widths of exactly 1440 or 1080 have a parameter file; any other width, such as 720,
        // leaves content empty, so no row gets statistics.
        if (screenWidth == 1440) {
            content = FileUtil.readFileFromDataDir(ChocolateApp.getInstance(), "para_2k" + ".txt");
        } else if (screenWidth == 1080) {
            content = FileUtil
                    .readFileFromDataDir(ChocolateApp.getInstance(), "para_1080p" + ".txt");
        }

        Map<String, String[]> keyInfo = new HashMap<String, String[]>();

        if (!TextUtils.isEmpty(content)) {
            // The file must hold exactly 28 lines separated by CRLF; a file with LF-only line ends
            // splits into one element, fails the check, and is ignored.
            String[] lineArray = content.split("\r\n");
            if (lineArray.length == 28) {
                for (int i = 0; i < 28; i++) {
                    String temp = String.valueOf((char) (i + 97));
                    if (i == 26) {
                        temp = "shift";
                    } else if (i == 27) {
                        temp = "delete";
                    }
                    keyInfo.put(temp, lineArray[i].split(" "));
                }
            }
        }

        try {
            queryCursor =
                    ChocolateApp
                            .getInstance()
                            .getContentResolver()
                            .query(
                                    ReportConstant.keyEventUri,
                                    ReportConstant.keyEventColumns,
                                    null, null, null);
            if (queryCursor != null && queryCursor.moveToFirst()) {
                do {
                    // The map is reused for every row; clearing it keeps the previous row's mean
                    // and deviation keys out of a row that gets none.
                    if (!map.isEmpty()) {
                        map.clear();
                    }
                    String keyName =
                            queryCursor.getString(queryCursor
                                    .getColumnIndexOrThrow("tkey_keyname"));
                    String keyBoardType =
                            queryCursor.getString(queryCursor
                                    .getColumnIndexOrThrow("tkey_keyboardtype"));
                    int clickcount =
                            queryCursor.getInt(queryCursor
                                    .getColumnIndexOrThrow("tkey_clickcount"));
                    int path1count =
                            queryCursor.getInt(queryCursor
                                    .getColumnIndexOrThrow("tkey_path1count"));
                    int path2count =
                            queryCursor.getInt(queryCursor
                                    .getColumnIndexOrThrow("tkey_path2count"));
                    int path3count =
                            queryCursor.getInt(queryCursor
                                    .getColumnIndexOrThrow("tkey_path3count"));
                    int path4count =
                            queryCursor.getInt(queryCursor
                                    .getColumnIndexOrThrow("tkey_path4count"));
                    int path5count =
                            queryCursor.getInt(queryCursor
                                    .getColumnIndexOrThrow("tkey_path5count"));

                    map.put("keyName", keyName);
                    map.put("keyBoardType", keyBoardType);
                    map.put("clickCount", String.valueOf(clickcount));
                    map.put("path1Count", String.valueOf(path1count));
                    map.put("path2Count", String.valueOf(path2count));
                    map.put("path3Count", String.valueOf(path3count));
                    map.put("path4Count", String.valueOf(path4count));
                    map.put("path5Count", String.valueOf(path5count));

                    collectKeyStats(keyName, keyBoardType, keyInfo, map);

                    // Each row becomes its own event 501; the key counts are read as ints and
                    // reported as decimal strings.
                    reportEvent(501, map);
                } while (queryCursor.moveToNext());

                /** Clean up data. */
                ChocolateApp.getInstance().getContentResolver()
                        .delete(ReportConstant.keyEventUri, null, null);
            } else {
                Logger.error(REPORT_TAG, "Database has no data!");
            }

        } catch (SQLiteException | IllegalArgumentException e) {
            Logger.error(REPORT_TAG, "e:" + e.getMessage());
        } finally {
            FileUtil.closeQuietly(queryCursor);
            flushingKeys = false;
        }

    }

    /**
     * Snapshot of the current settings as event 401: booleans become "1" or "0", handwriting shape
     * and mode become decimal strings, and uppercasing is always "0". There is no consent check
     * here; flushOnScreenOff checks before calling it.
     */
    public void reportWeeklySettings() {
        com.huawei.hiime.model.storage.prefs.Settings settings =
                com.huawei.hiime.model.storage.prefs.Settings.getInstance();
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // displayPYstr
        map.put(DISPLAY_PY_STR, settings.isEditPyDisplayPos() ? "1" : "0");
        // keySound,keyShock,traditionCH,cloudInput,uppercasing
        map.put(KEY_SOUND, settings.isSoundOn() ? "1" : "0");
        map.put(KEY_SHOCK, settings.isVibrateOn2() ? "1" : "0");
        map.put(TRADITION_CH, settings.isOnlineVoiceSupported() ? "1" : "0");
        map.put(CLOUD_INPUT, settings.isCloudCandidate() ? "1" : "0");
        map.put(UPPER_CASE, "0");
        // penType,recoType
        map.put(HANDWRITE_PEN_TYPE, Integer.toString(settings.getHandwritingShape()));
        map.put(RECO_TYPE, Integer.toString(settings.getHandwritingMode()));
        // verificationCode,intelliCandidate,autoSpace,autoCorrect,addressBook,autoUpadte
        map.put(VERIFICATION_CODE, settings.isVerificationCodeAutomaticFilling() ? "1" : "0");
        map.put(INTELLI_CANDIDATE, settings.isIntelligentStatementInput() ? "1" : "0");
        map.put(AUTO_SPACE, settings.isAutoInputSpace() ? "1" : "0");
        map.put(AUTO_CORRECT, settings.isAutoCorrect() ? "1" : "0");
        map.put(ADDRESS_BOOK, settings.isAllowVisitContactsDict() ? "1" : "0");
        map.put(AUTO_UPDATE, settings.isAutoUpdateDict() ? "1" : "0");

        reportEvent(401, map);
    }

    /**
     * Runs on the executor thread started by scheduleTimingReport. Nothing happens unless consent
     * holds and the device is charging, the screen is off and Wi-Fi is connected; stored count
     * events are then reported before the daily and weekly passes.
     */
    private void flushOnScreenOff() {
        if (!isReportEnabled()) {
            return;
        }
        Logger.debug(REPORT_TAG, "ScreenOff,Flush Sdk_Cache!");

        if (SystemUtil.isCharging() && !SystemUtil.isScreenOn() && NetWorkUtil.isWifiConnected()) {
            // store cache event first
            flushCountEvents();

            // report Timing
            if (Math.abs(System.currentTimeMillis() - lastDayReportTime) >= DAY_IN_MS) {
                Logger.info(REPORT_TAG, "Day Report!");
                reportDailyKeyStats();
                // The time is recorded after the pass even when the pass caught an exception
                // inside, so a failed daily pass waits a full day; the value is persisted so the
                // interval survives restarts.
                lastDayReportTime = System.currentTimeMillis();
                ReportPref.getInstance().setDayTime(lastDayReportTime);
            }
            if (Math.abs(System.currentTimeMillis() - lastWeekReportTime) >= WEEK_IN_MS) {
                Logger.info(REPORT_TAG, "Week Report!");
                reportWeeklySettings();
                lastWeekReportTime = System.currentTimeMillis();
                ReportPref.getInstance().setWeekTime(lastWeekReportTime);
            }
            HiAnalytics.a();
        }

    }

    /**
     * Guarded by the class lock in scheduleTimingReport; true from scheduling until the background
     * run ends.
     */
    private boolean timingReporting = false;

    /**
     * Set by flushCountEvents for its whole pass and read by cacheEvent to hold off drains.
     */
    private boolean flushingEvents = false;

    /**
     * Set by reportDailyKeyStats for its whole pass and read by cacheKeyInfo to hold off drains.
     */
    private boolean flushingKeys = false;

    /**
     * Test-and-set under the class lock, so a second call while a run is pending or active only
     * logs and returns; the same lock resets the flag when the background run finishes.
     */
    public void scheduleTimingReport() {
        synchronized (HWReportManager.class) {
            if (timingReporting) {
                Logger.info(REPORT_TAG, "reportTimingDataInBackground is reporting, ignore.");
                return;
            }
            timingReporting = true;
        }

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                flushOnScreenOff();
                synchronized (HWReportManager.class) {
                    timingReporting = false;
                    Logger.info(REPORT_TAG, "reportTimingDataInBackground report done.");
                }
            }
        });
    }

    /**
     * @return keyboard type id 1..10, or -1 if the origin is unknown
     */
    public static int getKeyboardTypeId(int origin) {
        int type = -1;
        switch (origin) {
            case 285282560:
            case 822153472:
                type = 1;
                break;
            case 301993984:
            case 838864896:
                type = 5;
                break;
            case 7340032:
            case 12582912:
            case 13631488:
                type = 10;
                break;
            case 335548416:
                type = 7;
                break;
            case 553718016:
                type = 2;
                break;
            case 553718080:
            case 553718048:
                type = 3;
                break;
            case 553718032:
                type = 9;
                break;
            case 553718064:
                type = 4;
                break;
            case 14684160:
            case 1052672:
                type = 8;
                break;
            default:
                Logger.error(REPORT_TAG, "Error,no such keyboardtype.(orign:" + origin + ")");
                break;
        }
        return type;
    }

    /**
     * Maps origins to event ids in 301..310. The first case returns -1 without the error log that
     * unlisted origins get, and one origin listed here under 307 has no entry in
     * getKeyboardTypeId.
     */
    public int getKeyEventId(int origin) {
        int ret = -1;
        switch (origin) {
            case 335548416:
                break;
            case 285282560:
            case 822153472:
                ret = 301;
                break;
            case 301993984:
            case 838864896:
                ret = 302;
                break;
            case 553718016:
                ret = 303;
                break;
            case 553718080:
            case 553718048:
                ret = 310;
                break;
            case 553718064:
                ret = 309;
                break;
            case 553718032:
                ret = 308;
                break;
            case 7340032:
            case 12582912:
            case 13631488:
                ret = 306;
                break;
            case 1052672:
            case 14684160:
            case 11538432:
                ret = 307;
                break;
            default:
                Logger.error(REPORT_TAG, "Error,no such keyEventId.(orign:" + origin + ")");
                break;
        }
        return ret;
    }

    /**
     * Only single-character names are reported, and only those that RegexUtil.matchesFullFormat
     * rejects; key-up uses path 3 and key-down path 2, both still subject to the skip rule in
     * reportKeyPath.
     */
    public void reportSingleLetter(String keyName, int eventcode, boolean up) {
        if (1 == keyName.length()) {
            if (!RegexUtil.matchesFullFormat(keyName)) {
                reportKeyPath(keyName, eventcode,
                        up ? 3 /* keyUpPath */ : 2 /* keyDownPath */);
            }
        }
    }

    /**
     * Reports one candidate pick. It needs a live LatinIME and a known keyboard type; after that,
     * event 600 is counted for every pick. Queued events are gated by consent in cacheEvent, while
     * the UMReportManager calls here are made without checking isReportEnabled.
     */
    public void reportCandidateSelected(CandidateWord word, int position, HorizontalCandidateView view,
            CandidateWordPresenter.CandidateState state) {
        LatinIME latinIME = LatinIME.getLatinIME();
        if (latinIME == null) {
            return;
        }
        int origin = latinIME.getKeyboardSwitcher().getCurrentMode();
        if (-1 == getKeyboardTypeId(origin)) {
            return;
        }
        getInstance().reportEventSingle(600, origin);
        ReportFirstChoiceRate.getInstance().setChoiceMade(false);
        if (!RegexUtil.isWholeMatch(word.getText().toString())) {
            if (position == 0) {
                // Texts of up to four characters count as 601 and longer ones as 603; for example
                // a 3-character word gives 601 and a 6-character word gives 603.
                int eventId = word.getText().length() <= 4 ? 601 : 603;
                ReportFirstChoiceRate.getInstance().recordChoice(eventId, origin);
            }
            // A pick at position 0 can record both this event and the one above, since the two
            // checks are independent here.
            if (word.getParam() != null && word.getParam().getYOffset() <= view.getWidth()) {
                // With no suggestions the && stops at isEmpty and the result is 604; otherwise the
                // length of the first suggestion, not the picked word, decides between 602 and
                // 604.
                int eventId = !view.getSuggestions().isEmpty()
                        && ((CandidateWord) view.getSuggestions().get(0)).getText().length() <= 4 ? 602 : 604;
                getInstance().reportEventSingle(eventId, origin);
            }
        }
        // Unlike the block above, this chain is exclusive: position 0 gives only "first", then the
        // width check gives "firstPage", and everything else gives "other"; the boolean is true
        // when the relevant text is longer than four characters.
        if (!RegexUtil.isWholeMatch(word.getText().toString())) {
            if (position == 0) {
                if (word.getText().length() <= 4) {
                    UMReportManager.getInstance().reportLabelEvent(origin, "first", false);
                } else {
                    UMReportManager.getInstance().reportLabelEvent(origin, "first", true);
                }
            } else if (word.getParam() != null && word.getParam().getYOffset() <= view.getWidth()) {
                if (!view.getSuggestions().isEmpty()
                        && ((CandidateWord) view.getSuggestions().get(0)).getText().length() <= 4) {
                    UMReportManager.getInstance().reportLabelEvent(origin, "firstPage", false);
                } else {
                    UMReportManager.getInstance().reportLabelEvent(origin, "firstPage", true);
                }
            } else {
                if (!view.getSuggestions().isEmpty()
                        && ((CandidateWord) view.getSuggestions().get(0)).getText().length() <= 4) {
                    UMReportManager.getInstance().reportLabelEvent(origin, "other", false);
                } else {
                    UMReportManager.getInstance().reportLabelEvent(origin, "other", true);
                }
                // Only picks beyond the first page have the next commit learned into the user dictionary.
                UserDictManager.getInstance().setEnabled(true);
            }
        }
        // Event 605 needs the predict state and the same width check as "firstPage", whatever the
        // position.
        if (CandidateWordPresenter.CandidateState.STATE_PREDICT == state && word.getParam() != null
                && word.getParam().getYOffset() <= view.getWidth()) {
            getInstance().reportEventSingle(605, origin);
        }
        // Picks made in any state other than STATE_INPUT also report the word's type name.
        if (CandidateWordPresenter.CandidateState.STATE_INPUT != state) {
            String content = word.getTypeName();
            UMReportManager.getInstance().reportTypeEvent(content);
        }
    }

    /**
     * Drains cachedEventQueue until poll returns null; several instances can run at once, and
     * since poll removes each element once, every event is written by exactly one of them.
     */
    private static class SaveCachedEventToDB implements Runnable {

        @Override
        public void run() {
            CachedEventContainer event;
            while ((event = cachedEventQueue.poll()) != null) {
                saveEventCount(event);
            }
            Logger.info(REPORT_TAG, "Now CountEventCacheQueue is Empty!");
        }

        /**
         * Upsert keyed by event id and keyboard type: for example a queued (600, type 1, count 1)
         * with a stored count of 4 becomes 5, and events without a keyboard share the type value
         * -1.
         */
        void saveEventCount(CachedEventContainer event) {
            Cursor queryCursor = null;
            try {
                // Both parts are bound as strings, for example 201 and -1 become "201" and "-1".
                String[] selectionArgs = {
                        String.valueOf(event.eventId), String.valueOf(event.keyboardType)
                };
                queryCursor = ChocolateApp
                        .getInstance()
                        .getContentResolver()
                        .query(
                                ReportConstant.cachedEventUri,
                                ReportConstant.cachedEventColumns,
                                "event_id =? and keyboard_type =?",
                                selectionArgs,
                                null);
                ContentValues values = new ContentValues();

                if (queryCursor != null && queryCursor.moveToFirst()) {
                    if (queryCursor.moveToFirst()) {
                        int ci =
                                queryCursor
                                        .getColumnIndexOrThrow("event_count");
                        int count = queryCursor.getInt(ci);
                        // Adds the queued count rather than 1, since the reportEventByKeyboard and
                        // count paths accept counts other than 1.
                        values.put("event_count", count + event.eventCount);
                    }
                    ChocolateApp.getInstance().getContentResolver()
                            .update(ReportConstant.cachedEventUri, values,
                                    "event_id =? and keyboard_type =?",
                                    selectionArgs);
                } else {
                    values.put("event_id", event.eventId);
                    values.put("event_count", event.eventCount);
                    values.put("keyboard_type", event.keyboardType);
                    ChocolateApp.getInstance().getContentResolver()
                            .insert(ReportConstant.cachedEventUri, values);
                }

            } catch (SQLiteException | IllegalArgumentException e) {
                Logger.error(REPORT_TAG, "e:" + e.getMessage());
            } finally {
                FileUtil.closeQuietly(queryCursor);
            }
        }

    }

    /**
     * Turns each queued KeyInfo into the map upsertKeyCount expects: name, type and one path key.
     * A path outside 1..5 adds no path key, so only the click count of that row changes.
     */
    private static class SaveToDataBaseRunnable implements Runnable {

        @Override
        public void run() {
            KeyInfo mKeyInfo;
            while ((mKeyInfo = keyInfoQueue.poll()) != null) {
                LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                map.put("tkey_keyname", mKeyInfo.keyName);
                map.put("tkey_keyboardtype",
                        Integer.toString(mKeyInfo.keyboardType));
                int pathIndex = mKeyInfo.pathIndex;
                if (pathIndex == 1) {
                    map.put("tkey_path1count", String.valueOf(1));
                } else if (pathIndex == 2) {
                    map.put("tkey_path2count", String.valueOf(1));
                } else if (pathIndex == 3) {
                    map.put("tkey_path3count", String.valueOf(1));
                } else if (pathIndex == 4) {
                    map.put("tkey_path4count", String.valueOf(1));
                } else if (pathIndex == 5) {
                    map.put("tkey_path5count", String.valueOf(1));
                }
                HWReportManager.upsertKeyCount(501, map);
            }
            Logger.info(REPORT_TAG, "Now keycachequeue is empty!");
        }

    }

    /**
     * Reads only the static flag; it does not re-read the setting or the protocol.
     */
    public static boolean isReportEnabled() {
        return userAuthorized;
    }

    /**
     * Reacts only to the "ime_privacy_protocol" key; TextUtils.isEmpty also lets a null key
     * through safely before equals.
     */
    private static class UserAuthorizedReportChangeListener implements
            SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (!TextUtils.isEmpty(key) && key.equals("ime_privacy_protocol")) {
                onUserAuthorizationChanged();
            }
        }
    }

    private static class UserExperienceChangeListener extends ContentObserver {
        UserExperienceChangeListener() {
            // The handler on the main looper makes onChange run on the main thread, so the consent
            // recalculation runs there.
            super(new Handler(ChocolateApp.getInstance().getMainLooper()));
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The URI check filters callbacks for other URIs; the registration does not include
            // descendants.
            if (Settings.Secure.getUriFor("user_experience_involved").equals(uri)) {
                onUserAuthorizationChanged();
            }
        }
    }

    /**
     * Recomputes consent the same way as initUserAuthorizedState but acts only on a change. On
     * withdrawal, if the database file exists, the key table is cleared on a background thread;
     * the count-event table and the in-memory queues are left as they are. The flag is set after
     * that task is scheduled.
     */
    private static void onUserAuthorizationChanged() {
        boolean isInvolvedInUserExpValue = isUserExperienceInvolved();
        boolean isProtocolAgreed =
                ProtocolPref.getInstance().isPrivacyProtocolAccepted();
        boolean isAuthorized = isInvolvedInUserExpValue && isProtocolAgreed;

        Logger.info(REPORT_TAG, "isInvolvedInUserExpValue:" + isInvolvedInUserExpValue
                + ",isProtocolAgreed:" + isProtocolAgreed);

        if (HWReportManager.isReportEnabled() != isAuthorized) {
            Logger.info(REPORT_TAG, "user Authorized value changed:" + isAuthorized);

            if (!isAuthorized) {
                File dbFile = ChocolateApp.getInstance().getDatabasePath("reportmanager.db");
                if (dbFile != null && dbFile.exists()) {
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(new ClearDataBaseContent());
                } else {
                    Logger.info(REPORT_TAG, "UnAuthorized,database null!");
                }
            }
            setUserAuthorized(isAuthorized);
        }
    }

    /**
     * Deletes every row of the key table; it runs on AsyncTask.THREAD_POOL_EXECUTOR, so it can
     * overlap a drain that is still writing.
     */
    private static class ClearDataBaseContent implements Runnable {

        @Override
        public void run() {
            Logger.info(REPORT_TAG, "UnAuthorized,clear database!");
            ChocolateApp.getInstance().getContentResolver()
                    .delete(ReportConstant.keyEventUri, null, null);
        }
    }

    /**
     * Reports every stored count-event row, then deletes the table. Ids 600..607 carry
     * keyboardType and count, while 201..224 and 301..312 carry only result (&& binds before ||).
     * Rows with other ids are reported nowhere but are still removed by the delete-all.
     */
    private void flushCountEvents() {
        flushingEvents = true;

        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

        Cursor queryEventCursor = null;
        try {
            queryEventCursor =
                    ChocolateApp.getInstance().getContentResolver()
                            .query(ReportConstant.cachedEventUri,
                                    ReportConstant.cachedEventColumns, null, null, null);

            if (queryEventCursor != null && queryEventCursor.moveToFirst()) {
                do {
                    int eventId =
                            queryEventCursor.getInt(queryEventCursor
                                    .getColumnIndexOrThrow("event_id"));
                    int keyboardType =
                            queryEventCursor.getInt(queryEventCursor
                                    .getColumnIndexOrThrow("keyboard_type"));
                    int eventCount =
                            queryEventCursor.getInt(queryEventCursor
                                    .getColumnIndexOrThrow("event_count"));
                    if (eventId >= 600 && eventId <= 607) { // CountEvent
                        // The map is reused for every row; clearing it keeps keys from a row of
                        // the other kind from leaking into this one.
                        map.clear();
                        map.put("keyboardType", String.valueOf(keyboardType));
                        map.put("count", String.valueOf(eventCount));
                        reportEvent(eventId, map);
                    } else if (eventId >= 201 && eventId <= 224 || eventId >= 301 && eventId <= 312) {
                        map.clear();
                        map.put("result", String.valueOf(eventCount));
                        reportEvent(eventId, map);
                    }
                } while (queryEventCursor.moveToNext());
                /** Clean up data. */
                ChocolateApp.getInstance().getContentResolver()
                        .delete(ReportConstant.cachedEventUri, null, null);
                Logger.info(REPORT_TAG, "Database count_event clear ok!");
            } else {
                Logger.info(REPORT_TAG, "Database count_event has no data!");
            }

        } catch (SQLiteException | IllegalArgumentException e) {
            Logger.error(REPORT_TAG, "e:" + e.getMessage());
        } finally {

            FileUtil.closeQuietly(queryEventCursor);
            flushingEvents = false;
        }
    }

    /**
     * Only detaches the listeners; the consent flag and queued data stay, so report calls keep
     * queueing while the flag is true.
     */
    public void stopReporting() {
        unregisterObservers();
    }

    /**
     * 49 to 57 are the character codes of '1' to '9', and -108 also yields "1"; '0' (48) is not
     * mapped, so it returns null and reportKeyCode drops it.
     */
    private String keyCodeToDigit(int keyCode) {
        String eventKey = null;
        switch (keyCode) {
            case 49:
            case -108:
                eventKey = "1";
                break;
            case 50:
                eventKey = "2";
                break;
            case 51:
                eventKey = "3";
                break;
            case 52:
                eventKey = "4";
                break;
            case 53:
                eventKey = "5";
                break;
            case 54:
                eventKey = "6";
                break;
            case 55:
                eventKey = "7";
                break;
            case 56:
                eventKey = "8";
                break;
            case 57:
                eventKey = "9";
                break;
            default:
                break;
        }
        return eventKey;
    }

    /** Events are not sent anywhere; the body is intentionally empty. */
    private static void reportEvent(int eventId, LinkedHashMap<String, String> map) {
    }

    /**
     * Fixed table of special key codes, plus 32 (space) and 10 (enter); any other code returns the
     * "invalid_keyname" sentinel that reportKeyName rejects.
     */
    private String keyCodeToKeyName(int keyCode) {
        String eventKey = ("invalid_keyname");
        switch (keyCode) {
            case -1:
                eventKey = "shift";
                break;
            case -5:
                eventKey = "delete";
                break;
            case -118:
                eventKey = "digit";
                break;
            case -120:
                eventKey = "langauge";
                break;
            case -126:
                eventKey = "0";
                break;
            case -114:
                eventKey = "symbol_lock";
                break;
            case -302:
                eventKey = "symbol";
                break;
            case -110:
                eventKey = "back";
                break;
            case 32:
                eventKey = "space";
                break;
            case 10:
                eventKey = "enter";
                break;
            case -125:
                eventKey = "reset";
                break;
            default:
                break;
        }
        return eventKey;
    }

    /**
     * One queued count or result event; keyboardType is -1 for events that have no keyboard, and
     * the outer class reads the private fields directly.
     */
    private static class CachedEventContainer {
        private int eventId;
        private int eventCount;
        private int keyboardType;
    }

    /**
     * One queued press; keyboardType is already the converted id, and pathIndex is 1..5 from
     * reportKeyPath and reportKeyCode but unchecked from reportKeyName.
     */
    private static class KeyInfo {
        private String keyName;
        private int keyboardType;
        private int pathIndex;
    }

}
