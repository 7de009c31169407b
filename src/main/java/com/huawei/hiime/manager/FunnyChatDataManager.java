/*
 * Loads a list of chat categories from a JSON file in the app's files directory, copying a bundled
 * asset of the same name first if the file is missing, then asks the server for newer data. init
 * parses the file into the categories list and saves its version in preferences before calling
 * syncFromServer, because the request sends that stored version. A server answer with status "0"
 * and a non-null list goes through saveData, which rewrites the file, stores the new version,
 * swaps the in-memory list and notifies the single registered listener. The sync time saved on
 * success is what syncIfDue compares against, so automatic syncs run at most once a day and only
 * while the screen is off.
 */
package com.huawei.hiime.manager;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.model.bean.quliao.FunnyChatBunch;
import com.huawei.hiime.model.bean.quliao.FunnyChatCategory;
import com.huawei.hiime.model.bean.quliao.FunnyChatData;
import com.huawei.hiime.model.storage.prefs.MiscPref;
import com.huawei.hiime.mvvm.api.ApiResponse;
import com.huawei.hiime.mvvm.api.entity.FunChatResponse;
import com.huawei.hiime.mvvm.repository.DictRepository;
import com.huawei.hiime.util.FileUtil;
import com.huawei.hiime.util.GsonUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SystemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FunnyChatDataManager {

    private static final String TAG = "FunnyChatDataManager";
    /**
     * The same name is passed to FileUtil for copying, reading and writing, while
     * FILE_VOICE_CONTENT_PATH is used only to test for and delete the file.
     */
    private static final String FILE_VOICE_CONTENT = "quliao.json";
    private static final String FILE_VOICE_CONTENT_PATH = ChocolateApp.getInstance().getFilesDir()
            + File.separator + FILE_VOICE_CONTENT;

    private static volatile FunnyChatDataManager instance;
    /**
     * The list is replaced, not refilled, when new data arrives, and the old list is cleared
     * first. A caller still holding a list from getCategories sees it emptied rather than updated.
     */
    private List<FunnyChatCategory> categories = new ArrayList<>();
    private OnFunnyChatUpdateListener listener;

    private FunnyChatDataManager(){

    }

    public static FunnyChatDataManager getInstance(){
        if (instance == null){
            instance = new FunnyChatDataManager();
        }
        return instance;
    }

    public void init(Context context){
        // The asset is copied only when the file is missing. If that copy fails, nothing is loaded
        // and no server sync is started.
        if (!fileExists() && !FileUtil.copyAssetToFiles(context, FILE_VOICE_CONTENT)){
            Logger.error(TAG, "fail in copy file");
            return;
        }
        String content = FileUtil.readFileFromDataDir(context, FILE_VOICE_CONTENT);
        if (TextUtils.isEmpty(content)){
            Logger.error(TAG, "init quliao content is empty.");
            return;
        }
        // The old list is cleared before parsing. If parsing returns null, the manager keeps an
        // empty list and the stored version is left as it was, but the sync below still runs.
        categories.clear();
        FunnyChatData data = GsonUtil.fromJson(content, FunnyChatData.class);
        if (data != null){
            MiscPref.getInstance().setFunnyChatDataVersion(data.getVersion());
            categories = data.getList();
        }

        //last, sync with server.
        syncFromServer();
    }

    private void syncFromServer(){
        // Whatever version preferences hold is sent as a string, so the server can compare it with
        // its own data.
        String ver = "" + MiscPref.getInstance().getFunnyChatDataVersion();
        final LiveData<ApiResponse<FunChatResponse>> liveData
                = DictRepository.getInstance(ChocolateApp.getInstance()).getFunChatData(ver);
        // The observer is registered without a lifecycle owner, so it receives every value the
        // returned LiveData emits.
        liveData.observeForever(new Observer<ApiResponse<FunChatResponse>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<FunChatResponse> funChatResponseApiResponse) {
                handleFunChatResponse(funChatResponseApiResponse);
            }

            public void handleFunChatResponse(@Nullable ApiResponse<FunChatResponse> responseObject) {
                if (null == responseObject) {
                    return;
                }
                FunChatResponse response = responseObject.body;
                if (null == response) {
                    return;
                }
                FunnyChatData data = response.result;
                String status = response.status;
                // Only status "0" counts as success. The sync time is saved even when the result
                // carries no list, so syncIfDue still waits a full day after such an answer.
                if ("0".equals(status)) {
                    if (data != null && data.getList() != null) {
                        saveData(data);
                    }
                    long lastUpdateTime = System.currentTimeMillis();
                    MiscPref.getInstance().putLong("funchat_last_sync_time", lastUpdateTime);
                }
            }

        });
    }

    /**
     * Runs only while the screen is off and when at least 86400000 ms (one day) have passed since
     * the last successful sync. Math.abs also blocks a clock set back by less than a day. Example:
     * with the last sync at T, now = T + 86399999 returns early, while T + 86400000 syncs.
     */
    public void syncIfDue() {
        if (SystemUtil.isScreenOn()) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        long lastUpdateTime = MiscPref.getInstance().getPreferences().getLong("funchat_last_sync_time", 0);
        Logger.info(TAG, "contactLastUpdateTime = " + lastUpdateTime);
        if (86400000L > Math.abs(currentTime - lastUpdateTime)) {
            Logger.info(TAG, "the time is not over a day, ignore.");
            return;
        }

        syncFromServer();
    }

    private void saveData(FunnyChatData data){
        String jsonStr = GsonUtil.toJson(data);
        File f1 = new File(FILE_VOICE_CONTENT_PATH);
        // The old file is deleted before the new JSON is written under the same name.
        if (fileExists()) {
            f1.delete();
        }
        FileUtil.writeFileToDataDir(ChocolateApp.getInstance(), FILE_VOICE_CONTENT, jsonStr);
        if (data != null) {
            if (categories != null) {
                categories.clear();
            }
            MiscPref.getInstance().setFunnyChatDataVersion(data.getVersion());
            categories = data.getList();
            // The listener gets the new list object, the same one getCategories now returns.
            if (this.listener != null){
                this.listener.onCategoriesUpdated(categories);
            }
        }
    }

    private boolean fileExists() {
        File f1 = new File(FILE_VOICE_CONTENT_PATH);
        return f1.exists();
    }

    public List<FunnyChatCategory> getCategories() {
        return categories;
    }

    /**
     * Returns the bunch list of the category at the given index, which is the same as
     * categories.get(index) for a valid index. It returns null for an empty or null list, or for
     * an index that is negative or not below the size.
     */
    public List<FunnyChatBunch> getBunches(int index) {
        if (categories != null && categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                if (i == index) {
                    return categories.get(i).getBunchList();
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Only one listener is kept. Setting a new one replaces the previous one, and passing null
     * stops notifications.
     */
    public void setOnFunnyChatUpdateListener(OnFunnyChatUpdateListener listener){
        this.listener = listener;
    }

    public interface OnFunnyChatUpdateListener{
        void onCategoriesUpdated(List<FunnyChatCategory> categories);
    }
}
