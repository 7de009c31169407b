package com.huawei.hiaction.httpclient.http;

import java.io.IOException;
import java.util.Map;

/**
 * IHttpStack 接口
 * 请求处理接口
 */
public interface IHttpStack {

    /**
     * 执行请求
     * @param request http请求包装对象, 其中包含请求地址, 请求对象等
     * @param headers 请求的http头信息
     * @param <T> 请求的返回对象
     * @return 请求的返回结果
     * @throws IOException IOException
     * @throws HttpException 网络请求异常
     */
    <T> HttpResponse<T> performRequest(HttpRequest<T> request, Map<String, String> headers)
        throws IOException, HttpException;

    /**
     * 执行请求接口
     *
     * @param request http请求包装对象，其中包含请求地址，请求对象等
     * @param headers 请求的http头信息
     * @param retryOnConnectionFailure 连接失败时是否重试
     * @param useBackupDns 是否通过备用DNS解析域名
     * @param <T> 请求的返回对象
     * @return 请求的返回结果
     * @throws IOException 流读写异常
     * @throws HttpException 网络请求异常
     */
    <T> HttpResponse<T> performRequest(HttpRequest<T> request, Map<String, String> headers,
                                       boolean retryOnConnectionFailure, boolean useBackupDns)
            throws IOException, HttpException;
}
