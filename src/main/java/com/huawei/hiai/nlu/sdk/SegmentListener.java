/*
 * Passes each reply through mergeUserWordsIntoSegment on the given service, then forwards it;
 * listener and service must be set before any reply arrives.
 */
package com.huawei.hiai.nlu.sdk;

import com.huawei.hiai.nlu.model.ResponseResult;

/**
 * 分词返回监听器
 *
 */
class SegmentListener implements OnResultListener<ResponseResult> {

    OnResultListener listener;

    NLUAPIService service;

    @Override
    public void onResult(ResponseResult result) {
        listener.onResult(service.mergeUserWordsIntoSegment(result));
    }
}
