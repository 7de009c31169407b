/*
 * Keeps two lists of sticker images, home and common, each backed by a JSON file in the app's
 * files directory seeded from a same-named asset on first use. init loads both files, records
 * their versions in preferences, preloads their images through Glide, then asks the repository for
 * newer data using the stored version. A successful response with images replaces the in-memory
 * data, rewrites the file and preloads again; any response with status "0" stamps the last sync
 * time, which the IfStale methods use to allow a background sync only once per 24 hours while the
 * screen is off.
 */
package com.huawei.hiime.manager;

import android.arch.lifecycle.Observer;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.model.bean.doutu.DoutuData;
import com.huawei.hiime.model.bean.doutu.DoutuItem;
import com.huawei.hiime.model.storage.prefs.MiscPref;
import com.huawei.hiime.mvvm.api.ApiResponse;
import com.huawei.hiime.mvvm.api.entity.DoutuResponse;
import com.huawei.hiime.mvvm.repository.DoutuRepository;
import com.huawei.hiime.util.FileUtil;
import com.huawei.hiime.util.GsonUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * DoutuDataManager
 */

public class DoutuDataManager {

    private static final String TAG = "DoutuDataManager";
    /**
     * volatile so the double-checked lazy creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile DoutuDataManager instance;
    /**
     * Null until initHomeData parses the file, then replaced whole by each successful sync.
     */
    private DoutuData homeData;
    /**
     * Searched by searchByKeyword; loaded and replaced the same way as homeData.
     */
    private DoutuData commonData;

    private DoutuDataManager() {
    }

    /**
     * getInstance
     * @return DoutuDataManager
     */
    public static DoutuDataManager getInstance() {
        // The outer check skips locking once the instance exists; the inner one, under the lock,
        // stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (DoutuDataManager.class) {
                if (null == instance) {
                    instance = new DoutuDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化首页和常用数据
     */
    public void init() {
        // Each init method starts its own network sync, so init returns before either response
        // arrives.
        initHomeData();
        initCommonData();
    }

    private void initHomeData() {
        File file = new File(ChocolateApp.getInstance().getFilesDir() + File.separator + "doutu_home.json");
        // The asset is copied only when the file is absent, so a file written by an earlier sync
        // survives restarts and takes precedence over the bundled one.
        if (!file.exists() && !FileUtil.copyAssetToFiles(ChocolateApp.getInstance(), "doutu_home.json")) {
            Logger.error(TAG, "fail in copy file");
            return;
        }
        String dataString = FileUtil.readFileFromDataDir(ChocolateApp.getInstance(), "doutu_home.json");
        if (TextUtils.isEmpty(dataString)) {
            Logger.error(TAG, "init doutu content is empty.");
            return;
        }
        // If parsing yields null, the stored version and preload are skipped but the sync below
        // still runs; only a failed copy or empty read returns before syncing.
        this.homeData = GsonUtil.fromJson(dataString, DoutuData.class);
        if (homeData != null) {
            MiscPref.getInstance().setDoutuHomeVersion(homeData.version);
            preloadImages(homeData.images);
        }
        syncHomeData();
    }

    public List<DoutuItem> getHomeItems() {
        if (this.homeData == null) {
            return null;
        }

        return new ArrayList<>(this.homeData.images);
    }

    private void syncHomeData() {
        // The version comes from preferences, not homeData, so a failed parse still sends the last
        // stored version.
        String version = "" + MiscPref.getInstance().getDoutuHomeVersion();
        // observeForever needs no lifecycle owner; LiveData calls the observer on the main thread.
        DoutuRepository.getInstance(ChocolateApp.getInstance()).fetchHomeData(version).observeForever(new Observer<ApiResponse<DoutuResponse>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<DoutuResponse> apiResponse) {
                onResponse(apiResponse);
            }

            public void onResponse(@Nullable ApiResponse<DoutuResponse> apiResponse) {
                if (apiResponse == null) {
                    return;
                }
                DoutuResponse doutuResponse = apiResponse.body;
                if (doutuResponse == null) {
                    return;
                }
                DoutuData data = doutuResponse.result;
                // On status "0" the sync time is stamped even when the image list is empty, so an
                // empty answer still postpones the next stale sync by a day; any other status
                // leaves the stamp so the next check retries.
                if ("0".equals(doutuResponse.status)) {
                    if (data != null && data.images != null && data.images.size() > 0) {
                        updateHomeData(data);
                    }

                    long lastUpdateTime = System.currentTimeMillis();
                    MiscPref.getInstance().putLong("doutu_home_last_sync_time", lastUpdateTime);
                }
            }
        });
    }

    /**
     * Memory is updated first, then the file, then the stored version, then the images are
     * preloaded.
     */
    private void updateHomeData(DoutuData doutuResultData) {
        this.homeData = doutuResultData;
        String dataString = GsonUtil.toJson(doutuResultData);
        File file = new File(ChocolateApp.getInstance().getFilesDir() + File.separator + "doutu_home.json");
        if (file.exists()) {
            // The old file is removed before the new JSON is written under the same name.
            file.delete();
        }
        FileUtil.writeFileToDataDir(ChocolateApp.getInstance(), "doutu_home.json", dataString);
        if (doutuResultData != null) {
            MiscPref.getInstance().setDoutuHomeVersion(doutuResultData.version);
        }
        preloadImages(doutuResultData.images);
    }

    /**
     * downloadOnly with preload fetches each big image into Glide's cache without showing it; a
     * failure is logged for that item only, and returning false from both callbacks leaves Glide's
     * default handling in place.
     */
    private static void preloadImages(List<DoutuItem> images) {
        for (DoutuItem item : images) {
            Glide.with(ChocolateApp.getInstance()).downloadOnly()
                    .load(item.bigurl)
                    .listener(new RequestListener<File>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                            Logger.error(TAG, "onLoadFailed-->");
                            if (e != null) {
                                e.printStackTrace();
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                            Logger.debug(TAG, "onResourceReady-->" + resource.getAbsolutePath());
                            return false;
                        }
                    }).preload();
        }
    }

    /**
     * ImagePathListener
     */
    public interface ImagePathListener {
        /**
         * onImagePathReady
         * @param image image
         */
        void onImagePathReady(String image);
    }

    /**
     * downloadImage
     * @param url url
     * @param listener listener
     */
    public static void downloadImage(final String url, final ImagePathListener listener) {
        // asBitmap with a SimpleTarget decodes the image asynchronously; the listener gets the
        // saved path, or null if saving throws, and is not called at all if the load itself fails.
        Glide.with(ChocolateApp.getInstance()).asBitmap()
                .load(url).into(new SimpleTarget<Bitmap>() { // 异步，局部变量
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // The name is everything after the last slash, e.g. ".../a/cat.gif" gives
                // "cat.gif"; a URL with no slash gives the whole URL, since lastIndexOf returns
                // -1.
                String imageName = url.substring(url.lastIndexOf('/') + 1);
                String imagePath = Environment.getExternalStorageDirectory() + "/" + "HuabanInput/doutu/" + imageName;
                File fileFolder = new File(Environment.getExternalStorageDirectory() + "/HuabanInput/doutu/");
                // Every existing file in the folder is deleted first, so after a save the folder
                // holds only the latest image; listFiles returns null for a missing folder, which
                // the check handles.
                File[] files = fileFolder.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        file.delete();
                    }
                }

                if (!fileFolder.exists()) {
                    fileFolder.mkdirs();
                }
                try {
                    saveBitmap(imagePath, resource);
                    if (listener != null) {
                        listener.onImagePathReady(imagePath);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onImagePathReady(null);
                    }
                }
            }
        });
    }

    /**
     * Writes the bitmap as JPEG at quality 100 whatever the source format; exceptions propagate to
     * the caller, which then reports null.
     */
    private static void saveBitmap(String bitName, Bitmap mBitmap) throws Exception {
        File f = new File(bitName);
        f.createNewFile();

        FileOutputStream fOut = new FileOutputStream(bitName);
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        fOut.close();
    }


    /**
     * Follows the same seed, parse, preload and sync steps as initHomeData, using the common file
     * and common version key.
     */
    private void initCommonData() {
        File file = new File(ChocolateApp.getInstance().getFilesDir() + File.separator + "doutu_common.json");
        if (!file.exists() && !FileUtil.copyAssetToFiles(ChocolateApp.getInstance(), "doutu_common.json")) {
            Logger.error(TAG, "fail in copy common file");
            return;
        }
        String dataString = FileUtil.readFileFromDataDir(ChocolateApp.getInstance(), "doutu_common.json");
        if (TextUtils.isEmpty(dataString)) {
            Logger.error(TAG, "init doutu common content is empty.");
            return;
        }

        this.commonData = GsonUtil.fromJson(dataString, DoutuData.class);
        if (commonData != null) {
            MiscPref.getInstance().setDoutuCommonVersion(commonData.version);
            preloadImages(commonData.images);
        }

        syncCommonData();
    }

    private void syncCommonData() {
        String version = "" + MiscPref.getInstance().getDoutuCommonVersion();
        DoutuRepository.getInstance(ChocolateApp.getInstance()).fetchCommonData(version).observeForever(new Observer<ApiResponse<DoutuResponse>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<DoutuResponse> apiResponse) {
                onResponse(apiResponse);
            }

            public void onResponse(@Nullable ApiResponse<DoutuResponse> apiResponse) {
                if (apiResponse == null) {
                    return;
                }
                DoutuResponse doutuResponse = apiResponse.body;
                if (doutuResponse == null) {
                    return;
                }
                DoutuData data = doutuResponse.result;
                if ("0".equals(doutuResponse.status)) {
                    if (data != null && data.images != null && data.images.size() > 0) {
                        updateCommonData(data);
                    }

                    long lastUpdateTime = System.currentTimeMillis();
                    MiscPref.getInstance().putLong("doutu_common_last_sync_time", lastUpdateTime);
                }
            }
        });
    }

    /**
     * Same steps as updateHomeData, applied to the common file and version.
     */
    private void updateCommonData(DoutuData commonData) {
        this.commonData = commonData;
        String dataString = GsonUtil.toJson(commonData);
        File file = new File(ChocolateApp.getInstance().getFilesDir() + File.separator + "doutu_common.json");
        if (file.exists()) {
            file.delete();
        }
        FileUtil.writeFileToDataDir(ChocolateApp.getInstance(), "doutu_common.json", dataString);
        if (commonData != null) {
            MiscPref.getInstance().setDoutuCommonVersion(commonData.version);
        }
        preloadImages(commonData.images);
    }

    /**
     * searchByKeyword
     * @param keyword keyword
     * @return List
     */
    public List<DoutuItem> searchByKeyword(String keyword) {
        // Returns null before common data is loaded, but an empty list when nothing matches;
        // matches keep their stored order.
        if (commonData == null) {
            return null;
        }
        List<DoutuItem> items = new ArrayList<>();
        for (DoutuItem item : commonData.images) {
            if (item.keywords.contains(keyword)) {
                items.add(item);
            }
        }
        return items;
    }


    /**
     * 检查是否有新的表情图片，如果有则更新保存
     */
    public void syncHomeDataIfStale() {
        // Returns at once while the screen is on, so this sync only runs with the screen off.
        if (SystemUtil.isScreenOn()) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        long homeLastUpdateTime = MiscPref.getInstance().getPreferences().getLong("doutu_home_last_sync_time", 0);
        // A missing stamp reads as 0, so the first check always syncs; Math.abs also counts a
        // clock set back, so a stamp 23 hours either side of now skips the sync and 25 hours
        // triggers it.
        Logger.info(TAG, "homeLastUpdateTime = " + homeLastUpdateTime);

        // sync at most once a day
        if (86400000L > Math.abs(currentTime - homeLastUpdateTime)) {
            Logger.info(TAG, "the time is not over a day, ignore.");
            return;
        }
        syncHomeData();
    }

    /**
     * 检查是否有新的表情图片，如果有则更新保存
     */
    public void syncCommonDataIfStale() {
        // Same screen-off and 24-hour rule as syncHomeDataIfStale, applied to the common stamp.
        if (SystemUtil.isScreenOn()) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        long commonLastUpdateTime = MiscPref.getInstance().getPreferences().getLong("doutu_common_last_sync_time", 0);
        Logger.info(TAG, "commonLastUpdateTime = " + commonLastUpdateTime);

        // sync at most once a day
        if (86400000L > Math.abs(currentTime - commonLastUpdateTime)) {
            Logger.info(TAG, "the time is not over a day, ignore.");
            return;
        }
        syncCommonData();
    }
}
