package com.huawei.hiaction.httpclient.openapi;

/**
 * 定义请求体的ContentType
 *
 */
public enum ContentType {
    /**
     * application/json
     */
    JSON,

    /**
     * application/xml
     */
    XML
}
