/*
 * Collects the parts of one HTTP call through chained setters and turns them into an HttpRequest
 * on each send. syncSend and asyncSend both go through createHttpRequest. It builds the URL with
 * getUrl, installs a handler that streams or deserializes the body, then fills headers through
 * setHeader and the body through setReqData. The result comes back as a Response or through the
 * caller's ICallback. setHeader writes its entries into the same map the caller fills, so they
 * stay in the Request and are overwritten on each later send.
 */
package com.huawei.hiaction.httpclient.openapi;

import android.text.TextUtils;

import com.huawei.hiaction.httpclient.http.Http;
import com.huawei.hiaction.httpclient.http.HttpRequest;
import com.huawei.hiaction.httpclient.http.HttpResponse;
import com.huawei.hiaction.httpclient.http.JsonSerializer;
import com.huawei.hiime.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * 构造http请求的类，提供设置及请求执行等能力。
 */
public class Request {
    /**
     * 异步请求无法提交时回调的内部错误码
     */
    public static final int HIACTION_INNER_ERROR = 524;
    private static final String TAG = "Request";

    /**
     * A non-empty url takes precedence over serverDomain plus serverInterface when getUrl builds
     * the address.
     */
    private String url;

    private String serverDomain;

    private String serverInterface;

    /**
     * Values are stored already URL-encoded; a HashMap keeps no order, so the order of parameters
     * in the query string is not fixed.
     */
    private Map<String, String> mQueryParam = new HashMap<String, String>();

    private Method mMethod = Method.GET;

    private Map<String, String> mHeaders = new HashMap<String, String>();

    private boolean isNeedDeviceToken = true;

    /**
     * When null, setReqData takes the content type from the serializer.
     */
    private ContentType mContentType = null;

    private Object mRequestBody;

    private boolean mNeedVerifyPushId = false;

    /**
     * Used both to serialize mRequestBody and to deserialize every response that is not requested
     * as an InputStream.
     */
    private ISerializer serializer = new JsonSerializer();

    /**
     * Passed to executeAndWait or executeAsync on each send.
     */
    private boolean mRetry = true;

    /**
     * 设置服务器域名，不能以'/'结尾，可选，和url二选一
     *
     * @param serverDomain 服务器域名
     * @return 该对象自身，供链式调用
     */
    public Request setServerDomain(String serverDomain) {
        this.serverDomain = serverDomain;
        return this;
    }

    /**
     * 设置服务器接口地址，必须以'/'开头，可选，和url二选一
     *
     * @param serverInterface serverInterface
     * @return 该对象自身，供链式调用
     */
    public Request setServerInterface(String serverInterface) {
        this.serverInterface = serverInterface;
        return this;
    }

    /**
     * 设置请求的完整url，可选，和serverDomain二选一
     *
     * @param url 完整url
     * @return 该对象自身，供链式调用
     */
    public Request setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * 增加query参数
     *
     * @param key   key
     * @param value value
     * @return 该对象自身，供链式调用
     */
    public Request addQueryParam(String key, String value) {
        // Blank keys or values (after trimming) are logged and skipped, and an existing key is
        // overwritten. Only the value is encoded, e.g. "a b&c" becomes "a+b%26c", while the key
        // goes into the URL as given.
        if (key != null && key.trim().length() > 0 &&
                value != null && value.trim().length() > 0) {
            try {
                mQueryParam.put(key, URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException uee) {
                Logger.error(TAG, "[addQueryParam] UnsupportedEncodingException");
            }
        } else {
            Logger.warn(TAG, String.format("[addQueryParam] input parameter error, key : [%s], value : [%s]",
                    key, value));
        }
        return this;
    }

    /**
     * 设置请求方式，默认为Method.GET
     *
     * @param method method
     * @return 该对象自身，供链式调用
     */
    public Request setMethod(Method method) {
        this.mMethod = method;
        return this;
    }

    /**
     * 增加请求头
     *
     * @param key   key
     * @param value value
     * @return 该对象自身，供链式调用
     */
    public Request addHeader(String key, String value) {
        // A later call with the same key replaces the value; entries named Device-Token,
        // ClientPublicKey, EncryptedPushId or Ext-Info can be replaced again by setHeader at send
        // time.
        if (key != null && key.trim().length() > 0 &&
                value != null && value.trim().length() > 0) {
            mHeaders.put(key, value);
        } else {
            Logger.warn(TAG, String.format("[addHeader] input parameter error, key : [%s], value : [%s]",
                    key, value));
        }
        return this;
    }

    /**
     * 是否需要动态生成DeviceToken并存入Header中；参数被忽略，始终为true
     *
     * @param needDeviceToken needDeviceToken
     * @return 该对象自身，供链式调用
     */
    public Request setNeedDeviceToken(boolean needDeviceToken) {
        isNeedDeviceToken = true;
        return this;
    }

    /**
     * 设置ContentType，可选。未设置时使用序列化器提供的ContentType。
     *
     * @param type 类型ContentType.XML,ContentType.JSON
     * @return 该对象自身，供链式调用
     */
    public Request setContentType(ContentType type) {
        mContentType = type;
        return this;
    }

    /**
     * 设置请求的请求体。
     *
     * @param requestBody requestBody
     * @return 该对象自身，供链式调用
     */
    public Request setRequestBody(Object requestBody) {
        this.mRequestBody = requestBody;
        return this;
    }

    /**
     * 设置请求超时时间, 单位毫秒。
     *
     * @param timeout 超时时间
     * @return this
     * @deprecated 已经不支持此接口，超时固定为10000ms。
     */
    @Deprecated
    public Request setTimeout(long timeout) {
        // Only logs; the request keeps no timeout value.
        Logger.warn(TAG,
                String.format(
                        Locale.CHINA,
                        "setTimeout is no longer supported, timeout fixed as"
                                + " DEFAULT_CONNECT_TIMEOUT = %dms, DEFAULT_READ_TIMEOUT = %dms,"
                                + " DEFAULT_WRITE_TIMEOUT = %dms.",
                        10000L,
                        10000L,
                        10000L));
        return this;
    }

    /**
     * 设置在出错的时候是否需要重试，默认为true
     *
     * @param mRetry mRetry
     * @return 该对象自身，供链式调用
     */
    public Request setRetry(boolean mRetry) {
        this.mRetry = mRetry;
        return this;
    }

    /**
     * 是否需要在请求头中携带公钥和加密PushId，默认为false
     *
     * @param mNeedVerifyPushId mNeedVerifyPushId
     * @return 该对象自身，供链式调用
     */
    public Request setNeedVerifyPushId(boolean mNeedVerifyPushId) {
        this.mNeedVerifyPushId = mNeedVerifyPushId;
        return this;
    }

    /**
     * setSerializer-用于设置自定义序列化器
     *
     * @param bodySerializer 请求参数的序列化器，如果这个参数不设置，会默认使用JsonSerializer
     * @return 该对象自身，供链式调用
     */
    public Request setSerializer(ISerializer bodySerializer) {
        // Passing null restores the default JsonSerializer instead of leaving the field null,
        // which setReqData and the response handler depend on.
        if (bodySerializer != null) {
            serializer = bodySerializer;
        } else {
            serializer = new JsonSerializer();
        }

        return this;
    }

    public <T> Response<T> syncSend(Class<T> responseClass) {
        // Returns null for a null class or when executeAndWait gives no response; a missing URL or
        // method instead throws IllegalArgumentException out of createHttpRequest.
        if (responseClass == null) {
            Logger.error(TAG, "syncSend responseClass is null");
            return null;
        }

        HttpRequest httpRequest = this.createHttpRequest(responseClass);
        HttpResponse httpResponse = httpRequest.executeAndWait(mRetry);

        if (httpResponse == null) {
            Logger.error(TAG, "syncSend httpResponse is null");
            return null;
        }

        // Success keeps headers, the deserialized body and its length; failure keeps only the
        // status code and error message, from which Response derives its error code.
        Response<T> response = httpResponse.isSuccessful()
                ? Response.createSucceededResponse(this, httpResponse.getStatusCode(), httpResponse.getHeaders(),
                httpResponse.getRawResponse(), httpResponse.getContentLength())
                : Response.createFailedResponse(this, httpResponse.getStatusCode(),
                httpResponse.getError().getErrorMessage());

        return response;
    }

    public <T> void asyncSend(final Class<T> responseClass, final ICallback<T> callback) {
        if (null == responseClass) {
            Logger.error(TAG, "syncSend responseClass is null");
            return;
        }

        HttpRequest httpRequest = this.createHttpRequest(responseClass);

        // The callback runs only when both it and the completed response are non-null, and
        // failures report the error's status code rather than the response's.
        httpRequest.setCallback(new HttpResponse.Callback<T>() {
            @Override
            public void onComplete(HttpResponse<T> httpResponse) {
                if ((callback != null) && (httpResponse != null)) {
                    if (httpResponse.isSuccessful()) {
                        callback.onSuccess(httpResponse.getStatusCode(), httpResponse.getRawResponse());
                    } else {
                        callback.onFail(httpResponse.getError().getStatusCode(),
                                httpResponse.getError().getErrorMessage());
                    }
                }
            }
        });

        // A null return from executeAsync means the task was not accepted, so the callback is told
        // directly with HIACTION_INNER_ERROR (524).
        if (httpRequest.executeAsync(mRetry) == null && callback != null) {
            callback.onFail(HIACTION_INNER_ERROR, "httpclient thread poll is full");
        }
    }

    private <T> HttpRequest<T> createHttpRequest(Class<T> responseClass) {
        if (responseClass == null) {
            Logger.error(TAG, "createHttpRequest responseClass is null");
            return null;
        }

        String assembleUrl = getUrl();
        if (TextUtils.isEmpty(assembleUrl) || null == mMethod) {
            throw new IllegalArgumentException("url and method must be valid, please check.");
        }

        HttpRequest<T> httpRequest = new HttpRequest<T>() {
            @SuppressWarnings("unchecked")
            @Override
            public T handleResponse(ResponseBody responseBody) throws IOException {
                // An InputStream result is the live body stream, returned unread; any other class
                // is read fully into bytes and deserialized as UTF-8.
                if (responseClass == InputStream.class) {
                    return (T) responseBody.byteStream();
                }

                byte[] byteData = responseBody.bytes();
                return serializer.deserialize(byteData, "UTF-8", responseClass);
            }
        };

        // A stream result must leave the body open for the caller to read, so closing is turned
        // off only for InputStream.
        if (responseClass == InputStream.class) {
            httpRequest.setCloseResponse(false);
        } else {
            httpRequest.setCloseResponse(true);
        }

        httpRequest.setUrl(assembleUrl);
        httpRequest.setHttpMethod(mMethod);

        // Headers are set before the body; setReqData adds only the body and its content type.
        setHeader(httpRequest);

        setReqData(httpRequest);

        return httpRequest;
    }

    private <T> void setReqData(HttpRequest<T> request) {
        // check body empty
        if ((mRequestBody != null) && (request != null)) {
            // Runs only when a body is set, so without a body no content type is sent even if
            // setContentType was called.
            request.setRequestBody(serializer.serialize(mRequestBody, "UTF-8"));
            // An explicit JSON or XML choice overrides the serializer's own content type, always
            // with charset UTF-8.
            String contentType = (mContentType == ContentType.JSON)
                    ? "application/json; charset=UTF-8"
                    : ((mContentType == ContentType.XML)
                            ? "application/xml; charset=UTF-8"
                            : serializer.getContentType("UTF-8"));
            request.setContentType(contentType);
        }
    }

    private <T> void setHeader(HttpRequest<T> request) {
        if (request == null) {
            Logger.error(TAG, "setHeader httpRequest is null");
            return;
        }

        // 获取是否需要设置Device-Token
        if (isNeedDeviceToken == true) {
            // The generator keeps the token in a static field, so only the first successful call
            // reads the serial number; an empty result leaves the header out without stopping the
            // request.
            String deviceToken = new DeviceTokenGenerator().getDeviceToken(
                    Http.getApplicationContext());
            if (TextUtils.isEmpty(deviceToken)) {
                Logger.warn(TAG, "[createHttpRequest] cannot generate Device-Token, pls check.");
            } else {
                mHeaders.put("Device-Token", deviceToken);
            }
        }

        // 需要校验PushId时，把公钥和加密PushId在http头中传递给服务端
        if (mNeedVerifyPushId == true) {
            // Each of the two values is added on its own, and a missing one is only logged, so a
            // request can carry one of these headers without the other.
            String verifyPublicKey = HttpClientUtils.getClientPublicKey();
            if (TextUtils.isEmpty(verifyPublicKey)) {
                Logger.warn(TAG, "[createHttpRequest] verifyPublicKey is empty, pls check.");
            } else {
                mHeaders.put("ClientPublicKey",
                        verifyPublicKey);
            }

            String verifyEncryptedPushId = HttpClientUtils.getEncryptedPushId();
            if (TextUtils.isEmpty(verifyEncryptedPushId)) {
                Logger.warn(TAG, "[createHttpRequest] verifyEncryptedPushId is empty, pls check.");
            } else {
                mHeaders.put("EncryptedPushId",
                        verifyEncryptedPushId);
            }
        }

        // 设置其它请求头信息
        StringBuilder headValue = new StringBuilder();
        // Example result: "sysVer=<emui version>;buildVer=<display
        // id>;phoneType=<model>;version=<app versionName>;userId=", with userId always empty.
        headValue.append("sysVer=" + HttpClientUtils.getSystemVer()).append(';')
                .append("buildVer=" + HttpClientUtils.getDisplayVersion()).append(';')
                .append("phoneType=" + HttpClientUtils.getPhoneType()).append(';')
                .append("version=" + HttpClientUtils.getVersion(Http.getApplicationContext()))
                .append(';').append("userId=" + HttpClientUtils.getUserId());

        mHeaders.put("Ext-Info", headValue.toString());

        if (mHeaders.size() > 0) {
            // mHeaders is passed as is; the entries put above stay in it and are replaced on the
            // next send.
            request.setHeaders(mHeaders);
        }
    }

    private String getUrl() {
        // Returns null when both url and serverDomain are blank, which createHttpRequest turns
        // into an IllegalArgumentException.
        if (((this.url == null) || (this.url.trim().length() == 0))
                && ((this.serverDomain == null) || (this.serverDomain.trim().length() == 0))) {
            Logger.warn(TAG, String.format("[getUrl] input parameter error, url : [%s], serverDomain : [%s]",
                    this.url, this.serverDomain));
            return null;
        }

        StringBuilder urlStr = new StringBuilder();
        if (!TextUtils.isEmpty(this.url)) {
            urlStr.append(this.url);
        } else {
            urlStr.append(this.serverDomain);

            if (!TextUtils.isEmpty(this.serverInterface)) {
                urlStr.append(this.serverInterface);
            }
        }

        String url = urlStr.toString();
        // 遍历组装query参数
        if (!mQueryParam.isEmpty()) {
            urlStr.append('?');
            for (String key : mQueryParam.keySet()) {
                urlStr.append(key).append('=').append(mQueryParam.get(key)).append('&');
            }
            url = urlStr.substring(0, urlStr.length() - 1);
        }
        return url;
    }
}
