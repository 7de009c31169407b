/*
 * Adapts the program's HttpRequest wrapper to OkHttp and runs it synchronously. performRequest
 * builds an OkHttp Request from the wrapper and headers (createOkHttpRequest, with
 * createRequestBody for body methods). It then derives a per-call client from the shared base
 * client with fixed timeouts, optional retry disabling and optional backup-DNS resolution
 * (createOkHttpClient, getBackupDns). It executes the call and turns the OkHttp Response into an
 * HttpResponse, either through the request's own handleResponse or as an error response. Several
 * failure paths return null rather than throwing: a null request, a null response, or backup DNS
 * that yields no addresses.
 */
package com.huawei.hiaction.httpclient.http;

import android.text.TextUtils;

import com.huawei.dnsbackup.model.Address;
import com.huawei.dnsbackup.model.DNSQueryResult;
import com.huawei.dnsbackup.model.DNSRequest;
import com.huawei.dnsbackup.openapi.DNSOpenPort;
import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;

public class OkHttp3Stack implements IHttpStack {
    private static final String TAG = "OkHttp3Stack";

    /**
     * Base client, built once in the constructor. Each call derives its own client from it through
     * newBuilder, so per-call timeouts and DNS settings never change this instance.
     */
    private final OkHttpClient mClient;
    /**
     * SSL parameters from HttpsUtils; when null, the base client keeps OkHttp's default TLS setup.
     */
    private HttpsUtils.SSLParams mParams = null;

    public OkHttp3Stack() {
        mParams = HttpsUtils.getSslSocketFactory();
        // HTTP/2 is offered first with HTTP/1.1 as the fallback; OkHttp requires HTTP/1.1 to be in
        // this list.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .protocols(Collections.unmodifiableList(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1)));
        if (mParams != null) {
            Logger.info(TAG, "okClient add cert");
            mClient = builder.sslSocketFactory(mParams.sSLSocketFactory, mParams.trustManager).build();
        } else {
            Logger.info(TAG, "okClient not add cert");
            mClient = builder.build();
        }

    }

    @Override
    public <T> HttpResponse<T> performRequest(HttpRequest<T> req, Map<String, String> headers)
            throws IOException, HttpException {
        // Default overload: retry on connection failure stays enabled and backup DNS is off.
        return performRequest(req, headers, true, false);
    }

    @Override
    public <T> HttpResponse<T> performRequest(HttpRequest<T> req, Map<String, String> headers,
                                              boolean retryOnConnectionFailure, boolean useBackupDns)
            throws IOException, HttpException {
        if (req == null) {
            Logger.error(TAG, "performRequest request is null");
            return null;
        }

        Logger.appendLog(TAG, "performRequest req: " + req.info() + ", headers: " + headers);

        // The OkHttp request is built before the client because createOkHttpClient reads its URL
        // host for backup DNS; an unsupported HTTP method throws IllegalArgumentException here.
        Request okRequest = createOkHttpRequest(req, headers);
        OkHttpClient okClient = createOkHttpClient(mClient, req, okRequest, retryOnConnectionFailure, useBackupDns);
        // Null here means backup DNS was requested but produced no usable addresses, so the caller
        // gets null instead of an exception.
        if (okClient == null) {
            return null;
        }

        Logger.info(TAG, String.format(Locale.CHINA, "performRequest - id: %s begin %s request @%d",
                req.getId(), req.getHttpMethod().name(), System.currentTimeMillis()));

        Response okResponse = execute(okRequest, okClient);
        if (okResponse == null) {
            Logger.error(TAG, "execute response is null !");
            return null;
        }
        Logger.info(TAG, String.format(Locale.CHINA, "performRequest - id: %s end %s request @%d end with "
                        + "protocol : %s", req.getId(), req.getHttpMethod().name(), System.currentTimeMillis(),
                okResponse.protocol() == null ? "" : okResponse.protocol().toString()));
        int code = okResponse.code();
        // Headers.names() yields each distinct name once and values(name) gathers every value for
        // it, so a repeated header becomes one list in the map.
        Headers headHeaders = okResponse.headers();
        Map<String, List<String>> headerMap = null;
        if (headHeaders != null) {
            headerMap = new HashMap<>();
            for (String name : headHeaders.names()) {
                headerMap.put(name, headHeaders.values(name));
            }
        }

        logRspHeader(headerMap);

        ResponseBody body = okResponse.body();
        HttpResponse<T> response;
        // isSuccessful covers codes 200 to 299: a 204 is passed to handleResponse, while a 404
        // takes the error branch.
        if (okResponse.isSuccessful()) {
            T responseContent;
            Logger.appendLog(TAG, String.format("performRequest - id: %s begin handleResponse", req.getId()));

            try {
                responseContent = req.handleResponse(body);
            } catch (IOException e) {
                // The response is closed before rethrowing so a failed handleResponse does not
                // leave the connection held.
                okResponse.close();
                throw e;
            }
            Logger.appendLog(TAG, String.format("performRequest - id: %s end handleResponse", req.getId()));
            response =
                    new HttpResponse<>(req, responseContent, body == null ? 0L : body.contentLength(), code, true);
            response.setHeaders(headerMap);
            Logger.appendLog(TAG, String.format("id: %s, code: %s, succ: true", req.getId(), code));
        } else {
            // body.string() reads the whole error body into memory for HttpRequestError; an absent
            // body gives an empty message.
            response = HttpResponse
                    .constructErrorResponse(req, code,
                            new HttpRequestError(okResponse.code(), body == null ? "" : body.string()));
            Logger.warn(TAG, String.format("id: %s, code: %s, isSuccessful: false", req.getId(), code));
            Logger.appendLog(TAG, String.format("error:%s", response.getError()));
        }
        response.setHeaders(headerMap);
        // The response is closed here only when the request's flag is set; otherwise the body
        // stays open and whoever holds the result must close it.
        if (req.isCloseResponse()) {
            okResponse.close();
        }
        return response;
    }

    /**
     * Blocks the calling thread until the response arrives or the call fails; network errors and
     * timeouts surface as IOException.
     */
    public Response execute(Request okRequest, OkHttpClient client)
            throws IOException {
        if (okRequest == null) {
            return null;
        }
        // 获取响应数据
        return client.newCall(okRequest).execute();
    }

    /**
     * The content type and bytes are read once, when this method runs, and the anonymous body then
     * serves them on each write.
     */
    static RequestBody createRequestBody(final HttpRequest<?> req) throws IOException {
        if (req == null) {
            Logger.error(TAG, "createRequestBody request is null");
            return null;
        }
        Logger.appendLog(TAG, "createRequestBody - id: " + req.getId());
        final String contentType = req.getContentType();
        final byte[] data = req.getRequestBody();

        return new RequestBody() {

            @Override
            public long contentLength() throws IOException {
                // A null payload reports length 0, so the request goes out with an empty body
                // instead of failing.
                return data == null ? 0 : data.length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                if (data == null) {
                    sink.write(new byte[0]);
                    return;
                }
                // The stream is closed in finally even when the write fails; a failure while
                // closing is only logged, so it does not hide an exception from the write itself.
                BufferedOutputStream bos = new BufferedOutputStream(sink.outputStream());
                try {
                    bos.write(data);
                    bos.flush();
                } finally {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        Logger.error(TAG, "[writeTo] IOException");
                    }
                }
            }

            @Override
            public MediaType contentType() {
                // With no payload the declared type falls back to "content/unknown" rather than
                // the request's content type.
                if (data == null) {
                    return MediaType.parse("content/unknown");
                }
                return MediaType.parse(contentType);
            }
        };
    }

    static Request createOkHttpRequest(HttpRequest<?> req, Map<String, String> headers) throws IOException {
        if (req == null) {
            Logger.error(TAG, "createOkHttpRequest request is null");
            return null;
        }
        Logger.appendLog(TAG, "createHttpRequest - id: " + req.getId());

        Request.Builder builder = new Request.Builder();

        builder.url(req.getUrl());

        // GET and DELETE are sent without a body, POST, PUT and PATCH get a body built from the
        // request, and any other method is rejected.
        switch (req.getHttpMethod()) {
            case GET:
                builder.get();
                break;
            case DELETE:
                builder.delete();
                break;
            case POST:
                builder.post(createRequestBody(req));
                break;
            case PUT:
                builder.put(createRequestBody(req));
                break;
            case PATCH:
                builder.patch(createRequestBody(req));
                break;
            default:
                throw new IllegalArgumentException("unknown httpmethod -" + req.getHttpMethod());
        }

        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header() replaces an earlier value with the same name, so each map entry ends up as
            // exactly one header line.
            builder.header(header.getKey(), header.getValue());
        }
        Request request = builder.build();
        return request;
    }

    static OkHttpClient createOkHttpClient(OkHttpClient newokHttpClient, HttpRequest<?> req, Request okRequest,
                                           boolean retryOnConnectionFailure, boolean useBackupDns)
            throws HttpException {
        // Any null argument gives null, which performRequest treats as "no client".
        if (req == null || newokHttpClient == null || okRequest == null) {
            Logger.error(TAG, "createOkHttpClient args is null");
            return null;
        }
        Logger.appendLog(TAG, String.format("createOkHttpClient - id: %s, ignoreCert: false, isHttps: %b", req.getId(),
                okRequest.isHttps()));
        // 10000 ms means 10 seconds, applied separately to connecting, to each read and to each
        // write, not to the whole call.
        OkHttpClient.Builder builder = newokHttpClient.newBuilder();

        // 设置连接超时时间
        builder.connectTimeout(10000L, TimeUnit.MILLISECONDS);
        // 设置读取数据超时时间
        builder.readTimeout(10000L, TimeUnit.MILLISECONDS);
        // 设置写入数据超时时间
        builder.writeTimeout(10000L, TimeUnit.MILLISECONDS);

        // 设置连接失败重试，默认开启
        if (!retryOnConnectionFailure) {
            // OkHttp retries on connection failure by default, so the builder is touched only when
            // retries must be turned off.
            builder.retryOnConnectionFailure(false);
            Logger.appendLog(TAG, "create createOkHttpClient builder.setRetryOnConnectionFailure(false);");
        }

        if (useBackupDns) {
            Logger.info(TAG, String.format("createOkHttpClient - id: %s, use backup dns.", req.getId()));
            List<Address> addresses = getBackupDns(okRequest);
            if (EmptyUtil.isEmpty(addresses)) {
                Logger.info(TAG, String.format("createOkHttpClient - id: %s, get backup dns failed.", req.getId()));
                return null;
            }
            // The resolver ignores the host name it is given and returns the backup addresses for
            // every lookup made by this client. For a numeric IP string, getAllByName returns that
            // address without a lookup, so two A records give two InetAddress entries.
            builder.dns(new Dns() {
                @Override
                public List<InetAddress> lookup(String s) throws UnknownHostException {
                    List<InetAddress> inetAddresses = new ArrayList<>();
                    for (Address address : addresses) {
                        inetAddresses.addAll(Arrays.asList(InetAddress.getAllByName(address.getAddress())));
                    }
                    return inetAddresses;
                }
            });
        }
        return builder.build();
    }

    /**
     * Writes one "name=value" line per value, separated by CRLF: a header with two values gives
     * two lines, and entries with a null value list are skipped.
     */
    private void logRspHeader(Map<String, List<String>> headerFields) {
        if (headerFields == null) {
            Logger.error(TAG, "rsp Header is null");
            return;
        }
        StringBuilder header = new StringBuilder();
        Set<Map.Entry<String, List<String>>> entrys = headerFields.entrySet();
        Iterator<Map.Entry<String, List<String>>> iterator = entrys.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<String>> pair = iterator.next();
            String key = pair.getKey();
            List<String> value = pair.getValue();
            if (value == null) {
                continue;
            }
            for (String iter2 : value) {
                header.append(key);
                header.append('=');
                header.append(iter2);
                header.append("\r\n");
            }
        }
        Logger.appendLog(TAG, String.format("[rsp Header] = %s", header.toString()));
    }

    /**
     * Asks the backup DNS service for the request's host, waiting up to 3000 ms. Null is returned
     * for a missing URL, a null result, a nonzero status or an empty address list.
     */
    private static List<Address> getBackupDns(Request okRequest) {
        if (okRequest == null) {
            return null;
        }
        HttpUrl url = okRequest.url();
        if (url == null) {
            return null;
        }

        DNSRequest request = new DNSRequest();
        request.setDomain(url.host());
        request.setTimeout(3000L);
        DNSQueryResult dnsQueryResult = DNSOpenPort.queryDNS(ChocolateApp.getInstance(), request);
        if (dnsQueryResult == null) {
            Logger.info(TAG, "getBackupDns dnsQueryResult is null.");
            return null;
        }
        Logger.appendLog(TAG, "getBackupDns dnsQueryResult = " + dnsQueryResult);
        // Only a status of 0 counts as success; any other value discards the result.
        if (0L != dnsQueryResult.getRet()) {
            Logger.info(TAG, "getBackupDns dnsQueryResult ret : " + dnsQueryResult.getRet());
            return null;
        }
        List<Address> addresses = dnsQueryResult.getAddressList();
        if (EmptyUtil.isEmpty(addresses)) {
            return null;
        }
        List<Address> listTmp = new ArrayList<Address>();
        for (Address address : addresses) {
            // Only "A" records are kept, so other record types are dropped; if none remain, the
            // returned list is empty.
            if (address == null ||  !TextUtils.equals(address.getType(), "A")) {
                continue;
            }
            listTmp.add(address);
        }
        return listTmp;
    }
}
