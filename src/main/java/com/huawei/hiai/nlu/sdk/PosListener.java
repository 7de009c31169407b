/*
 * Passes each reply through NLUAPIService.mergeUserWordsIntoPos before handing it to the wrapped
 * listener; both fields must be set first.
 */
package com.huawei.hiai.nlu.sdk;

import com.huawei.hiai.nlu.model.ResponseResult;

class PosListener implements OnResultListener<ResponseResult> {

    OnResultListener listener;

    NLUAPIService service;
    @Override
    public void onResult(ResponseResult result) {
        listener.onResult(service.mergeUserWordsIntoPos(result));
    }

}
