package com.huawei.hiaction.httpclient.openapi;

/**
 * 异步请求的结果回调
 *
 * @param <T> 响应数据的类型
 */
public interface ICallback<T> {
    /**
     * 请求成功
     *
     * @param statusCode http状态码
     * @param data 反序列化后的响应数据
     */
    void onSuccess(int statusCode, T data);

    /**
     * 请求失败
     *
     * @param statusCode http状态码或内部错误码
     * @param errorMessage 错误信息
     */
    void onFail(int statusCode, String errorMessage);
}
