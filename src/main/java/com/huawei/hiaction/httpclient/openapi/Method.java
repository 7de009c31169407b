package com.huawei.hiaction.httpclient.openapi;

/**
 * 定义请求http请求的时候使用的method
 *
 */
public enum Method {
    /**
     * http请求中的get请求
     */
    GET,

    /**
     * http请求中的post请求
     */
    POST,

    /**
     * http请求中的put请求
     */
    PUT,

    /**
     * http请求中的delete请求
     */
    DELETE,

    /**
     * http请求中的patch请求
     */
    PATCH,

    /**
     * http请求中的其它请求(即除get、post、put、delete、patch以外的请求)
     */
    OTHERS
}
