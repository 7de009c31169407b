package com.huawei.dnsbackup.utils.http;

import com.huawei.dnsbackup.utils.LogUtil;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * HTTPS 设置：每次请求前为 HttpsURLConnection 装上新的 TLS 套接字工厂，信任系统当前的证书库
 *
 */
public final class HttpsSetting {
    private HttpsSetting() {
    }

    public static void init() {
        try {
            // Null managers take the platform's defaults, read afresh for each new context.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            // Process-wide: every HttpsURLConnection opened afterwards uses this factory, not only
            // those of this module.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // On failure the previous default factory stays in place.
            LogUtil.e("HttpsSetting", "init ssl context error");
        }
    }
}
