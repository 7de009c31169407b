/*
 * Posts a RequestHost as a JSON body over HTTPS and returns the response text, or an empty string
 * on any caught error or a non-200 status. The URL comes from the dnsbackup.url system property,
 * or from the passed address when that is unset. The request connects either by host name or by a
 * server IP stored in SharePreferenceStorage, with a fixed fallback. A successful host-name
 * request resolves the host and stores its address for later IP-mode requests. The method is
 * synchronized on the class, so only one request runs at a time.
 */
package com.huawei.dnsbackup.utils.http;

import android.text.TextUtils;

import com.huawei.dnsbackup.model.RequestHost;
import com.huawei.dnsbackup.storage.sp.SharePreferenceStorage;
import com.huawei.dnsbackup.utils.CommonUtils;
import com.huawei.dnsbackup.utils.IoUtils;
import com.huawei.dnsbackup.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * DNS request manager
 *
 */
public class HttpsRequest {

    /**
     * request server dns
     *
     * @param requestHost
     *            request host
     * @param HttpUrl
     *            server address
     * @param isHttpDomian
     *            server address type
     * @return json response
     */
    public static synchronized String requestServer(
            RequestHost requestHost,final String HttpUrl,final Boolean isHttpDomian) {
        LogUtil.i("HttpRequest", "start  http");
        if (requestHost == null) {
            return "";
        }
        String httpResponse = "";
        String postpara;
        // When toJsonString returns an empty string, the request still goes out with an empty
        // body.
        postpara = CommonUtils.toJsonString(requestHost);

        // When the record came from buildRequestHost, the time lies between 10 and 10000, so it
        // fits an int and serves as the timeout in milliseconds.
        int timeOut = Integer.parseInt(String.valueOf(requestHost.getTime()));
        DataOutputStream dos = null;
        InputStream is = null;
        ByteArrayOutputStream byteOut = null;
        try {
            URL url = new URL(System.getProperty("dnsbackup.url", HttpUrl));

            HttpsSetting.init();

            HttpsURLConnection conn = null;

            if (isHttpDomian) {
                LogUtil.e("HttpRequest", "user domainname to request");
                conn = (HttpsURLConnection) url.openConnection();

            } else {
                LogUtil.e("HttpRequest", "user serverip to request");
                String ip = SharePreferenceStorage.getInstance().getServerIp();
                if (TextUtils.isEmpty(ip)) {
                    // An empty stored IP falls back to the dnsbackup.ip system property, and then
                    // to a fixed address.
                    ip = System.getProperty("dnsbackup.ip", "203.0.113.10");
                }
                String hostName = url.getHost();
                // connect to the IP but verify the certificate against the original host name
                String serverUrl = replaceFirstMatch(url.toString(),hostName, ip);
                URL turl = new URL(serverUrl);
                conn = (HttpsURLConnection) turl.openConnection();
                // The verifier ignores the hostname it is given, which is the IP, and checks the
                // certificate against the original host name with the platform default verifier.
                conn.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify(hostName, session);
                    }
                });

            }

            if (conn != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Connection", "keep-alive");
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Content-Type", "text/plain;charset=utf-8");
                conn.setConnectTimeout(timeOut);
                conn.setReadTimeout(timeOut);
                // Method, timeouts and headers must be set before connect, because request
                // properties cannot be changed once the connection is open.
                conn.connect();
            }

            byte[] data = postpara.getBytes("UTF-8");

            if (conn != null) {
                dos = new DataOutputStream(conn.getOutputStream());
            }

            if (dos != null) {

                try {
                    dos.write(data);
                    dos.flush();

                } catch (IOException e) {
                    LogUtil.e("HttpRequest", "requestServer   dos   Exception");
                }

            }

            // getResponseCode waits for the server's reply, and any status other than 200 leaves
            // httpResponse empty.
            if (conn != null && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                if (isHttpDomian) {

                    // Only after a successful host-name request is the host resolved and cached,
                    // so later IP-mode calls can reuse that address.
                    String valueIp = CommonUtils.getIpAddress(url.getHost());
                    if (!TextUtils.isEmpty(valueIp)) {
                        SharePreferenceStorage sps = SharePreferenceStorage.getInstance();
                        sps.setServerIp(valueIp);
                    }
                }

                is = conn.getInputStream();

                if (is != null) {
                    byteOut = new ByteArrayOutputStream();
                    // Reads 4096-byte chunks until end of stream, then decodes the whole body as
                    // UTF-8 at once, so multi-byte characters split across chunks stay intact.
                    byte[] buffer = new byte[4096];
                    int len = is.read(buffer);
                    while (len != -1) {
                        byteOut.write(buffer, 0, len);
                        len = is.read(buffer);
                    }
                    httpResponse = byteOut.toString("UTF-8");
                }
            }

        } catch (UnsupportedEncodingException e) {
            LogUtil.e("HttpRequest", "UnsupportedEncodingException");
        } catch (MalformedURLException e) {
            LogUtil.e("HttpRequest", "MalformedURLException");
        } catch (ProtocolException e) {
            LogUtil.e("HttpRequest", "ProtocolException");
        } catch (IOException e) {
            // IOException covers connect, write and read failures as well as timeouts, and the
            // method then returns httpResponse, which stays empty unless decoding had already
            // finished.
            LogUtil.e("HttpRequest", "http error:");
        } finally {
            // Closing in finally releases whichever streams were opened on every path, including
            // the exception paths.
            IoUtils.closeDataOutputStream(dos, "HttpRequest");
            IoUtils.closeOutputStream(byteOut, "HttpRequest");
            IoUtils.closeInputStream(is, "HttpRequest");
        }

        return httpResponse;
    }

    public static String replaceFirstMatch(String originUrl, String domainName, String replaceIp) {
        // LITERAL makes dots in the host name match only dots; the replacement string still treats
        // $ and backslash specially, which plain IP text does not use.
        Pattern p = Pattern.compile(domainName, Pattern.LITERAL);
        Matcher m = p.matcher(originUrl);
        return m.replaceFirst(replaceIp);
    }
}
