/*
 * Coordinates cloud backup of the user dictionary and the input settings for the signed-in
 * account. A sync call first passes a cool-down check and device checks, then signs in through
 * HmsHelper when no open id is held. It then starts a dictionary request and a settings request,
 * which share one HTTP request object. Each branch finishes asynchronously and records "done" or
 * "failed" in shared flags; whichever branch finishes last reports the combined result to the
 * listener, and the flags and listener are then reset. Push timestamps kept in CloudSyncDaoProxy
 * decide which local settings count as changed, and they also feed getSyncTimestamp.
 */
package com.huawei.hiime.cloud.dictSync;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.hiaction.httpclient.http.IMERequest;
import com.huawei.hiaction.httpclient.openapi.ICallback;
import com.huawei.hiaction.httpclient.openapi.Method;
import com.huawei.hiaction.httpclient.openapi.Request;
import com.huawei.hiime.model.bean.KeepNotProguard;
import com.huawei.hiime.model.bean.SettingBean;
import com.huawei.hiime.model.storage.cloudSyncDb.CloudSyncDaoProxy;
import com.huawei.hiime.model.storage.prefs.MiscPref;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.NetWorkUtil;
import com.huawei.hiime.util.SystemUtil;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description : dict and setting sync controller
 */
public class DictSyncController {
    private static final String TAG = "DictSyncController";

    /**
     * Server domain is read from the hiime.server system property and falls back to the built-in
     * default when the property is unset.
     */
    private static final String DOMAIN = System.getProperty("hiime.server", "http://203.0.113.10:8001");

    private static final String DEL_DICT = "/input/dict/v1/del";

    private static final String SETTINGS_GET = "/input/setting/v1/get";

    private static final String SETTINGS_UPLOAD = "/input/setting/v1/upload";

    private static final String DICT_DIFF = "/wisebrain/input/dict/v1/diff";

    /**
     * Preference key for the wall-clock millis at which the last sync was started; doSync compares
     * it against COOL_DOWN.
     */
    private static final String DICT_AND_SETTINGS_LAST_SYNC_TIME = "dict_and_settings_last_sync_time";

    // minimum interval between two background syncs: one day
    private static final long COOL_DOWN = 86400000L;

    /**
     * Guaranteed to be a single in order to synchronize
     */
    private static volatile DictSyncController instance;

    /**
     * Completion flags for the two branches. A branch sets its done flag only when it finishes
     * first and has to leave the report to the other branch; resetFlags clears all four after
     * every report.
     */
    boolean dictDone = false;
    boolean settingsDone = false;

    /**
     * Failure flags let the branch that finishes later see that the other one already failed, so
     * the combined report becomes a failure even when the later branch succeeded.
     */
    boolean dictFailed = false;
    boolean settingsFailed = false;

    /**
     * Receives the progress of the current sync. It is replaced by each doSync that passes its
     * checks and set to null once a result is delivered, so one listener hears at most one result.
     */
    private DictSyncListener listener;

    CloudSyncDaoProxy syncDao = new CloudSyncDaoProxy();
    private HmsHelper hmsHelper = HmsHelper.getInstance();

    /**
     * A single request object is reused for every endpoint. Each caller sets the interface and
     * body and then sends inside synchronized(this), so two calls cannot mix one call's interface
     * with another call's body.
     */
    private Request request = new IMERequest().setServerDomain(DOMAIN).setMethod(Method.POST);

    private DictSyncController() {
    }

    /**
     * Get DictSyncController instance.
     *
     * @return DictSyncController instance.
     */
    public static DictSyncController getInstance() {
        // Double-checked locking: the volatile instance field makes the fully built object visible
        // to threads that skip the lock.
        if (instance == null) {
            synchronized (DictSyncController.class) {
                if (instance == null) {
                    instance = new DictSyncController();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronize dictionaries and settings, forcing them to be executed without consideration
     *
     * @param listener {@link DictSyncListener}
     */
    public void sync(DictSyncListener listener) {
        doSync(true, listener);
    }

    /**
     * Synchronize dictionaries and settings in the background, and consider factors such as preset time intervals.
     */
    public void syncInBackground() {
        doSync(false, null);
    }

    /**
     * Synchronized so that two sync requests cannot interleave the cool-down read, the listener
     * swap and the timestamp write.
     */
    private synchronized void doSync(boolean force, DictSyncListener syncListener) {
        long now = System.currentTimeMillis();
        long lastSyncTime = MiscPref.getInstance().getPreferences().getLong(DICT_AND_SETTINGS_LAST_SYNC_TIME, 0L);
        // Math.abs makes a stored time in the future count as recent too. For example, now =
        // 100,000,000 and last = 50,000,000 gives a gap of 50,000,000, which is below 86,400,000,
        // so a background sync is skipped; force bypasses this check entirely.
        if (!force && COOL_DOWN > Math.abs(now - lastSyncTime)) {
            Logger.info(TAG, "syncDictAndSettings cooling down, ignore");
            return;
        }

        if (!checkSyncConditions(force)) {
            return;
        }

        // The listener is set only after the checks pass, so a rejected call leaves any earlier
        // listener in place.
        listener = syncListener;

        // startSync runs only from onSignInSuccess on this path, so after a failed sign-in neither
        // branch starts.
        if (hmsHelper.needSignIn()) {
            hmsHelper.signIn(new SignInCallBack() {
                @Override
                protected void onSignInSuccess(SignInHuaweiId signInHuaweiId) {
                    startSync();
                }
            });
        } else {
            startSync();
        }

        // The time is recorded as soon as the sync is started, before any response arrives. The
        // one-day cool-down therefore counts from the start, whether or not the requests later
        // succeed.
        MiscPref.getInstance().putLong(DICT_AND_SETTINGS_LAST_SYNC_TIME, now);
    }

    /**
     * Delete cloud data corresponding to the current account
     */
    public void deleteCloudData() {
        synchronized (this) {
            // The body carries only the open id. On success, DelDataCallback sets both push times
            // to -1.
            request.setServerInterface(DEL_DICT);

            JsonObject json = new JsonObject();
            json.addProperty("openId", hmsHelper.getOpenId());
            request.setRequestBody(json.toString())
                    .asyncSend(String.class, new DelDataCallback());
        }
    }

    /**
     * trigger conditions for synchronization
     *
     * @param force whether the sync was requested explicitly
     * @return true if is ok for sync
     */
    private boolean checkSyncConditions(boolean force) {
        // cloudSync switch is off, stop sync
        if (!Settings.getInstance().isCloudSync()) {
            Logger.info(TAG, "the switch is off return");
            return false;
        }
        // wifi is required and wifi is off, stop sync
        if (Settings.getInstance().isAutoCloudSyncWifi() && !NetWorkUtil.isWifiConnected()) {
            Logger.warn(TAG, "wifi not connected, stop syncDictAndSettings");
            return false;
        }

        // screen on or not charging: only go on when forced
        if (SystemUtil.isScreenOn() || !SystemUtil.isCharging()) {
            Logger.warn(TAG, "need to check screen and screen is on or phone is not in charge,continue?" + force);
            // Returning force lets an explicit sync go ahead with the screen on or the phone on
            // battery, while a background sync stops. For example, a background call with the
            // screen off and the phone not charging returns false.
            return force;
        }

        return true;
    }

    /**
     * get cloud Dict Request Body
     *
     * @param openId account open id
     * @param clientDictVersion dict version of the client
     * @return request body as json
     */
    private String buildDictBody(String openId, String clientDictVersion) {
        // This body asks the diff endpoint for dictionary changes relative to the given client
        // dictionary version.
        JsonObject object = new JsonObject();
        object.addProperty("openId", openId);
        object.addProperty("dictVersion", clientDictVersion);
        return object.toString();
    }

    /**
     * Each setting becomes its own object. The bean's value is the property name, its summary is
     * the property content, and a "ts" update time is added as a string; parseSettings reads this
     * same shape back.
     */
    private String buildSettingsBody(String openId, List<SettingBean> settingBeans) {
        JsonObject object = new JsonObject();
        object.addProperty("openId", openId);
        JsonArray array = new JsonArray();
        for (SettingBean settingBean : settingBeans) {
            JsonObject settingObj = new JsonObject();
            // For example, a bean with value "vibrate", summary "true" and update time 1000
            // becomes {"vibrate":"true","ts":"1000"}.
            settingObj.addProperty(settingBean.getValue(), settingBean.getSummary());
            settingObj.addProperty("ts", String.valueOf(settingBean.getUpdateTime()));
            array.add(settingObj);
        }

        object.add("settings", array);
        return object.toString();
    }

    /**
     * A fixed version string, sent as the client dictionary version in every diff request.
     */
    private String getDictVersion2() {
        return "20190121161826";
    }

    private void pullSettings() {
        synchronized (this) {
            request.setServerInterface(SETTINGS_GET);
            JsonObject json = new JsonObject();
            json.addProperty("openId", hmsHelper.getOpenId());
            request.setRequestBody(json.toString()).asyncSend(JsonObject.class, new ICallback(){
                @Override
                public void onSuccess(int requestCode, Object o) {
                    onPullSuccess(requestCode, (JsonObject)o);
                }

                public void onPullSuccess(int requestCode, JsonObject responseBody) {

                    Logger.info(TAG, "pull setting success");

                    // Cloud values are imported first. Local settings changed since the last push
                    // time are then collected, because those are the ones the server does not yet
                    // hold.
                    List<SettingBean> cloudBeans = parseSettings(responseBody);
                    Settings.getInstance().importSettingBeans(cloudBeans);

                    List<SettingBean> changedSettings = Settings.getInstance().getSettingBeans(
                            syncDao.getSettingPushTime());
                    // When nothing local is newer, the push time advances to now and this branch
                    // counts as finished without an upload; otherwise pushSettings completes the
                    // branch.
                    if (changedSettings == null || changedSettings.isEmpty()) {
                        syncDao.setSettingPushTime(System.currentTimeMillis());
                        // This completion rule is shared by every branch callback. Report success
                        // if the other branch is disabled or already done; report failure if it
                        // already failed; otherwise mark this branch done and leave the report to
                        // the other. For example, if dict finished first and set dictDone, this
                        // branch calls notifySuccess.
                        if (!Settings.getInstance().isUserDictBackUp() || dictDone) {
                            notifySuccess();
                        } else if (dictFailed) {
                            notifyFailure();
                        } else {
                            // dict not finish
                            settingsDone = true;
                        }
                    } else {
                        pushSettings(changedSettings);
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    Logger.warn(TAG, "pull setting failed err code:" + errCode + " cause :" + errMsg);
                    // A failure is reported at once only when the dict branch has already ended or
                    // is disabled. Otherwise the flag lets the dict callback report the failure
                    // when it ends.
                    settingsFailed = true;
                    if (dictDone || dictFailed || !Settings.getInstance().isUserDictBackUp()) {
                        notifyFailure();
                    }
                }
            });
        }
    }

    @NonNull
    private List<SettingBean> parseSettings(JsonObject responseBody) {
        // The response must contain a "settings" array. Each element is an object holding one
        // setting name with its value, plus a "ts" entry.
        JsonArray settings = responseBody.get("settings").getAsJsonArray();
        List<SettingBean> cloudBeans = new ArrayList<>();
        for (JsonElement element : settings) {
            JsonObject object = element.getAsJsonObject();
            SettingBean bean = new SettingBean();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                // Any key other than "ts" (compared ignoring case) is the setting name: it goes
                // into value, the text goes into summary, and the inferred type goes into key.
                // Gson's getAsLong parses the numeric "ts" string that buildSettingsBody writes.
                if (!entry.getKey().equalsIgnoreCase("ts")) {
                    bean.setValue(entry.getKey());
                    String valueStr = entry.getValue().getAsString();
                    bean.setSummary(valueStr);
                    bean.setKey(inferValueType(valueStr));
                } else {
                    bean.setUpdateTime(entry.getValue().getAsLong());
                }
            }
            cloudBeans.add(bean);
        }
        return cloudBeans;
    }

    /**
     * Guesses a type tag from the text, in this order: null or empty gives null; "true" or "false"
     * in any case gives "boolean"; whole numbers give "int" or "long"; other numbers give
     * "double"; anything else gives "string".
     */
    private String inferValueType(String valueStr) {

        if (TextUtils.isEmpty(valueStr)) {
            return null;
        }

        if (valueStr.equalsIgnoreCase("true") || valueStr.equalsIgnoreCase("false")) {
            return "boolean";
        }

        try {
            long value = Long.parseLong(valueStr);
            // Only values above Integer.MAX_VALUE become "long": "2147483648" gives "long" and
            // "42" gives "int". Text that does not parse as a long, such as "1.5", falls through
            // to the double check.
            if (value > Integer.MAX_VALUE) {
                return "long";
            }
            return "int";
        } catch (NumberFormatException ignored) {

        }

        try {
            Double.parseDouble(valueStr);
            return "double";
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return "string";
    }

    private void pushSettings(List<SettingBean> changedSettings) {
        synchronized (this) {
            request.setServerInterface(SETTINGS_UPLOAD);

            // Uploads only the settings changed since the last push time. On success the push time
            // moves to now, so the next pull treats only later edits as changed.
            String body = buildSettingsBody(hmsHelper.getOpenId(), changedSettings);
            request.setRequestBody(body).asyncSend(String.class, new ICallback(){
                @Override
                public void onSuccess(int requestCode, Object i) {
                    onPushSuccess(requestCode, (String)i);
                }

                public void onPushSuccess(int requestCode, String result) {
                    // The push time is updated before the completion check, so getSyncTimestamp
                    // already reflects this upload when the listener is called.
                    syncDao.setSettingPushTime(System.currentTimeMillis());
                    Logger.info(TAG, "pushSettings success");
                    if (!Settings.getInstance().isUserDictBackUp() || dictDone) {
                        notifySuccess();
                    } else if (dictFailed) {
                        notifyFailure();
                    } else {
                        // dict not finish
                        settingsDone = true;
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    Logger.info(TAG, "pushSettings failed err code:" + errCode);
                    settingsFailed = true;
                    if (dictDone || dictFailed || !Settings.getInstance().isUserDictBackUp()) {
                        notifyFailure();
                    }
                }
            });
        }
    }

    private void pullDict() {
        synchronized (this) {
            request.setServerInterface(DICT_DIFF);

            // Sends the fixed version from getDictVersion2 with the current open id. Completion
            // follows the settings rule with the roles swapped, checking isImeSettingsBackUp and
            // the settings flags.
            String body = buildDictBody(hmsHelper.getOpenId(), getDictVersion2());
            request.setRequestBody(body).asyncSend(DictSyncBean.class, new ICallback() {
                @Override
                public void onSuccess(int requestCode, Object o) {
                    onDictPulled(requestCode, (DictSyncBean)o);
                }

                public void onDictPulled(int requestCode, DictSyncBean responseBody) {
                    responseBody.getDictList();
                    Logger.info(TAG, "pullDict success");
                    if (!Settings.getInstance().isImeSettingsBackUp() || settingsDone) {
                        notifySuccess();
                    } else if (settingsFailed) {
                        notifyFailure();
                    } else {
                        // setting not done
                        dictDone = true;
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    Logger.info(TAG, "get cloud Dict fail err code:" + errCode);
                    dictFailed = true;
                    if (settingsDone || settingsFailed || !Settings.getInstance().isImeSettingsBackUp()) {
                        notifyFailure();
                    }
                }
            });
        }
    }

    /**
     * Shape of a dictionary-push response. Only dictVersion is read, by PushDictCallback, which
     * stores it as the client dictionary version when it is non-empty.
     */
    @KeepNotProguard
    class PushDictResutDto {
        private String dictVersion;

        private PushDictResutDto() {
        }

        /**
         * Getter of dict version.
         *
         * @return dict version.
         */
        public String getDictVersion() {
            return dictVersion;
        }

        /**
         * Setter of dict version.
         * @param dictVersion dict version.
         */
        public void setDictVersion(String dictVersion) {
            this.dictVersion = dictVersion;
        }
    }

    /**
     * notify failure
     */
    final void notifyFailure() {
        // Reports the result and then clears all state. resetFlags runs even when there is no
        // listener, so the next sync always starts with all four flags false.
        if (listener != null) {
            listener.onFailure();
        }
        resetFlags();
    }

    /**
     * notify success
     */
    final void notifySuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
        resetFlags();
    }

    private void resetFlags() {
        dictDone = false;
        settingsDone = false;
        dictFailed = false;
        settingsFailed = false;
        listener = null;
    }

    /**
     * get Latest synchronization time
     *
     * @return latest sync time
     */
    public long getSyncTimestamp() {
        // Returns the later of the dictionary and settings push times. After a successful
        // deleteCloudData both are -1, so the result stays -1 until another push is recorded.
        return maxLong(getLocalSyncTime(), syncDao.getSettingPushTime());
    }

    private long getLocalSyncTime() {
        return syncDao.getDictPushTime();
    }

    /**
     * clear listener
     */
    public void clearListener() {
        // Detaches the listener without cancelling any request. The branches still finish and
        // reset the flags, but nothing is reported.
        listener = null;
    }

    /**
     * Starts each enabled branch. onStart is called once per enabled branch, so with both enabled
     * the listener hears it twice. With neither enabled no request is sent and no result follows.
     */
    private void startSync() {
        if (Settings.getInstance().isUserDictBackUp()) {
            if (null != listener) {
                listener.onStart();
            }
            pullDict();
        }
        if (Settings.getInstance().isImeSettingsBackUp()) {
            if (null != listener) {
                listener.onStart();
            }
            pullSettings();
        }
    }

    private long maxLong(long x, long y) {
        return x > y ? x : y;
    }

    /**
     * Synchronous status listener
     */
    public interface DictSyncListener {
        /**
         * Synchronization starts
         */
        void onStart();

        /**
         * Synchronization succeeds
         */
        void onSuccess();

        /**
         * Synchronization failed
         */
        void onFailure();
    }

    /**
     * Success resets both push times to -1, so getSyncTimestamp no longer shows an earlier sync;
     * failure is only logged.
     */
    private class DelDataCallback implements ICallback {
        @Override
        public void onSuccess(int requestCode, Object o) {
            onDelSuccess(requestCode, (String)o);
        }

        public void onDelSuccess(int requestCode, String result) {
            Logger.info(TAG, "del cloud data success");
            syncDao.setDictPushTime(-1L);
            syncDao.setSettingPushTime(-1L);
        }

        @Override
        public void onFail(int errCode, String errMsg) {
            Logger.info(TAG, "del cloud data success fail err code: " + errCode);
        }
    }

    /**
     * Description : process push Dict call back
     */
    static class PushDictCallback implements ICallback {
        /**
         * The controller whose syncDao and flags this callback updates. It is used without a null
         * check, so it must be set before a response arrives.
         */
        DictSyncController controller;

        @Override
        public void onSuccess(int requestCode, Object o) {
            onDictPushed(requestCode, (DictSyncController.PushDictResutDto) o);
        }

        public void onDictPushed(int requestCode, DictSyncController.PushDictResutDto responseBody) {
            Logger.info(TAG, "push Dict success");
            // The push time is stored first. The server's dictionary version is kept only when the
            // body is present and the version is non-empty; completion then follows the same rule
            // as pullDict.
            controller.syncDao.setDictPushTime(System.currentTimeMillis());
            if (null != responseBody && !TextUtils.isEmpty(responseBody.getDictVersion())) {
                controller.syncDao.setDictClientVersion(responseBody.getDictVersion());
            }
            if (!Settings.getInstance().isImeSettingsBackUp() || controller.settingsDone) {
                controller.notifySuccess();
            } else if (controller.settingsFailed) {
                controller.notifyFailure();
            } else {
                // setting not done
                controller.dictDone = true;
            }
        }

        @Override
        public void onFail(int errCode, String errMsg) {
            Logger.info(TAG, "push Dict Failed err code:" + errCode);
            controller.dictFailed = true;
            if (controller.settingsDone || controller.settingsFailed || !Settings.getInstance().isImeSettingsBackUp()) {
                controller.notifyFailure();
            }
        }
    }
}
