/*
 * Adapts the shared video handler to movies: it formats the movie keyword, builds a POST request
 * to either the hot-list or the celebrity-query interface, reads related people from the
 * intention's first attribute, and supplies the candidate and query types. The hotListMode flag
 * carries the request choice from createRequest to getCandidateType.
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
import com.huawei.hiime.model.out.nlu.intention.QueryMovieAttribute;
import com.huawei.hiime.model.out.nlu.intention.RelPeople;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.GsonUtil;

import java.util.List;

/**
 * 查询电影意图
 *
 */
public class QueryMovieIntentionHandler extends BaseVideoIntentionHandler {
    /**
     * Set to true by createRequest for a hot-list request, after which getCandidateType returns 30
     * instead of 27; it is private and only ever assigned true.
     */
    private boolean hotListMode = false;

    /**
     * 构造方法
     */
    public QueryMovieIntentionHandler() {
        super("queryMovie");
    }

    @Override
    String buildKeyword(String movieName) {
        // An empty movie name gives the default keyword; otherwise the name fills the keyword's
        // format string.
        String keyword;
        if (TextUtils.isEmpty(movieName)) {
            keyword = ChocolateApp.getInstance().getString(R.string.smart_candidate_movie_default);
        } else {
            keyword = ChocolateApp.getInstance().getString(R.string.smart_candidate_movie, movieName);
        }
        return keyword;
    }

    @Override
    Request createRequest(boolean isHotList) {
        // Both interfaces use POST here, unlike the TV handler, which fetches its hot list with
        // GET.
        Request request = new IMERequest().setMethod(Method.POST);
        if (isHotList) {
            hotListMode = true;
            request.setServerInterface("/input/video/v1/hotlist");
        } else {
            request.setServerInterface("/input/video/v1/celebrity/query");
        }
        return request;
    }

    @Override
    List<RelPeople> extractPeople(Intention intention) {
        // Only the first attribute is read, as QueryMovieAttribute; a null at any step yields
        // null.
        if (intention == null) {
            return null;
        }
        List<JsonObject> jsonList = intention.getAttributes();
        if (EmptyUtil.isEmpty(jsonList)) {
            return null;
        }
        QueryMovieAttribute movieAttribute =
                GsonUtil.fromJsonElement(jsonList.get(0), QueryMovieAttribute.class);
        if (movieAttribute == null) {
            return null;
        }
        return movieAttribute.getRelPeople();
    }

    @Override
    int getCandidateType() {
        return hotListMode ? 30 : 27;
    }

    @Override
    String getQueryType() {
        return "movie";
    }
}
