package com.huawei.hiime.model.out.nlu;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.huawei.hiai.nlu.model.ResponseResult;
import com.huawei.hiai.nlu.sdk.NLUAPIService;
import com.huawei.hiai.nlu.sdk.NLUConstants;
import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * NLU服务封装：把请求转为json同步调用NLU服务，并解析返回结果
 */
public class NluWrapper {
    private static final String TAG = "NluWrapper";

    private static final Gson GSON = new Gson();

    /**
     * volatile so the double-checked lock in getService sees the finished init from other threads.
     */
    private static volatile boolean initialized = false;

    private NluWrapper() {
    }

    /**
     * 首次使用时绑定NLU服务，绑定完成前的请求返回空结果
     */
    private static NLUAPIService getService() {
        if (!initialized) {
            synchronized (NluWrapper.class) {
                if (!initialized) {
                    // Binds with the application context once per process. The flag is set right
                    // after the call, so init is never retried.
                    NLUAPIService.getInstance().init(ChocolateApp.getInstance(), null, true);
                    initialized = true;
                }
            }
        }
        return NLUAPIService.getInstance();
    }

    /**
     * 对话理解，返回实体和意图
     *
     * @param request 请求
     * @return 结果，服务不可用时为null
     */
    public static NluResponse query(NluRequest request) {
        // A null result from the service makes this return null. Any other result gives a non-null
        // response.
        ResponseResult result = getService().getChatNlpResult(GSON.toJson(request), NLUConstants.INVOKE_TYPE_LOCAL);
        return parseResponse(result);
    }

    /**
     * 实体识别
     *
     * @param request 请求
     * @return 结果，服务不可用时为null
     */
    public static NluResponse requestEntity(NluGetEntityRequest request) {
        ResponseResult result = getService().getEntity(GSON.toJson(request), NLUConstants.INVOKE_TYPE_LOCAL);
        return parseResponse(result);
    }

    /**
     * 分词
     *
     * @param request 请求
     * @return 分出的词语，失败时为空列表
     */
    public static List<String> segment(WordSegmentRequest request) {
        List<String> words = new ArrayList<>();
        ResponseResult result = getService().getWordSegment(GSON.toJson(request), NLUConstants.INVOKE_TYPE_LOCAL);
        // A non-zero code or a missing body counts as failure. The result is then an empty list,
        // never null.
        if (result == null || result.getCode() != 0 || result.getRawJson() == null) {
            Logger.info(TAG, "segment failed : " + (result == null ? "null" : result.getCode()));
            return words;
        }
        try {
            JsonObject json = GSON.fromJson(result.getRawJson(), JsonObject.class);
            JsonArray array = json.getAsJsonArray("words");
            if (array != null) {
                for (JsonElement element : array) {
                    words.add(element.getAsString());
                }
            }
        } catch (JsonParseException | ClassCastException | IllegalStateException e) {
            Logger.error(TAG, "segment parse error : " + e);
        }
        return words;
    }

    /**
     * A parsed body supplies its own code and message. result's code and message are used only in
     * the two fallbacks below.
     */
    private static NluResponse parseResponse(ResponseResult result) {
        if (result == null) {
            return null;
        }
        if (result.getRawJson() == null) {
            return new NluResponse(result.getCode(), result.getMessage());
        }
        try {
            return GSON.fromJson(result.getRawJson(), NluResponse.class);
        } catch (JsonParseException e) {
            Logger.error(TAG, "parse nlu response error : " + e);
            return new NluResponse(result.getCode(), result.getMessage());
        }
    }
}
