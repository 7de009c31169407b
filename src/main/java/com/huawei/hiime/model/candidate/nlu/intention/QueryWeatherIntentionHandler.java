package com.huawei.hiime.model.candidate.nlu.intention;

import com.huawei.hiaction.httpclient.http.IMERequest;
import com.huawei.hiaction.httpclient.openapi.ICallback;
import com.huawei.hiaction.httpclient.openapi.Method;
import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.R;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.candidate.nlu.ICandidateListener;
import com.huawei.hiime.model.out.location.ILocationListener;
import com.huawei.hiime.model.out.location.ImeLocation;
import com.huawei.hiime.model.out.location.ImeLocationManager;
import com.huawei.hiime.model.out.nlu.intention.Intention;
import com.huawei.hiime.presenter.CandidateWordPresenter;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SmartUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询天气意图：先给出查天气的意图候选，选中后按当前位置向服务器查询天气
 */
public class QueryWeatherIntentionHandler implements ICallback, IIntentionCandidateHandler, ILocationListener {
    private static final String TAG = "QueryWeatherIntentionHandler";

    /**
     * Set by doQuery; the location and server callbacks all answer through it.
     */
    private ICandidateListener candidateListener = null;

    @Override
    public void handleIntention(ImeInfo imeInfo, Intention intention, ICandidateListener listener) {
        // Offers only the intent candidate here; nothing goes to the network until doQuery.
        Logger.infoWithCode(TAG, imeInfo.getCode(), "parse query weather intention.");
        String keyword = ChocolateApp.getInstance().getString(R.string.smart_candidate_weather);
        List<CandidateWord> words = SmartUtils.buildIntentCandidate(keyword, imeInfo, intention);
        listener.onStateCandidates(CandidateWordPresenter.CandidateState.STATE_SMART, words);
    }

    @Override
    public void doQuery(CandidateWord word, ICandidateListener listener) {
        Logger.info(TAG, "doQuery 4 weather intention.");
        // Stored before any async step, because onLocateComplete, onSuccess and onFail all report
        // to this listener.
        candidateListener = listener;
        ImeLocation cacheLocation = ImeLocationManager.getInstance().getCachedLocation();
        // A cached location skips locating and goes straight to the server.
        if (cacheLocation != null) {
            requestServer(cacheLocation);
            return;
        }
        // The result comes back through onLocateComplete.
        ImeLocationManager.getInstance().requestLocation(this);
    }

    @Override
    public void onLocateComplete(boolean isSuccess, ImeLocation imeLocation) {
        // isSuccess is not checked; only a null location is treated as failure.
        if (imeLocation == null) {
            Logger.debug(TAG, "onLocateComplete 4 weather intention location is null.");
            candidateListener.onResponseCandidates(CandidateWordPresenter.ResponseCode.FAIL,
                CandidateWordPresenter.CandidateState.STATE_SMART, null);
            return;
        }
        requestServer(imeLocation);
    }

    @Override
    public void onSuccess(int taskId, Object object) {
        // The result is a Weather object because requestServer asks for Weather.class.
        Weather weather = (Weather) object;
        // A reply with no forecasts is reported as EMPTY, not FAIL.
        if (weather == null || EmptyUtil.isEmpty(weather.forecasts)) {
            candidateListener.onResponseCandidates(CandidateWordPresenter.ResponseCode.EMPTY,
                CandidateWordPresenter.CandidateState.STATE_SMART, null);
            return;
        }
        List<CandidateWord> words = new ArrayList<>();
        for (String forecast : weather.forecasts) {
            CandidateWord word = new CandidateWord(forecast, 49);
            // Every forecast candidate carries the same link as its alias.
            word.setAlias(weather.link);
            words.add(word);
        }
        candidateListener.onResponseCandidates(CandidateWordPresenter.ResponseCode.SUCCESS,
            CandidateWordPresenter.CandidateState.STATE_SMART, words);
        // The raw forecast texts are passed on after the candidates.
        candidateListener.onWordList(weather.forecasts);
    }

    @Override
    public void onFail(int taskId, String error) {
        Logger.debug(TAG, "onFail 4 weather intention : " + error);
        candidateListener.onResponseCandidates(CandidateWordPresenter.ResponseCode.FAIL,
            CandidateWordPresenter.CandidateState.STATE_SMART, null);
    }

    private void requestServer(ImeLocation location) {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("lat", location.getLatitude());
            requestBody.put("lon", location.getLongitude());
        } catch (JSONException e) {
            Logger.error(TAG, "getRequestBody JSONException: " + e);
            return;
        }
        // Asynchronous: the reply goes to onSuccess or onFail of this object.
        new IMERequest()
            .setServerDomain(System.getProperty("hiime.server", "https://service.example"))
            .setServerInterface("/input/lbs/v2/weather")
            .setMethod(Method.POST)
            .setRequestBody(requestBody.toString())
            .asyncSend(Weather.class, this);
    }

    /**
     * 天气查询的服务器结果：每条为一天的天气文本，及一个跳转链接
     */
    static class Weather {
        List<String> forecasts;

        String link;
    }
}
