/*
 * Process-wide singleton that turns dictionary and chat calls into DictApi requests, each
 * returning LiveData<ApiResponse>. Every method builds a small request body and passes it,
 * together with TokenUtil.getToken(), to the matching DictApi method. The hot dictionary and user
 * dictionary calls also add the current HmsHelper openId. Only the cell dictionary list is cached:
 * getCellDictList hands back its last LiveData for ten seconds, provided that LiveData already
 * holds a response body.
 */
package com.huawei.hiime.mvvm.repository;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.content.Context;

import com.huawei.hiime.cloud.dictSync.HmsHelper;
import com.huawei.hiime.mvvm.AppExecutors;
import com.huawei.hiime.mvvm.AppModule;
import com.huawei.hiime.mvvm.api.ApiResponse;
import com.huawei.hiime.mvvm.api.DictApi;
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
import com.huawei.hiime.mvvm.util.TokenUtil;
import com.huawei.hiime.util.Logger;

public class DictRepository {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile DictRepository instance;

    private Context context;
    private final DictApi dictApi;
    private final AppExecutors executors;

    /**
     * 云拼单据缓存
     */
    private LiveData<ApiResponse<CellDictInfo>> cellDictListCache;
    /**
     * Wall-clock millis of the last real list request; it starts at 0, so the first
     * getCellDictList call always goes to the server.
     */
    private long lastListRequestTime;

    /**
     * Keeps the Application rather than a shorter-lived context, and takes the shared DictApi from
     * AppModule.
     */
    private DictRepository(Application application) {
        this.context = application;
        executors = AppExecutors.getInstance(application);
        dictApi = AppModule.getInstance().getDictApi();
    }

    /**
     * The unsynchronized check skips the lock once the instance exists; the second check inside
     * the lock stops two racing threads from both constructing it. Only the first caller's
     * Application is used.
     */
    public static DictRepository getInstance(Application application) {
        if (instance == null) {
            synchronized (DictRepository.class) {
                if (instance == null) {
                    instance = new DictRepository(application);
                }
            }
        }
        return instance;
    }

    /**
     * Reuses the cache only if the last request was under 10 000 ms ago and the cached LiveData
     * holds a non-null response with a non-null body; otherwise it issues a new getList. Example:
     * a call at t=0 fires a request; a call at t=4 s after the reply arrived gets the cached
     * LiveData; a call at t=4 s before the reply, or at t=12 s, fires again.
     */
    public LiveData<ApiResponse<CellDictInfo>> getCellDictList() {

        // http缓存，避免多次主动访问server
        if(System.currentTimeMillis() - lastListRequestTime < 1000*10
            && cellDictListCache != null && cellDictListCache.getValue() != null && cellDictListCache.getValue().body != null) {

            Logger.debug("DictRepository", "http donot request");
            return cellDictListCache;
        }

        Logger.debug("DictRepository", "http request");
        // The timestamp is set before the call, so the 10 s window counts from when the request is
        // sent, not from when the reply arrives.
        lastListRequestTime = System.currentTimeMillis();

        cellDictListCache = dictApi.getList(TokenUtil.getToken(), new Object());
        return cellDictListCache;
    }

    /**
     * Copies the three arguments into a CellDictDiffRequest and logs the class and version;
     * nothing is cached, so each call is a new getDict request.
     */
    public LiveData<ApiResponse<CellDictDiff>> getCellDictDiff(String clazz, String subclass, String dictVersion) {
        Logger.debug("DictRepository","clazz = " + clazz + "; dictVersion = " + dictVersion);
        CellDictDiffRequest cellDictDiffRequest = new CellDictDiffRequest();
        cellDictDiffRequest.clazz = clazz;
        cellDictDiffRequest.subclass = subclass;
        cellDictDiffRequest.dictVersion = dictVersion;

        return dictApi.getDict(TokenUtil.getToken(), cellDictDiffRequest);
    }

    /**
     * The openId is read from HmsHelper on every call, so an account change between calls is
     * picked up.
     */
    public LiveData<ApiResponse<HotDict>> getHotDict(String dictVersion) {
        String openId = HmsHelper.getInstance().getOpenId();

        HotDictRequest hotDictRequest = new HotDictRequest();
        hotDictRequest.openId = openId;
        hotDictRequest.dictVersion = dictVersion;

        return dictApi.getHotDict(TokenUtil.getToken(), hotDictRequest);
    }

    /**
     * Deletes by openId alone; the request body has no other field.
     */
    public LiveData<ApiResponse<UserDictResponse>> deleteUserDict() {
        UserDictDeleteRequest userDictDeleteRequest = new UserDictDeleteRequest();
        userDictDeleteRequest.openId = HmsHelper.getInstance().getOpenId();

        return dictApi.deleteUserDict(TokenUtil.getToken(), userDictDeleteRequest);
    }

    public LiveData<ApiResponse<UserDictLoadResponse>> loadUserDict() {
        UserDictLoadRequest userDictLoadRequest = new UserDictLoadRequest();
        userDictLoadRequest.openId = HmsHelper.getInstance().getOpenId();

        return dictApi.loadUserDict(TokenUtil.getToken(), userDictLoadRequest);
    }

    /**
     * str is sent unchanged as dictList, alongside the current openId.
     */
    public LiveData<ApiResponse<UserDictResponse>> uploadUserDict(String str) {
        UserDictUploadRequest userDictUploadRequest = new UserDictUploadRequest();
        userDictUploadRequest.openId = HmsHelper.getInstance().getOpenId();
        userDictUploadRequest.dictList = str;

        return dictApi.uploadUserDict(TokenUtil.getToken(), userDictUploadRequest);
    }


    /**
     * Unlike the hot and user dictionary calls, no openId is sent; only the version goes in the
     * body.
     */
    public LiveData<ApiResponse<FunChatResponse>> getFunChatData(String version) {

        FunChatRequest funChatRequest = new FunChatRequest();
        funChatRequest.version = version;

        return dictApi.getFunChatData(TokenUtil.getToken(), funChatRequest);
    }

}
