/*
 * Static entry point for the HTTP client: init hands the application context to Http.initialize,
 * and requests later read it back through Http.getApplicationContext for the device token and app
 * version. destroy and setIgnoreCertVerify do nothing beyond logging.
 */
package com.huawei.hiaction.httpclient.openapi;

import android.content.Context;

import com.huawei.hiaction.httpclient.http.Http;
import com.huawei.hiime.util.Logger;

/**
 * 请求http请求时的初始化及资源释放操作
 *
 */
public final class HttpClient {
    private static final String TAG = "HttpClient";

    private HttpClient() {

    }

    /**
     * 初始化httpclient，调用HttpClient的其它能力前必须先执行。
     *
     * @param applicationContext applicationContext
     */
    public static void init(Context applicationContext) {
        Http.initialize(applicationContext);
    }

    /**
     * 销毁httpclient，当前不做任何处理。
     *
     */
    public static void destroy() {
    }

    /**
     * 忽略https证书校验开关，已不再支持，调用只会打印告警。
     *
     * @param isIgnore 忽略证书校验开关
     * @deprecated setIgnoreCertVerify is no longer supported
     */
    @Deprecated
    public static void setIgnoreCertVerify(boolean isIgnore) {
        Logger.warn(TAG, "setIgnoreCertVerify is no longer supported");
    }
}
