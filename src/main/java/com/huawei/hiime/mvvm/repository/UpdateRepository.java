/*
 * Singleton that asks UpdateApi whether a newer app version exists and returns its
 * LiveData<ApiResponse<UpdateEntity>>. The channel from HttpConfig and the app version code are
 * read once at construction. The app name and app code are fixed strings, and the IMEI is read on
 * each call. UpdateResource is an empty NetworkBoundResource subclass.
 */
package com.huawei.hiime.mvvm.repository;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.content.Context;

import com.huawei.hiime.mvvm.AppExecutors;
import com.huawei.hiime.mvvm.AppModule;
import com.huawei.hiime.mvvm.api.ApiResponse;
import com.huawei.hiime.mvvm.api.HttpConfig;
import com.huawei.hiime.mvvm.api.UpdateApi;
import com.huawei.hiime.mvvm.api.entity.UpdateEntity;
import com.huawei.hiime.mvvm.util.SysUtils;
import com.huawei.hiime.util.Logger;

public class UpdateRepository {

    private static volatile UpdateRepository instance;

    private Context context;
    private final UpdateApi updateApi;
    private final AppExecutors executors;

    private final String channel;
    private final int versionCode;

    private UpdateRepository(Application application) {
        this.context = application;
        executors = AppExecutors.getInstance(application);
        updateApi = AppModule.getInstance().getUpdateApi();
        channel = HttpConfig.CHANNEL;
        versionCode = SysUtils.getVersionCode(application);
    }

    /**
     * Double-checked locking on UpdateRepository.class; only the first caller's Application is
     * used to build the instance.
     */
    public static UpdateRepository getInstance(Application application) {
        if (instance == null) {
            synchronized (UpdateRepository.class) {
                if (instance == null) {
                    instance = new UpdateRepository(application);
                }
            }
        }
        return instance;
    }

    /**
     * The request is issued first and the same parameters are logged afterwards; the IMEI is
     * looked up a second time for the log line, so SysUtils.getImei runs twice per check.
     */
    public LiveData<ApiResponse<UpdateEntity>> checkForUpdate() {

        LiveData<ApiResponse<UpdateEntity>> updateEntityLiveData = updateApi.checkUpdate(
            "huaweiinput",
            channel,
            versionCode,
            "YOUR_APP_CODE",
            SysUtils.getImei(context)
        );

        Logger.debug("mainUpdate",
            "appName=huaweiinput" + ", " +
                "channel=" + channel + ", " +
                "versionCode=" + versionCode + ", " +
                "appCode=YOUR_APP_CODE" + ", " +
                "imei=" + SysUtils.getImei(context)
        );

        return updateEntityLiveData;
    }

    static class UpdateResource extends NetworkBoundResource<UpdateEntity, UpdateEntity> {

    }
}
