/*
 * Manages the user's learned-word file in the app files directory and keeps it in step with a
 * cloud copy. The first download, through syncUserDict, replaces the file with the server's words,
 * sets a downloaded flag and asks LocalCore to reinitialise. Once that flag is set and the file
 * exists, syncIfDue uploads the file instead. One preference timestamp records the last sync: it
 * gates the daily automatic sync and is compared with the file's modification time in needsSync,
 * together with the dirty flag. The syncing flag stops a second download from starting while one
 * is pending.
 */
package com.huawei.hiime.manager;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.cloud.dictSync.HmsHelper;
import com.huawei.hiime.core.LocalCore;
import com.huawei.hiime.model.storage.prefs.MiscPref;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.mvvm.api.ApiResponse;
import com.huawei.hiime.mvvm.api.entity.userdict.UserDictLoadResponse;
import com.huawei.hiime.mvvm.api.entity.userdict.UserDictResponse;
import com.huawei.hiime.mvvm.repository.DictRepository;
import com.huawei.hiime.util.FileUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.NetWorkUtil;
import com.huawei.hiime.util.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UserDictManager {

    private static final String TAG = "UserDictManager";
    private static volatile UserDictManager instance = new UserDictManager();
    private boolean enabled = false;
    /**
     * Set when the user picked words that the engine learns, so the words are owed to the cloud.
     */
    private volatile boolean dirty = false;
    //Avoid multi request running at the same time.
    private volatile boolean syncing = false;
    private static final String USER_DICT_FILE = "indi_words.bat";
    private static final String filePath = ChocolateApp.getInstance().getFilesDir()
            + File.separator + USER_DICT_FILE;

    private UserDictManager() {

    }

    public static UserDictManager getInstance() {
        return instance;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<String> readUserWords() {
        List<String> words = new ArrayList<>();
        // Each word is the text before the first tab on a line, so "hello\t5" gives "hello". A
        // line with no tab gives the whole line, and an empty line adds an empty string, because
        // split always returns at least one element.
        List<String> lines = FileUtil.readFileLines(filePath);
        if (lines != null) {
            for (String line : lines) {
                String[] arrays = line.split("\t");
                if (arrays != null && arrays.length > 0) {
                    String key = arrays[0];
                    words.add(key);
                }
            }
        }
        return words;
    }

    /**
     * Always leaves an empty file behind. An IOException is only printed.
     */
    public void resetWordsFile() {
        File file = new File(filePath);
        try {
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Sync is needed when the file is missing, was changed after the last recorded sync, or new
     * words were learned since.
     */
    public boolean needsSync() {
        File file = new File(filePath);
        // A missing file always counts as needing a sync.
        if (!file.exists()) {
            return true;
        }
        long lastUpdateTime = MiscPref.getInstance()
                .getPreferences().getLong("user_dict_last_sync_time", 0);
        long fileUpdateTime = file.lastModified();
        Logger.debug(TAG, "contactLastUpdateTime=" + lastUpdateTime + "; lastModified=" + fileUpdateTime);
        // Example: with the last sync saved at 1000 and the file modified at 2000, this returns
        // true. The dirty flag is cleared only by a successful upload.
        return dirty || fileUpdateTime > lastUpdateTime;
    }

    /**
     * Both the file and the preference flag are required, so deleting the file makes syncIfDue
     * download again instead of uploading.
     */
    public boolean hasSyncedUserDict() {
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        return MiscPref.getInstance().isUserDictDownloaded();
    }

    public void setSyncFlag(boolean flag) {
        MiscPref.getInstance().setUserDictDownloaded(flag);
    }

    public void syncUserDict(final Listener callback) {
        // Both early returns happen without calling the callback.
        if (hasSyncedUserDict()) {
            return;
        }
        if (syncing) {
            return;
        }
        // Set before the request and cleared on both the success and the failure paths of the
        // handler, so the next call can run once an answer arrives.
        syncing = true;
        final LiveData<ApiResponse<UserDictLoadResponse>> liveData
                = DictRepository.getInstance(ChocolateApp.getInstance()).loadUserDict();
        liveData.observeForever(new Observer<ApiResponse<UserDictLoadResponse>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<UserDictLoadResponse> userDictLoadResponseApiResponse) {
                handleUserDictLoad(userDictLoadResponseApiResponse);
            }

            public void handleUserDictLoad(@Nullable ApiResponse<UserDictLoadResponse> response){
                if (response != null) {
                    UserDictLoadResponse dictResponse = response.body;
                    if (dictResponse != null) {
                        String words = dictResponse.words;
                        setSyncFlag(true);
                        syncing = false;
                        // The file is emptied and rewritten with the server's words. The timestamp
                        // is saved after the write so that the new file is normally not newer than
                        // it, and needsSync does not report the download itself as a change.
                        resetWordsFile();
                        FileUtil.writeFileToDataDir(ChocolateApp.getInstance(), USER_DICT_FILE, words);
                        long lastUpdateTime = System.currentTimeMillis();
                        MiscPref.getInstance().putLong("user_dict_last_sync_time", lastUpdateTime);
                        // Makes the engine load the replaced word file.
                        LocalCore.getInstance().requestReInit();

                        if (callback != null) {
                            callback.onSuccess();
                        }
                        return;
                    }
                }
                syncing = false;
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    public void uploadUserDict(final Listener callback) {
        // The whole file content is sent as one string.
        String words = FileUtil.readFileFromDataDir(ChocolateApp.getInstance(), USER_DICT_FILE);
        LiveData<ApiResponse<UserDictResponse>> liveData
                = DictRepository.getInstance(ChocolateApp.getInstance()).uploadUserDict(words);
        liveData.observeForever(new Observer<ApiResponse<UserDictResponse>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<UserDictResponse> dictResponseApiResponse) {
                handleUserDictResult(dictResponseApiResponse);
            }

            public void handleUserDictResult(@Nullable ApiResponse<UserDictResponse> response){
                if (response != null) {
                    UserDictResponse dictResponse = response.body;
                    // Only code 0 counts as success. That clears dirty and saves the sync time;
                    // any other outcome calls onFailure.
                    if (dictResponse != null && dictResponse.code == 0) {
                        dirty = false;
                        long lastUpdateTime = System.currentTimeMillis();
                        MiscPref.getInstance().putLong("user_dict_last_sync_time", lastUpdateTime);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        return;
                    }
                }
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Runs only when automatic sync is enabled, the screen is off, Wi-Fi is connected, at least
     * one day has passed since the last sync, and an open id is available.
     */
    public void syncIfDue() {
        if (!Settings.getInstance().isAutoSyncUserDict()){
            return;
        }

        if (SystemUtil.isScreenOn()) {
            return;
        }

        if (NetWorkUtil.isWifiConnected()) {
            long currentTime = System.currentTimeMillis();
            long lastUpdateTime = MiscPref.getInstance().getPreferences()
                    .getLong("user_dict_last_sync_time", 0);
            Logger.info(TAG, "contactLastUpdateTime = " + lastUpdateTime);
            if (86400000L > Math.abs(currentTime - lastUpdateTime)) {
                Logger.info(TAG, "the time is not over a day, ignore.");
                return;
            }
            if (TextUtils.isEmpty(HmsHelper.getInstance().getOpenId())) {
                return;
            }

            if (hasSyncedUserDict()) {
                uploadUserDict(null);
                // The time is saved as soon as the request is sent, not when it finishes, so a
                // failed request also waits a full day before the next automatic attempt.
                MiscPref.getInstance().putLong("user_dict_last_sync_time", currentTime);
            } else {
                syncUserDict(null);
                MiscPref.getInstance().putLong("user_dict_last_sync_time", currentTime);
            }

        }

    }

    public interface Listener{
        void onSuccess();
        void onFailure();
    }

}
