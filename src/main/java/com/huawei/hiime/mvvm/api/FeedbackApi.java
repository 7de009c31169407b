package com.huawei.hiime.mvvm.api;

import android.arch.lifecycle.LiveData;

import com.huawei.hiime.mvvm.api.entity.BaseResponse;
import com.huawei.hiime.mvvm.api.entity.FeedbackHistoryEntity;
import com.huawei.hiime.mvvm.api.entity.SyncEntity;
import com.huawei.hiime.mvvm.api.entity.SyncacctRequestEntity;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * 意见反馈接口
 */
public interface FeedbackApi {

    /**
     * 文件提交接口
     *
     * @param appName   应用名称
     * @param acctId    用户id
     * @param channel   channel
     * @param content   content
     * @param imagePart imagePart
     */
    @Multipart
    @POST(value = "stormcommon/v1/version/saveSuggestions")
    LiveData<ApiResponse<BaseResponse>> feedback(@Part(value = "appName") RequestBody appName, @Part(value = "acctId") RequestBody acctId,
                                                 @Part(value = "channel") RequestBody channel, @Part(value = "content") RequestBody content,
                                                 @Part(value = "contactWay") RequestBody contact, @Part MultipartBody.Part imagePart);

    /**
     * sync统一接口
     */
    @POST(value = "stormacct/v1/acct/syncacct")
    LiveData<ApiResponse<SyncEntity>> sync(@Body SyncacctRequestEntity syncacctRequestEntity);

    /**
     * 获取历史反馈意见
     *
     * @param appCode APPCODE
     * @param acctId  acctId
     */
    @GET(value = "stormcommon/v1/version/suggestion")
    LiveData<ApiResponse<FeedbackHistoryEntity>> getFeedHistory(@Query(value = "appCode") String appCode, @Query(value = "acctId") String acctId);

    /**
     * 删除反馈意见接口
     *
     * @param id 反馈意见id
     */
    @DELETE(value = "stormcommon/v1/version/suggestion")
    LiveData<ApiResponse<BaseResponse>> delFeedHistory(@Query(value = "id") int id);
}
