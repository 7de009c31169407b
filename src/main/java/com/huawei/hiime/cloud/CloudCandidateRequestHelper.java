/*
 * Lazily created singleton that sends a synchronous POST to the cloud candidate word interface and
 * reduces the reply to one word. The server domain comes from the hiime.server system property or
 * a built-in default. The same Request object is reused for every call, with only its body
 * replaced. requestCandidates blocks until syncSend returns, so it is called on a background
 * thread, as the controller's query thread does.
 */
package com.huawei.hiime.cloud;

import android.text.TextUtils;

import com.huawei.hiaction.httpclient.http.IMERequest;
import com.huawei.hiaction.httpclient.openapi.Method;
import com.huawei.hiaction.httpclient.openapi.Request;
import com.huawei.hiaction.httpclient.openapi.Response;
import com.huawei.hiime.model.bean.KeepNotProguard;
import com.huawei.hiime.util.Logger;

/**
 * Requests cloud candidate words.
 * <br>
 * Package: com.huawei.hiime.cloud
 */

public class CloudCandidateRequestHelper {
    private static final String TAG = "CloudCandidateRequestHelper";
    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed helper to
     * other threads.
     */
    private static volatile CloudCandidateRequestHelper instance;
    private Request request;

    private CloudCandidateRequestHelper() {
        request = new IMERequest()
                .setServerDomain(System.getProperty("hiime.server", "https://cloud-input.example"))
                .setServerInterface("/input/cloudinput/v1/getword")
                .setMethod(Method.POST);
    }

    public static CloudCandidateRequestHelper getInstance() {
        if (instance == null) {
            synchronized (CloudCandidateRequestHelper.class) {
                if (instance == null) {
                    instance = new CloudCandidateRequestHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The result starts with status -1000 and a null word, so a null response returns that
     * default. Otherwise the status code is copied, and on success the first entry of the
     * comma-separated words becomes the word, e.g. "a,b" gives "a". On failure only the error code
     * is logged and the word stays null.
     */
    RequestResult requestCandidates(String bodyText) {
        RequestResult result = new RequestResult();
        Response<RequestResultFromServer> response = request
                .setRequestBody(bodyText)
                .syncSend(RequestResultFromServer.class);
        if (response == null) {
            return result;
        }
        result.statusCode = response.getStatusCode();

        if (response.isSuccess()) {
            RequestResultFromServer requestResult = response.getData();

            if (requestResult == null || TextUtils.isEmpty(requestResult.words)) {
                Logger.error(TAG, "requestResult is null or candidate is null");
            } else {
                String[] candidate = requestResult.words.split(",");
                if (candidate.length > 0) {
                    result.word = candidate[0];
                }
            }
        } else {
            Logger.error(TAG, "error happened:" + response.getErrorCode());
        }

        return result;
    }

    @KeepNotProguard
    public static class RequestResultFromServer {
        String words;

        public String getWords() {
            return words;
        }

        public void setWords(String words) {
            this.words = words;
        }
    }

    public static class RequestResult {
        int statusCode = -1000;
        String word;

        public int getStatusCode() {
            return statusCode;
        }

        public String getWord() {
            return word;
        }
    }
}
