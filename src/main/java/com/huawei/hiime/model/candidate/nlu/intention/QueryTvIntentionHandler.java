/*
 * Adapts the shared video handler to TV series: it formats the keyword, builds a hot-list or
 * celebrity-query request, reads related people from the intention's first attribute, and supplies
 * fixed candidate and query types. Unlike the movie handler it keeps no state, so getCandidateType
 * returns 27 whichever request was built.
 */
package com.huawei.hiime.model.candidate.nlu.intention;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.hiaction.httpclient.http.IMERequest;
import com.huawei.hiaction.httpclient.openapi.Method;
import com.huawei.hiaction.httpclient.openapi.Request;
import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.R;
import com.huawei.hiime.model.out.nlu.intention.Intention;
import com.huawei.hiime.model.out.nlu.intention.QueryTvAttribute;
import com.huawei.hiime.model.out.nlu.intention.RelPeople;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.GsonUtil;

import java.util.List;

/**
 * 查询电视剧意图
 *
 */
public class QueryTvIntentionHandler extends BaseVideoIntentionHandler {
    /**
     * 构造方法
     */
    public QueryTvIntentionHandler() {
        super("queryTv");
    }

    @Override
    String buildKeyword(String tvName) {
        String keyword;
        // An empty series name gives the default keyword; otherwise the name fills the keyword's
        // format string.
        if (TextUtils.isEmpty(tvName)) {
            keyword = ChocolateApp.getInstance().getString(R.string.smart_candidate_tv_default);
        } else {
            keyword = ChocolateApp.getInstance().getString(R.string.smart_candidate_tv, tvName);
        }
        return keyword;
    }

    @Override
    Request createRequest(boolean isHotList) {
        Request request = new IMERequest();
        if (isHotList) {
            // The hot list is fetched with GET and the celebrity query with POST, so the method is
            // set in each branch rather than once up front.
            request.setServerInterface("/input/video/v1/hotTvlist").setMethod(Method.GET);
        } else {
            request.setServerInterface("/input/video/v1/celebrity/query").setMethod(Method.POST);
        }
        return request;
    }

    @Override
    List<RelPeople> extractPeople(Intention intention) {
        // Only the first attribute is read, as QueryTvAttribute; a null at any step yields null.
        if (intention == null) {
            return null;
        }
        List<JsonObject> jsonList = intention.getAttributes();
        if (EmptyUtil.isEmpty(jsonList)) {
            return null;
        }
        QueryTvAttribute tvAttribute =
                GsonUtil.fromJsonElement(jsonList.get(0), QueryTvAttribute.class);
        if (tvAttribute == null) {
            return null;
        }
        return tvAttribute.getRelPeople();
    }

    @Override
    String getQueryType() {
        return "tv";
    }

    @Override
    int getCandidateType() {
        return 27;
    }
}
