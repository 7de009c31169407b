/*
 * Builds a TLSv1.2 SSLContext backed by the platform's default trust store, then returns its
 * socket factory together with the trust manager it was built from. The method returns null on any
 * checked setup failure, so callers must handle null.
 */
package com.huawei.hiaction.httpclient.http;

import com.huawei.hiime.util.Logger;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsUtils {
    private static final String TAG = "HttpsUtils";

    /**
     * Pairs a socket factory with the trust manager it was built from; the fields are public and
     * unset until filled.
     */
    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    public static SSLParams getSslSocketFactory() {
        try {
            SSLParams sslParams = new SSLParams();
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // Null arguments select the platform's default key managers and random source; the
            // platform's default trust manager is kept for OkHttp too.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // Only the first trust manager is used, cast to X509TrustManager; a ClassCastException
            // here would escape, since only the checked exceptions are caught.
            sslParams.trustManager = (X509TrustManager) factory.getTrustManagers()[0];
            sslContext.init(null, new TrustManager[] {sslParams.trustManager}, null);
            sslParams.sSLSocketFactory = sslContext.getSocketFactory();
            return sslParams;
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, "getSslSocketFactory(), NoSuchAlgorithmException");
            return null;
        } catch (KeyManagementException | KeyStoreException e2) {
            Logger.error(TAG, "getSslSocketFactory(), KeyManagementException");
            return null;
        }
    }
}
