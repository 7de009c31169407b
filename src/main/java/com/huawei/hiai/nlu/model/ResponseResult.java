/*
 * Wraps a JSON reply from the NLU service as its raw text plus its integer "code" and string
 * "message" fields, built by parse; a nonzero code is logged as a failure.
 */
package com.huawei.hiai.nlu.model;

import com.huawei.hiai.nlu.sdk.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结果解析类
 *
 */
public class ResponseResult {
    //原始json串
    private String rawJson;
    //返回错误码，结果为空时为4
    private int code;
    //结果信息
    private String message;

    public ResponseResult() {}

    public ResponseResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getRawJson() {
        return rawJson;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A null reply yields code 4 with no message or raw JSON; on malformed JSON the raw text is
     * kept along with any field read before the JSONException, so a reply without "code" reports
     * code 0.
     */
    public static ResponseResult parse(String result) {
        ResponseResult res = new ResponseResult();
        if (result != null) {
            try {
                res.rawJson = result;
                JSONObject response = new JSONObject(result);
                res.code = response.getInt("code");
                res.message = response.getString("message");
                if (res.getCode() != 0) {
                    LogUtil.error("ResponseResult", "get ResponseResult fail. errorCode=" + res.getCode());
                    LogUtil.error("ResponseResult", "get ResponseResult fail. message=" + res.getMessage());
                }
            } catch (JSONException e) {
                LogUtil.error("ResponseResult", "ResponseResult parserResult.");
            }
        } else {
            res.code = 4;
        }
        return res;
    }

}
