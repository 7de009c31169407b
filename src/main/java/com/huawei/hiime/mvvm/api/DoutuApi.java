/*
 * Declares three authorized POST endpoints for sticker data: common, home and paged results. Each
 * returns LiveData that wraps an ApiResponse.
 */
package com.huawei.hiime.mvvm.api;

import android.arch.lifecycle.LiveData;

import com.huawei.hiime.mvvm.api.entity.DoutuHomeRequest;
import com.huawei.hiime.mvvm.api.entity.DoutuPageRequest;
import com.huawei.hiime.mvvm.api.entity.DoutuPageResponse;
import com.huawei.hiime.mvvm.api.entity.DoutuResponse;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * 表情包api
 */
public interface DoutuApi {

    /**
     * This endpoint and getHomeData share request and response types and differ only in path.
     */
    @POST(value = "/wisebrain/doutu/v1/getCommonDouTu")
    LiveData<ApiResponse<DoutuResponse>> getCommonData(@Header(value = "Authorization") String t, @Body DoutuHomeRequest b);

    @POST(value = "/wisebrain/doutu/v1/getHomeDouTu")
    LiveData<ApiResponse<DoutuResponse>> getHomeData(@Header(value = "Authorization") String t, @Body DoutuHomeRequest b);

    @POST(value = "/wisebrain/doutu/v1/getDouTu")
    LiveData<ApiResponse<DoutuPageResponse>> getPageData(@Header(value = "Authorization") String t, @Body DoutuPageRequest b);

}
