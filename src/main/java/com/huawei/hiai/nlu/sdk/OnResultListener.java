package com.huawei.hiai.nlu.sdk;

/**
 * 结果监听器
 *
 * @param <T> 结果类型
 */
public interface OnResultListener<T> {
    void onResult(T result);
}
