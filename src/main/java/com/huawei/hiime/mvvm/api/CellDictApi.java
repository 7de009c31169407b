/*
 * Retrofit interface for three POST endpoints that serve dictionary data. Each call returns
 * LiveData wrapping an ApiResponse, so callers observe the result rather than block. The argument
 * is sent as the request body by whatever converter the Retrofit instance uses.
 */
package com.huawei.hiime.mvvm.api;

import android.arch.lifecycle.LiveData;

import com.huawei.hiime.mvvm.api.entity.CellDictDiff;
import com.huawei.hiime.mvvm.api.entity.CellDictDiffRequest;
import com.huawei.hiime.mvvm.api.entity.CellDictInfo;
import com.huawei.hiime.mvvm.api.entity.HotDict;
import com.huawei.hiime.mvvm.api.entity.HotDictRequest;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CellDictApi {
    @POST(value = "/wisebrain/input/dict/v1/diff")
    LiveData<ApiResponse<HotDict>> getHotDict(@Body HotDictRequest hotDictRequest);

    @POST(value = "/wisebrain/input/dict/cell/v1/diff")
    LiveData<ApiResponse<CellDictDiff>> getDict(@Body CellDictDiffRequest cellDictDiffRequest);

    /**
     * Takes any Object as the body, so the caller alone decides what this request contains.
     */
    @POST(value = "/wisebrain/input/dict/cell/v1/info")
    LiveData<ApiResponse<CellDictInfo>> getList(@Body Object object);

}
