package com.huawei.hiime.mvvm.api;

import android.arch.lifecycle.LiveData;

import com.huawei.hiime.mvvm.api.entity.BaseResponse;
import com.huawei.hiime.mvvm.api.entity.MessageListBean;

import okhttp3.MultipartBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * 用户反馈消息接口
 */
public interface MessageApi {

    /**
     * 用户提交文件接口
     *
     * @param typeFormData       消息类型
     * @param appCodeFormData    应用名 appCodeFormData
     * @param appNameFormData    应用名 appNameFormData
     * @param contactWayFormData 联系方式 contactWayFormData
     */
    @Multipart
    @POST(value = "stormcommon/v1/suggestion/conversation")
    LiveData<ApiResponse<BaseResponse>> send(@Part MultipartBody.Part typeFormData,
                                             @Part MultipartBody.Part appCodeFormData,
                                             @Part MultipartBody.Part appNameFormData,
                                             @Part MultipartBody.Part contactWayFormData);

    /**
     * 获取用户反馈消息列表
     *
     * @param suggestionId 意见 ID
     */
    @GET(value = "stormcommon/v1/suggestion/conversation")
    LiveData<ApiResponse<MessageListBean>> getMessageList(@Query(value = "suggestionId") int suggestionId);
}
