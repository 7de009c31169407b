/*
 * Holds the outcome of one request as returned by Request.syncSend: a success flag, the status
 * code, and either headers, data and content length or an error message. Instances are created
 * only through the two factory methods, which fix the success flag. When an error message is
 * present, the constructor parses it as JSON to derive errorCode. Otherwise errorCode keeps its
 * default of 101, even for successful responses.
 */
package com.huawei.hiaction.httpclient.openapi;

import android.text.TextUtils;

import com.huawei.hiime.util.Logger;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作为Http请求的响应对象，作为HttpRequest callback返回值，通过response，可以查看
 * 服务端返回的状态码、数据对象、错误码等
 *
 * @param <T>  T
 */
public class Response<T> {
    private static final String TAG = "Response";

    private static final int DEFAULT_ERROR_CODE = 101;

    private final Request req;

    private final boolean isSuccess;

    private int statusCode;

    private Map<String, List<String>> headers;

    private T data;

    private final long mContentLength;

    private String errorMsg;

    //错误码，默认为101，为服务端返回Json串中Key=ret的值
    private int errorCode = DEFAULT_ERROR_CODE;

    /**
     * Example: '{"ret":40001}' gives 40001; a message that is not a JSON object, such as
     * "timeout", keeps 101; valid JSON without "ret" gives 0, because optInt falls back to 0.
     */
    private int getErrorCode(String errorMessage) {
        int errCode = DEFAULT_ERROR_CODE;
        try {
            JSONObject jsonObj = new JSONObject(errorMessage);
            errCode = jsonObj.optInt("ret");
        } catch (JSONException jsErr) {
            Logger.debug(TAG, "JSONException msg:" + errorMessage);
        }
        return errCode;
    }

    private Response(Request req, boolean success, int statusCode, Map<String, List<String>> headers, T data,
                     long contentLength, String errorMsg) {
        this.req = req;
        this.isSuccess = success;
        this.statusCode = statusCode;
        this.headers = headers;
        this.data = data;
        this.mContentLength = contentLength;
        this.errorMsg = errorMsg;
        // The error code is parsed once here, so getErrorCode only returns the stored result.
        if ((errorMsg != null) && !TextUtils.isEmpty(errorMsg)) {
            errorCode = getErrorCode(errorMsg);
        }
    }

    static <T> Response<T> createSucceededResponse(Request req, int statusCode, Map<String, List<String>> headers,
                                                   T data, long contentLength) {
        return new Response<T>(req, true, statusCode, headers, data, contentLength, null);
    }

    static <T> Response<T> createFailedResponse(Request req, int statusCode, String errorMsg) {
        // Failure responses carry no headers or data (both null) and a content length of 0.
        return new Response<T>(req, false, statusCode, null, null, 0, errorMsg);
    }

    /**
     * <pre>获取请求request对象，获取不到返回null。</pre>
     *
     * @return request对象
     */
    public Request getReq() {
        return this.req;
    }

    /**
     * <pre>获取请求对应错误码，默认错误码为101</pre>
     *
     * @return 请求错误码
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * <pre>获取请求结果是否成功，若服务器端响应的statusCode为2XX，返回true，否则false。</pre>
     *
     * @return 请求状态码是2XX为true，否则false
     */
    public boolean isSuccess() {
        return this.isSuccess;
    }

    /**
     * <pre>获取响应头中携带的状态码，具体值需要查看各个http协议定义。</pre>
     *
     * @return 成功请求的状态码，一般情况下为200
     */
    public int getStatusCode() {
        return this.statusCode;
    }

    /**
     * <pre>获取响应头中所有HTTP头信息。</pre>
     *
     * @return 响应头信息
     */
    public Map<String, List<String>> getHeaders() {
        return this.headers;
    }

    /**
     * <pre>当服务器端返回数据，response.getData()调用方法获取对应的数据对象，如果是byte流，则根据getContentLength()
     * 获取对应流的长度。</pre>
     *
     * @return http流或者服务器端返回的数据对象
     */
    public T getData() {
        return this.data;
    }

    /**
     * <pre>获取http响应流的byte总长度，如果服务器没有设置，返回0。</pre>
     *
     * @return http响应流的byte总长度
     */
    public long getContentLength() {
        return mContentLength;
    }

    /**
     * <pre>获取请求出错的错误信息，请求成功返回null。</pre>
     *
     * @return 请求返回的错误信息
     */
    public String getErrorMsg() {
        return this.errorMsg;
    }

    @Override
    public String toString() {
        // The data is joined through string concatenation, so for a stream result this shows the
        // stream object, not its content.
        return "Response = {" + "statusCode: " + this.statusCode + ", data: " + this.data + ", error: "
                + this.errorMsg + "}";
    }
}
