/*
 * Keeps the input engine's dictionaries current: the contact dictionary reload, a "hot" dictionary
 * in its own directory, and downloaded cell dictionaries, with server calls made through
 * DictRepository and answered through LiveData observers. Daily cool-downs stored in preferences
 * gate the contact and cell updates, and updateCellDicts also requires the screen to be off and
 * Wi-Fi to be connected. Each cell dictionary lives in a per-category directory under a file name
 * built from its sub id and version, and has a row in the "subClazz" table. getCellDictClazzes
 * returns only rows whose file exists. Every download or deletion notifies the single action
 * listener first and then the added ones, and a finished cell update deletes the old file and asks
 * LocalCore to reinitialise.
 */
package com.huawei.hiime.manager;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.core.LocalCore;
import com.huawei.hiime.model.storage.ImeDaoImpl;
import com.huawei.hiime.model.storage.prefs.MiscPref;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.mvvm.api.ApiResponse;
import com.huawei.hiime.mvvm.api.entity.CellDictClazz;
import com.huawei.hiime.mvvm.api.entity.CellDictDiff;
import com.huawei.hiime.mvvm.api.entity.CellDictInfo;
import com.huawei.hiime.mvvm.api.entity.HotDict;
import com.huawei.hiime.mvvm.api.entity.SubClazz;
import com.huawei.hiime.mvvm.repository.DictRepository;
import com.huawei.hiime.mvvm.util.DictFileUtils;
import com.huawei.hiime.util.FileUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.NetWorkUtil;
import com.huawei.hiime.util.SystemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UpdateDictManager {

    private static final String TAG = "UpdateDictManager";
    private static volatile UpdateDictManager instance;

    private DictRepository dictRepository;

    private static final String CONTACT_LAST_UPDATE_TIME = "contact_last_update_time";
    private static final String CELL_DICT_LAST_UPDATE_TIME = "cell_dict_last_update_time";
    /**
     * The directory is expected to hold one entry whose name is the dictionary version:
     * getLocalHotDictVersion reads the last path segment, and updateHotDict passes the version as
     * the target file name.
     */
    private static final String hotDictPath =
            ChocolateApp.getInstance().getFilesDir() + File.separator + "hot_dict" + File.separator;
    /**
     * Set through setOnActionListener and notified before every entry in actionListeners.
     */
    private OnActionListener actionListener;
    /**
     * The listeners added besides the engine's one set above: the cell dictionary screens.
     */
    private final List<OnActionListener> actionListeners = new ArrayList<>();
    /**
     * Keys (category id / dictionary id) of the cell dictionaries asked for whose answer has not
     * come yet.
     */
    private final Set<String> downloadingDicts = new HashSet<>();

    public static synchronized UpdateDictManager getInstance() {
        if (null == instance) {
            instance = new UpdateDictManager();
        }
        return instance;
    }

    private UpdateDictManager(){

    }

    /**
     * The bundled "hot_dict" asset directory is copied only when the target directory is missing
     * or empty.
     */
    public void copyHotDictIfMissing(){
        if (getHotDictPath() == null) {
            FileUtil.copyAssetDirectory(ChocolateApp.getInstance(), "hot_dict", hotDictPath);
        }
    }

    /**
     * Reinitialises the engine at most once per 86400000 ms (one day). The time is saved after
     * requestReInit, so a call within a day of the last one returns without doing anything.
     */
    public synchronized void updateContactDict(){
        long currentTime = System.currentTimeMillis();

        long lastUpdateTime = MiscPref.getInstance().getPreferences().getLong(CONTACT_LAST_UPDATE_TIME, 0);
        if (86400000L > Math.abs(currentTime - lastUpdateTime)) {
            Logger.info(TAG, "loadContacts cooling down, ignore.");
            return;
        }

        Logger.appendLog("updateContactDict requestReInit");
        LocalCore.getInstance().requestReInit();

        MiscPref.getInstance().putLong(CONTACT_LAST_UPDATE_TIME, currentTime);
    }

    public synchronized void updateCellDicts() {
        Logger.info(TAG, "enter updateCellDictIfNeeded");

        // Returns before any network work while the screen is on.
        if (SystemUtil.isScreenOn()) {
            return;
        }

        if (NetWorkUtil.isWifiConnected()) {

            // The hot dictionary is checked on every call with Wi-Fi, even when the cell
            // dictionaries are still cooling down, because this step runs before the time check.
            if (Settings.getInstance().isAutoUpdateHotDict()){
                updateHotDict();
            }

            long currentTime = System.currentTimeMillis();
            long lastUpdateTime = MiscPref.getInstance().getPreferences().getLong(CELL_DICT_LAST_UPDATE_TIME, 0);
            Logger.info(TAG, "contactLastUpdateTime = " + lastUpdateTime);
            // The cell time is written only in updateLocalCellDict after a successful diff
            // download. When every local dictionary already matches the server, the time is not
            // written and this check passes again on the next call.
            if (86400000L > Math.abs(currentTime - lastUpdateTime)) {
                Logger.info(TAG, "the time is not over a day, ignore.");
                return;
            }

            final List<DictFileUtils.DownloadedDictInfo> downloadedDictInfoList =
                    DictFileUtils.getDownloadedDictInfo(ChocolateApp.getInstance());
            if (downloadedDictInfoList == null) {
                return;
            }

            dictRepository = DictRepository.getInstance(ChocolateApp.getInstance());
            // One request for the full list is made per downloaded dictionary. Each observer
            // captures its own DownloadedDictInfo and looks for it in the answer.
            for (DictFileUtils.DownloadedDictInfo info : downloadedDictInfoList) {
                final LiveData<ApiResponse<CellDictInfo>> liveData = dictRepository.getCellDictList();
                final DictFileUtils.DownloadedDictInfo downloadedDictInfo = info;
                liveData.observeForever(new Observer<ApiResponse<CellDictInfo>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CellDictInfo> cellDictInfoApiResponse) {
                        handleCellDictInfo(cellDictInfoApiResponse);
                    }

                    public void handleCellDictInfo(@Nullable ApiResponse<CellDictInfo> cellDictInfoApiResponse) {
                        if (cellDictInfoApiResponse == null) {
                            return;
                        }
                        CellDictInfo cellDictInfo = cellDictInfoApiResponse.body;
                        if (cellDictInfo == null) {
                            return;
                        }

                        List<CellDictInfo.Clazz> clazzes = cellDictInfo.cellDictInfo;
                        // A dictionary matches on category id equal to pId and sub id equal to
                        // subId. A match with the same version stops this observer's handling; a
                        // different version requests a diff from the local version to the server
                        // version.
                        for (CellDictInfo.Clazz clazz : clazzes) {
                            if (clazz.id.equals(downloadedDictInfo.pId)) {
                                List<SubClazz> subClazzList = clazz.subclass;
                                for (SubClazz subClazz : subClazzList) {
                                    if (subClazz.id.equals(downloadedDictInfo.subId)) {
                                        String serviceVersion = subClazz.version;
                                        if (serviceVersion.equals(downloadedDictInfo.version)) {
                                            Logger.info(TAG, "local cell dict is the same " +
                                                    "as service version, version = " + subClazz.version);
                                            return;
                                        }
                                        updateLocalCellDict(clazz.id, subClazz.id,
                                                downloadedDictInfo.version, subClazz.version);

                                        Logger.info(TAG, "update the cell last dict update time to now");
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    public void updateHotDict() {
        Logger.debug("hotDictPath", "updateHotDict-->");
        final String version = getLocalHotDictVersion();
        dictRepository = DictRepository.getInstance(ChocolateApp.getInstance());
        final LiveData<ApiResponse<HotDict>> liveData = dictRepository.getHotDict(version);
        liveData.observeForever(new Observer<ApiResponse<HotDict>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<HotDict> hotDictApiResponse) {
                handleHotDict(hotDictApiResponse);
            }

            public void handleHotDict(@Nullable ApiResponse<HotDict> hotDictApiResponse) {
                Logger.debug("hotDictPath", "updateHotDict-getresult->");
                // The observer removes itself on the first value, so the request is handled once
                // whatever the outcome.
                liveData.removeObserver(this);
                if (hotDictApiResponse == null) {
                    Logger.error(TAG, "getHotDict return null");
                    return;
                }
                HotDict hotDict = hotDictApiResponse.body;
                if (hotDict == null) {
                    Logger.error(TAG, "hotDict is null");
                    return;
                }
                String newDictVersion = hotDict.dictVersion;
                if (newDictVersion == null) {
                    Logger.error(TAG, "dictVersion is null");
                    return;
                }

                // Any server version that differs from the local one, including when the local
                // version is "-1" because no file exists, deletes the current file and downloads
                // the new one into hotDictPath under the version name.
                if (!newDictVersion.equals(version)) {
                    String localDictPath = getHotDictPath();
                    if (localDictPath != null) {
                        DictFileUtils.deleteFile(localDictPath);
                    }

                    downloadDict(hotDict.dictList, hotDictPath, newDictVersion);
                }
            }
        });
    }

    /**
     * Returns the first entry listed in the directory, or null when the directory is missing or
     * empty. Because listFiles gives no fixed order, this relies on the directory holding only one
     * entry.
     */
    public static String getHotDictPath() {
        File[] files = new File(hotDictPath).listFiles();
        if (files == null || files.length == 0) {
            Logger.error(TAG, "getHotDictPath directory is null");
            return null;
        }
        return files[0].getAbsolutePath();
    }

    /**
     * Returns the file name at the end of the path. For example, ".../hot_dict/v2" splits to a
     * last segment of "v2". It returns "-1" when no file exists.
     */
    private String getLocalHotDictVersion() {
        String dictPath = getHotDictPath();
        if (dictPath == null) {
            return "-1";
        }
        String[] split = dictPath.split(File.separator);
        return split.length > 1 ? split[split.length - 1] : "-1";
    }

    /**
     * Requests the diff for newVersion and writes it as the new-version file in the category
     * directory. It then deletes the old-version file, reinitialises the engine and saves the cell
     * update time, in that order.
     */
    private void updateLocalCellDict(final String pId, final String subId,
                                     final String oldVersion, final String newVersion) {

        Logger.info(TAG, "enter updateLocalCellDict" +
                " oldVersion = " + oldVersion + "; newVersion = " + newVersion);
        final LiveData<ApiResponse<CellDictDiff>> liveData = dictRepository.getCellDictDiff(pId, subId, newVersion);
        liveData.observeForever(new Observer<ApiResponse<CellDictDiff>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<CellDictDiff> cellDictDiffApiResponse) {
                handleCellDictDiff(cellDictDiffApiResponse);
            }

            public void handleCellDictDiff(@Nullable ApiResponse<CellDictDiff> cellDictDiffApiResponse){
                if (cellDictDiffApiResponse == null) {
                    return;
                }
                CellDictDiff cellDictDiff = cellDictDiffApiResponse.body;
                // Only status 0 is treated as a usable answer. Anything else leaves the local
                // files and the update time unchanged.
                if (cellDictDiff == null || cellDictDiff.status != 0) {
                    Logger.debug(TAG, "Service error");
                    return;
                }

                String dictPath = DictFileUtils.getDictDir(ChocolateApp.getInstance(), pId);
                String targetPath = DictFileUtils.getDictFileName(subId, newVersion);
                if (!downloadDict(cellDictDiff.cellDictSource, dictPath, targetPath)) {
                    return;
                }
                // The old version is deleted only after the new version was downloaded.
                DictFileUtils.deleteFile(dictPath + DictFileUtils.getDictFileName(subId, oldVersion));

                Logger.appendLog("updateLocalCellDict requestReInit");
                LocalCore.getInstance().requestReInit();

                long currentTime = System.currentTimeMillis();
                MiscPref.getInstance().putLong(CELL_DICT_LAST_UPDATE_TIME, currentTime);
            }
        });
        Logger.info(TAG, "exit updateLocalCellDict");
    }

    /**
     * Only scene 0 returns the downloaded dictionary paths. Any other scene gets an empty list.
     */
    public List<String> getDictPaths(int scene) {
        List<String> dictPaths = new ArrayList<String>();
        if (scene == 0) {
            dictPaths = listDownloadedDictPaths();
        }
        return dictPaths;
    }

    /**
     * Each path is the category directory plus the sub id and version file name, the same rule
     * hasDictFiles and updateLocalCellDict use.
     */
    private List<String> listDownloadedDictPaths() {
        List<String> dictPaths = new ArrayList<>();

        List<DictFileUtils.DownloadedDictInfo> downloadedDictInfoList =
                DictFileUtils.getDownloadedDictInfo(ChocolateApp.getInstance());
        for (DictFileUtils.DownloadedDictInfo info : downloadedDictInfoList) {
            dictPaths.add(DictFileUtils.getDictDir(ChocolateApp.getInstance(), info.pId) +
                    DictFileUtils.getDictFileName(info.subId, info.version));
        }
        return dictPaths;
    }

    /**
     * At every call in this class, the second argument is a directory and the third a file name.
     * On a failed download no listener is notified.
     */
    public boolean downloadDict(String id, String url, String path) {
        if (!DictFileUtils.download(id, url, path)) {
            Logger.info(TAG, "download failed");
            return false;
        }
        if (actionListener != null){
            actionListener.onDictDownloaded();
        }
        for (OnActionListener listener : actionListeners) {
            listener.onDictDownloaded();
        }
        return true;
    }

    /**
     * The database row is removed only after the file deletion succeeds. If the deletion fails,
     * the row and listeners are left untouched.
     */
    public boolean deleteDict(String subPath, String clazzId, String subId) {
        if (!DictFileUtils.deleteFile(subPath)) {
            Logger.info(TAG, "delete failed");
            return false;
        }
        ImeDaoImpl.getInstance().deleteCellDictClazz("subClazz", clazzId, subId);
        if (actionListener != null){
            actionListener.onDictDeleted();
        }
        for (OnActionListener listener : actionListeners) {
            listener.onDictDeleted();
        }
        return true;
    }

    /**
     * Rows whose dictionary file is not on disk are left out of the result but stay in the table.
     */
    public List<CellDictClazz> getCellDictClazzes() {
        List<CellDictClazz> clazzList = new ArrayList<>();

        List<CellDictClazz> tmpList =
                ImeDaoImpl.getInstance().getCellDictSubClazzs("subClazz", Integer.MAX_VALUE);

        if (tmpList == null) {
            return clazzList;
        }

        for (CellDictClazz clazz : tmpList) {
            if (hasDictFiles(clazz)) {
                clazzList.add(clazz);
            }
        }

        return clazzList;
    }

    private boolean hasDictFiles(CellDictClazz cellDictClazz) {
        if (cellDictClazz == null) {
            return false;
        }
        String dictPath = DictFileUtils.getDictDir(ChocolateApp.getInstance(), cellDictClazz.id);
        String subName = DictFileUtils.getDictFileName(cellDictClazz.subId, cellDictClazz.version);

        // A missing category directory means no file, so the file itself is not checked.
        if (!new File(dictPath).exists()) {
            return false;
        }

        File file = new File(dictPath + subName);
        Logger.info(TAG, "file: " + dictPath + subName);

        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Matches on category id and sub id only, ignoring the version. Since it goes through
     * getCellDictClazzes, a row without a file counts as not downloaded.
     */
    public boolean isSubClazzDownloaded(String pId, String subCLazzId) {
        if (pId == null || subCLazzId == null) {
            return false;
        }
        Logger.debug(TAG, "pId = " + pId + "; subId = " + subCLazzId);

        List<CellDictClazz> clazzList = getCellDictClazzes();
        for (CellDictClazz cellDictClazz : clazzList) {
            Logger.debug(TAG, "cellDictClazz.pId = "
                    + cellDictClazz.id + "; cellDictClazz.subId = " + cellDictClazz.subId);
            if (pId.equals(cellDictClazz.id)) {
                if (subCLazzId.equals(cellDictClazz.subId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds only the database row. The dictionary file is written separately by downloadDict.
     */
    public void addSubClazz(String pId, String pName, SubClazz subClazz) {
        CellDictClazz sub = new CellDictClazz(pId, pName, subClazz.id, subClazz.name, subClazz.sample, subClazz.total,
                subClazz.version);
        ImeDaoImpl.getInstance().insertCellDictSubClazz("subClazz", sub);
    }

    /**
     * Fetches one cell dictionary of a category and stores it; its key stays in
     * downloadingDicts until the server answers.
     */
    public void downloadCellDict(final String pId, final String pName, final SubClazz subClazz) {
        // The key is the category id and sub id joined with File.separator, for example "3/12".
        // isDownloading builds it the same way.
        final String key = pId + File.separator + subClazz.id;
        downloadingDicts.add(key);
        dictRepository = DictRepository.getInstance(ChocolateApp.getInstance());
        final LiveData<ApiResponse<CellDictDiff>> liveData =
                dictRepository.getCellDictDiff(pId, subClazz.id, subClazz.version);
        liveData.observeForever(new Observer<ApiResponse<CellDictDiff>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<CellDictDiff> response) {
                // The observer is removed and the key cleared on the first answer, whether it
                // succeeds or fails.
                liveData.removeObserver(this);
                downloadingDicts.remove(key);
                CellDictDiff cellDictDiff = response == null ? null : response.body;
                if (cellDictDiff == null || cellDictDiff.status != 0) {
                    Logger.error(TAG, "download cell dict failed " + key);
                    return;
                }
                // The row is added first, so the listener already lists the new dictionary.
                addSubClazz(pId, pName, subClazz);
                // If this download fails, the row still exists, but getCellDictClazzes omits it
                // because no file is found.
                downloadDict(cellDictDiff.cellDictSource, DictFileUtils.getDictDir(ChocolateApp.getInstance(), pId),
                        DictFileUtils.getDictFileName(subClazz.id, subClazz.version));
            }
        });
    }

    public boolean isDownloading(String pId, String subId) {
        return downloadingDicts.contains(pId + File.separator + subId);
    }

    public void setOnActionListener(OnActionListener listener){
        this.actionListener = listener;
    }

    /**
     * Duplicates are not checked, so adding a listener twice notifies it twice.
     * removeOnActionListener removes one occurrence per call.
     */
    public void addOnActionListener(OnActionListener listener){
        actionListeners.add(listener);
    }

    public void removeOnActionListener(OnActionListener listener){
        actionListeners.remove(listener);
    }

    public interface OnActionListener{
        void onDictDeleted();
        void onDictDownloaded();
    }
}
