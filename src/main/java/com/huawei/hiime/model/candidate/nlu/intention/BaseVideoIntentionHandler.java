/*
 * Produces video candidates for a person named in an intention, in two phases. handleIntention
 * builds candidates locally from the first usable person's keyword, formatted by the subclass.
 * doQuery stores the listener, builds a JSON request naming that person by role, and sends it
 * asynchronously with this object as the callback. onSuccess and onFail then report through the
 * stored listener, so they rely on doQuery having run first on this instance. Subclasses supply
 * the request object, keyword text, person extraction, query type and candidate type.
 */
package com.huawei.hiime.model.candidate.nlu.intention;

import android.text.TextUtils;

import com.huawei.hiaction.httpclient.openapi.ICallback;
import com.huawei.hiaction.httpclient.openapi.Request;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.candidate.nlu.ICandidateListener;
import com.huawei.hiime.model.out.nlu.intention.Intention;
import com.huawei.hiime.model.out.nlu.intention.RelPeople;
import com.huawei.hiime.model.out.server.Movie;
import com.huawei.hiime.model.out.server.MovieInfo;
import com.huawei.hiime.presenter.CandidateWordPresenter;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SeedUtil;
import com.huawei.hiime.util.SmartUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName BaseVideoIntentionHandler
 * @Description 获取电影或电视剧类意图的候选项
 **/
public abstract class BaseVideoIntentionHandler implements ICallback, IIntentionCandidateHandler
{
    private String intentionName;

    /**
     * Set by doQuery and read by the response callbacks. A later doQuery on the same instance
     * replaces it.
     */
    private ICandidateListener listener = null;

    public BaseVideoIntentionHandler(String intentionName)
    {
        this.intentionName = intentionName;
    }

    @Override
    public void handleIntention(ImeInfo imeInfo, Intention intention, ICandidateListener listener)
    {
        Logger.infoWithCode("BaseVideoIntentionHandler", imeInfo.getCode(), "parse query " + this.intentionName + " intention.");
        List<RelPeople> people = extractPeople(intention);
        // When no person has a non-empty name, buildKeyword receives null.
        RelPeople whoPeople = pickPerson(people);
        String keyword = buildKeyword(personName(whoPeople));
        List<CandidateWord> words = SmartUtils.buildIntentCandidate(keyword, imeInfo, intention);
        listener.onStateCandidates(CandidateWordPresenter.CandidateState.STATE_SMART, words);
    }

    @Override
    public void doQuery(CandidateWord word, ICandidateListener listener)
    {
        Logger.info("BaseVideoIntentionHandler", "doQuery 4 " + this.intentionName + " intention.");
        this.listener = listener;
        List<RelPeople> people = extractPeople(word.getIntention());
        // A null body, whether from no people or from buildRequestBody, is sent by requestServer
        // as an empty JSON object.
        String requestBody = !EmptyUtil.isEmpty(people) ? buildRequestBody(people) : null;
        requestServer(requestBody);
    }

    @Override
    public void onSuccess(int requestCode, Object tag)
    {
        // The tag is cast to Movie, matching the Movie class passed to asyncSend.
        Movie movie = (Movie) tag;
        handleMovieResult(requestCode, movie);
    }

    /**
     * Each listed movie becomes one candidate of the subclass's candidate type. Every candidate
     * gets the same alias, the link of the whole Movie result. The names are also collected and
     * passed to onWordList after the candidates.
     */
    public void handleMovieResult(int requestCode, Movie movie)
    {
        Logger.info("BaseVideoIntentionHandler", "onSuccess 4 " + this.intentionName + " intention.");
        List<MovieInfo> videoList = extractMovieList(movie);
        // A null Movie and a null or empty movie list both end here with an EMPTY response and no
        // word list.
        if (EmptyUtil.isEmpty(videoList))
        {
            Logger.info("BaseVideoIntentionHandler", "onSuccess 4 " + this.intentionName + " intention videos is empty.");
            listener.onResponseCandidates(CandidateWordPresenter.ResponseCode.EMPTY, CandidateWordPresenter.CandidateState.STATE_SMART, null);
            return;
        }
        List<String> videoNameList = new ArrayList<>();
        List<CandidateWord> words = new ArrayList<>();
        for (MovieInfo info : videoList)
        {
            CandidateWord word = new CandidateWord(info.getName(), getCandidateType());
            word.setAlias(movie.getLink());
            words.add(word);
            videoNameList.add(info.getName());
        }
        // Seed 219 is reported only when candidates were built.
        if (!words.isEmpty())
        {
            SeedUtil.reportSeed(219);
        }
        // Candidates are delivered before the plain name list.
        listener.onResponseCandidates(CandidateWordPresenter.ResponseCode.SUCCESS, CandidateWordPresenter.CandidateState.STATE_SMART, words);
        listener.onWordList(videoNameList);
    }

    @Override
    public void onFail(int requestCode, String info)
    {
        Logger.info("BaseVideoIntentionHandler", "onFail 4 " + this.intentionName + " intention : " + requestCode);
        Logger.debug("BaseVideoIntentionHandler", "onFail 4 " + this.intentionName + " intention : " + info);
        listener.onResponseCandidates(CandidateWordPresenter.ResponseCode.FAIL, CandidateWordPresenter.CandidateState.STATE_SMART, null);
    }

    /**
     * 取第一个人名
     */
    private RelPeople pickPerson(List<RelPeople> people)
    {
        if (EmptyUtil.isEmpty(people))
        {
            return null;
        }
        // Null entries and entries with an empty name are skipped. For a list of null, empty-named
        // and named entries, the third is returned.
        for (RelPeople people1 : people)
        {
            if (people1 != null && !TextUtils.isEmpty(people1.getName()))
            {
                return people1;
            }
        }
        return null;
    }

    private String personName(RelPeople who)
    {
        return who == null ? null : who.getName();
    }

    private String buildRequestBody(List<RelPeople> people)
    {
        // Only the first usable person is sent, even when several are extracted.
        RelPeople who = pickPerson(people);
        String name = personName(who);
        if (TextUtils.isEmpty(name))
        {
            return null;
        }
        JSONArray nameArray = new JSONArray();
        nameArray.put(name);
        JSONObject body = new JSONObject();
        try
        {
            // The person's type selects the JSON key: 4 gives actors, 1 gives directors, and any
            // other value gives celebrity. For example, type 1 with name N yields directors [N],
            // recent true and the subclass's query type.
            switch (who.getType())
            {
                case 4:
                    body.put("actors", nameArray);
                    break;
                case 1:
                    body.put("directors", nameArray);
                    break;
                default:
                    body.put("celebrity", nameArray);
                    break;
            }
            body.put("recent", true);
            body.put("type", getQueryType());
        }
        catch (JSONException e)
        {
            // A JSON failure returns null, which makes requestServer send an empty object instead.
            Logger.error("BaseVideoIntentionHandler", "getRequestBody JSONException.");
            return null;
        }
        return body.toString();
    }

    private void requestServer(String requestBody)
    {
        // A null or empty body sets the flag passed to createRequest and is replaced by an empty
        // JSON object.
        boolean logRequest = TextUtils.isEmpty(requestBody);
        // The domain comes from the hiime.server system property, falling back to a built-in
        // default.
        createRequest(logRequest)
                .setServerDomain(System.getProperty("hiime.server", "https://video-server.example"))
                .setRequestBody(logRequest ? new JSONObject().toString() : requestBody)
                .asyncSend(Movie.class, this);
        Logger.info("BaseVideoIntentionHandler", "requestServer 4 " + this.intentionName + " intention.");
    }

    private List<MovieInfo> extractMovieList(Movie video)
    {
        if (video == null)
        {
            return null;
        }
        return video.getMovieList();
    }

    /**
     * @return 请求服务器的实体
     */
    abstract Request createRequest(boolean logRequest);

    /**
     * @param keyword 人名
     * @return 候选项内容
     */
    abstract String buildKeyword(String keyword);

    /**
     * @return 从查询意图中提取到的人物，可以是导演、演员或明星
     */
    abstract List<RelPeople> extractPeople(Intention intention);

    /**
     * @return 视频类型
     */
    abstract String getQueryType();

    /**
     * @return 候选项类型
     */
    abstract int getCandidateType();
}
