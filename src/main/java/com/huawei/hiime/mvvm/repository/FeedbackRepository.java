/*
 * Singleton that sends feedback, account sync, feedback history and message-thread calls through
 * FeedbackApi and MessageApi, returning their LiveData<ApiResponse> results. Feedback and message
 * replies are built as multipart form parts, and feedback may carry an optional file part. The
 * other calls pass plain values or an entity straight to the API. The device IMEI is read once in
 * the constructor and kept in a final field.
 */
package com.huawei.hiime.mvvm.repository;

import android.app.Application;
import android.arch.lifecycle.LiveData;

import com.huawei.hiime.mvvm.AppModule;
import com.huawei.hiime.mvvm.api.ApiResponse;
import com.huawei.hiime.mvvm.api.FeedbackApi;
import com.huawei.hiime.mvvm.api.HttpConfig;
import com.huawei.hiime.mvvm.api.MessageApi;
import com.huawei.hiime.mvvm.api.entity.BaseResponse;
import com.huawei.hiime.mvvm.api.entity.FeedbackHistoryEntity;
import com.huawei.hiime.mvvm.api.entity.MessageListBean;
import com.huawei.hiime.mvvm.api.entity.SyncEntity;
import com.huawei.hiime.mvvm.api.entity.SyncacctRequestEntity;
import com.huawei.hiime.mvvm.util.SysUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FeedbackRepository {

    private static volatile FeedbackRepository instance;

    private FeedbackApi feedbackApi;
    private MessageApi messageApi;
    private final String imei;

    private FeedbackRepository(Application application) {
        feedbackApi = AppModule.getInstance().getFeedbackApi();
        imei = SysUtils.getImei(application);
        messageApi = AppModule.getInstance().getMessageApi();
    }

    public static FeedbackRepository getInstance(Application application) {
        if (instance == null) {
            synchronized (UpdateRepository.class) {
                if (instance == null) {
                    instance = new FeedbackRepository(application);
                }
            }
        }
        return instance;
    }

    /**
     * Builds five text/plain parts: the fixed app name huaweiinput, AppModule.sdkVersion as text,
     * the channel custom, and the user's content and contact strings. The file part is added only
     * when a file is given.
     */
    public LiveData<ApiResponse<BaseResponse>> sendFeedback(String feedBackContent, String contactContent,
        File feedbackFile) {

        RequestBody appName = RequestBody.create(MediaType.parse("text/plain"), "huaweiinput");
        RequestBody sdkVersion = RequestBody.create(MediaType.parse("text/plain"), AppModule.sdkVersion + "");
        RequestBody feedChannel = RequestBody.create(MediaType.parse("text/plain"), "custom");

        RequestBody contentRequestBody = RequestBody.create(MediaType.parse("text/plain"), feedBackContent);
        RequestBody contactRequestBody = RequestBody.create(MediaType.parse("text/plain"), contactContent);
        MultipartBody.Part partBody;
        // Returns early with a null part, so partBody, which has no initial value, is read only on
        // the branch that assigns it.
        if (feedbackFile == null) {
            return feedbackApi.feedback(appName, sdkVersion, feedChannel, contentRequestBody, contactRequestBody, null);
        } else {
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), feedbackFile);
            // The file is sent as multipart/form-data under the form field file, with the local
            // file name and not its path.
            partBody = MultipartBody.Part.createFormData("file", feedbackFile.getName(), requestBody);
        }

        return feedbackApi.feedback(appName, sdkVersion, feedChannel, contentRequestBody, contactRequestBody, partBody);
    }

    /**
     * 同步账户信息
     */
    public LiveData<ApiResponse<SyncEntity>> syncAccount(String openId,String photoUrl,String nickName,String deviceId,String appCode){

        // Copies the five arguments into a SyncacctRequestEntity and sends it without a token,
        // unlike the dictionary calls.
        SyncacctRequestEntity syncacctRequestEntity = new SyncacctRequestEntity();
        syncacctRequestEntity.setOpenId(openId);
        syncacctRequestEntity.setPhotoUrl(photoUrl);
        syncacctRequestEntity.setNickName(nickName);
        syncacctRequestEntity.setDeviceId(deviceId);
        syncacctRequestEntity.setAppCode(appCode);

        return feedbackApi.sync(syncacctRequestEntity);
    }

    /**
     * Sends the app code from HttpConfig and sdkVersion turned into a decimal string.
     */
    public LiveData<ApiResponse<FeedbackHistoryEntity>> fetchFeedHistory(){
        String appCode = HttpConfig.getAppCode();
        String sdkVersion = AppModule.sdkVersion + "";
        return feedbackApi.getFeedHistory(appCode,sdkVersion);
    }

    public LiveData<ApiResponse<BaseResponse>> deleteFeedHistory(int msgId){
        return feedbackApi.delFeedHistory(msgId);
    }

    public LiveData<ApiResponse<MessageListBean>> fetchMessageList(int msgId){
        return messageApi.getMessageList(msgId);
    }

    /**
     * Builds four form parts: suggestionId is the given msgId, acctId is AppModule.sdkVersion as
     * text, msgType is fixed at 0, and msg carries the reply text.
     */
    public LiveData<ApiResponse<BaseResponse>> sendMessageReply(String reply,String msgId){
        MultipartBody.Part suggestionId = MultipartBody.Part.createFormData("suggestionId", msgId);
        MultipartBody.Part acctId = MultipartBody.Part.createFormData("acctId", AppModule.sdkVersion + "");
        MultipartBody.Part msgTypeId = MultipartBody.Part.createFormData("msgType", "0");
        MultipartBody.Part content = MultipartBody.Part.createFormData("msg", reply);
        return messageApi.send(suggestionId, acctId, msgTypeId, content);
    }
}
