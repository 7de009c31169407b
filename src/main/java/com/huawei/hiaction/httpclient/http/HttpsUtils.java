package com.huawei.hiaction.httpclient.http;

import com.huawei.hiime.util.Logger;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpsUtils {
    private static final String TAG = "HttpsUtils";

    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
    }

    /**
     * Returns null when TLSv1.2 is unavailable or init fails; callers must handle that.
     */
    public static SSLParams getSslSocketFactory() {
        try {
            SSLParams sslParams = new SSLParams();
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // Null arguments select the platform's default key managers, trust managers and random
            // source.
            sslContext.init(null, null, null);
            sslParams.sSLSocketFactory = sslContext.getSocketFactory();
            return sslParams;
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, "getSslSocketFactory(), NoSuchAlgorithmException");
            return null;
        } catch (KeyManagementException e2) {
            Logger.error(TAG, "getSslSocketFactory(), KeyManagementException");
            return null;
        }
    }
}
