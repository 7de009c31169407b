/*
 * Declares the Retrofit endpoints for dictionary data: cell and hot dictionary diffs, the cell
 * dictionary list, fun chat data, and uploading, deleting and loading user words. Every call is a
 * POST that sends an Authorization header token and a serialized body. Each returns the reply
 * wrapped in ApiResponse inside LiveData, so the Retrofit instance needs a call adapter that
 * produces LiveData.
 */
package com.huawei.hiime.mvvm.api;

import android.arch.lifecycle.LiveData;

import com.huawei.hiime.mvvm.api.entity.CellDictDiff;
import com.huawei.hiime.mvvm.api.entity.CellDictDiffRequest;
import com.huawei.hiime.mvvm.api.entity.CellDictInfo;
import com.huawei.hiime.mvvm.api.entity.FunChatRequest;
import com.huawei.hiime.mvvm.api.entity.FunChatResponse;
import com.huawei.hiime.mvvm.api.entity.HotDict;
import com.huawei.hiime.mvvm.api.entity.HotDictRequest;
import com.huawei.hiime.mvvm.api.entity.userdict.UserDictDeleteRequest;
import com.huawei.hiime.mvvm.api.entity.userdict.UserDictLoadRequest;
import com.huawei.hiime.mvvm.api.entity.userdict.UserDictLoadResponse;
import com.huawei.hiime.mvvm.api.entity.userdict.UserDictResponse;
import com.huawei.hiime.mvvm.api.entity.userdict.UserDictUploadRequest;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * 基础词库更新请求接口
 *
 */

public interface DictApi {
    /**
     * The leading slash makes Retrofit resolve this path from the host root, so any path in the
     * base URL, such as /api/, is dropped; every endpoint here does the same.
     */
    @POST(value = "/wisebrain/input/dict/cell/v1/diff")
    LiveData<ApiResponse<CellDictDiff>> getDict(@Header(value = "Authorization") String t, @Body CellDictDiffRequest b);

    @POST(value = "/wisebrain/input/dict/v1/diff")
    LiveData<ApiResponse<HotDict>> getHotDict(@Header(value = "Authorization") String t, @Body HotDictRequest b);

    /**
     * The body is typed Object, so the converter serializes whatever is passed and the compiler
     * checks no request shape.
     */
    @POST(value = "/wisebrain/input/dict/cell/v1/info")
    LiveData<ApiResponse<CellDictInfo>> getList(@Header(value = "Authorization") String t, @Body Object b);

    @POST(value = "/wisebrain/input/dict/funchat")
    LiveData<ApiResponse<FunChatResponse>> getFunChatData(@Header(value = "Authorization") String t, @Body FunChatRequest b);

    @POST(value = "/wisebrain/input/dict/v1/uploadIndiWords")
    LiveData<ApiResponse<UserDictResponse>> uploadUserDict(@Header(value = "Authorization") String t, @Body UserDictUploadRequest b);

    @POST(value = "/wisebrain/input/dict/v1/deleteIndiWords")
    LiveData<ApiResponse<UserDictResponse>> deleteUserDict(@Header(value = "Authorization") String t, @Body UserDictDeleteRequest b);

    @POST(value = "/wisebrain/input/dict/v1/loadIndiWords")
    LiveData<ApiResponse<UserDictLoadResponse>> loadUserDict(@Header(value = "Authorization") String t, @Body UserDictLoadRequest b);
}
