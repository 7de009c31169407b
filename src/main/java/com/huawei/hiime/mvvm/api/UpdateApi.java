/*
 * Declares the GET request that checks for an app update. It sends the app name, channel, numeric
 * version, app code and IMEI as query parameters.
 */
package com.huawei.hiime.mvvm.api;

import android.arch.lifecycle.LiveData;

import com.huawei.hiime.mvvm.api.entity.UpdateEntity;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UpdateApi {
    @GET(value = "stormcommon/v1/version/update")
    LiveData<ApiResponse<UpdateEntity>> checkUpdate(@Query(value = "appName") String appName, @Query(value = "channel") String channel,
                                                    @Query(value = "appVersion") int appVersion, @Query(value = "appCode") String appCode,
                                                    @Query(value = "imei") String imei);
}
