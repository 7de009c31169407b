/*
 * Turns a nearby-food intention into a smart candidate and, when that candidate is queried,
 * fetches nearby businesses from a server and reports them as candidates. handleIntention builds
 * the displayed keyword from the location in the intention's first attribute. doQuery parses that
 * location again into the shared address and city fields, then chooses a request: address plus
 * city when an address exists, cached coordinates otherwise, and an asynchronous location request
 * as the last resort, answered in onLocateComplete. Server replies arrive in onSuccess or onFail,
 * which report through the listener stored by doQuery, so doQuery must run before any of those
 * callbacks.
 */
package com.huawei.hiime.model.candidate.nlu.intention;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.hiaction.httpclient.http.IMERequest;
import com.huawei.hiaction.httpclient.openapi.ICallback;
import com.huawei.hiaction.httpclient.openapi.Method;
import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.R;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.candidate.nlu.ICandidateListener;
import com.huawei.hiime.model.candidate.nlu.NluParser;
import com.huawei.hiime.model.out.location.ILocationListener;
import com.huawei.hiime.model.out.location.ImeLocation;
import com.huawei.hiime.model.out.location.ImeLocationManager;
import com.huawei.hiime.model.out.nlu.entity.CoreLocation;
import com.huawei.hiime.model.out.nlu.entity.LocationEntity;
import com.huawei.hiime.model.out.nlu.intention.Intention;
import com.huawei.hiime.model.out.nlu.intention.QueryDelicacyAttribute;
import com.huawei.hiime.model.out.server.Delicacy;
import com.huawei.hiime.model.out.server.PoiInfo;
import com.huawei.hiime.presenter.CandidateWordPresenter;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.GsonUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SeedUtil;
import com.huawei.hiime.util.SmartUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周边美食
 *
 */
public class QueryDelicacyIntentionHandler
        implements ICallback, IIntentionCandidateHandler, ILocationListener {
    private static final String TAG = "QueryDelicacyIntentionHandler";

    /**
     * Location type codes that parseLocation rejects outright, so such a location yields neither a
     * keyword nor an address.
     */
    private static List<String> excludedLocationTypes = Arrays.asList(new String[] {"nsgAC", "nspBA"});

    /**
     * Stored by doQuery and used by onLocateComplete, onSuccess and onFail to report results; null
     * until doQuery has run.
     */
    private ICandidateListener candidateListener = null;

    /**
     * Address text assembled by the latest successful parseLocation; when it is empty, doQuery and
     * onLocateComplete fall back to coordinate-based requests.
     */
    private String address = null;

    /**
     * City from the latest parsed location, or the cached locality that doQuery fills in when the
     * parse gave none.
     */
    private String city = null;

    @Override
    public void onSuccess(int taskId, Object object) {
        // The cast matches requestServer, which sends every request with Delicacy.class as the
        // response type.
        handleDelicacyResult(taskId, (Delicacy) object);
    }

    @Override
    public void handleIntention(ImeInfo imeInfo, Intention intention, ICandidateListener intentionListener) {
        Logger.infoWithCode(TAG, imeInfo.getCode(), "parse query delicacy intention.");
        String keyword = null;
        // A missing location gives the default keyword, while a present but rejected location
        // leaves keyword null; for example, an abstract location (isAbstract 1) makes
        // parseLocation return false, and the intention then reports no candidates.
        LocationEntity location = extractLocation(intention);
        if (location == null) {
            keyword = ChocolateApp.getInstance().getString(R.string.smart_candidate_delicacy_default);
        } else {
            // parseLocation also sets the address and city fields as a side effect; the address
            // fills the keyword's format string.
            boolean isValid = parseLocation(location);
            if (isValid) {
                keyword = ChocolateApp.getInstance().getString(R.string.smart_candidate_delicacy, address);
            }
        }
        // Reporting null candidates for the smart state tells the listener that this intention
        // produces nothing to show.
        if (TextUtils.isEmpty(keyword)) {
            Logger.infoWithCode(TAG, imeInfo.getCode(),
                    "parse query delicacy intention with illegal keyword, ignore.");
            intentionListener.onStateCandidates(CandidateWordPresenter.CandidateState.STATE_SMART, null);
            return;
        }

        // The intention travels with the candidate, so doQuery can extract the same location again
        // from candidate.getIntention().
        List<CandidateWord> words = SmartUtils.buildIntentCandidate(keyword, imeInfo, intention);
        intentionListener.onStateCandidates(CandidateWordPresenter.CandidateState.STATE_SMART, words);
    }

    @Override
    public void doQuery(CandidateWord candidate, ICandidateListener listener) {
        Logger.info(TAG, "doQuery 4 delicacy intention.");
        candidateListener = listener;
        LocationEntity location = extractLocation(candidate.getIntention());
        // The return value is ignored because the address field alone decides the branch below.
        parseLocation(location);

        // with a parsed address, request by address and city; otherwise request by coordinates
        if (!TextUtils.isEmpty(address)) {
            // If the NLU result carried no city, the last cached locality is used; if that is
            // empty too, control falls through to a fresh location request, whose callback
            // supplies the city.
            if (TextUtils.isEmpty(city)) {
                city = ImeLocationManager.getInstance().getCachedLocality();
            }
            if (!TextUtils.isEmpty(city)) {
                requestServer(buildCityRequestBody(city));
                return;
            }
        } else {
            // Without an address, cached coordinates let the request go out at once, with no wait
            // for a location fix.
            ImeLocation cacheLocation = ImeLocationManager.getInstance().getCachedLocation();
            if (cacheLocation != null) {
                Logger.info(TAG, "doQuery 4 delicacy intention with location cache.");
                requestServer(buildLocationRequestBody(cacheLocation));
                return;
            }
        }

        Logger.debug(TAG, "doQuery 4 delicacy intention, location is invalid, request location.");
        // Both fallbacks end here; the answer arrives in onLocateComplete, which repeats the same
        // address test to pick the request form.
        ImeLocationManager.getInstance().requestLocation(QueryDelicacyIntentionHandler.this);
    }

    @Override
    public void onLocateComplete(boolean isSuccess, ImeLocation imeLocation) {
        Logger.debug(TAG, "onLocateComplete 4 delicacy intention.");
        // Only the nullness of imeLocation and of its locality decides the outcome, and isSuccess
        // is not read; each failure ends the query with FAIL, so the listener always gets a
        // response.
        if (TextUtils.isEmpty(address)) {
            if (imeLocation == null) {
                Logger.debug(TAG, "onLocateComplete 4 delicacy intention location is null.");
                candidateListener.onResponseCandidates(CandidateWordPresenter.ResponseCode.FAIL,
                        CandidateWordPresenter.CandidateState.STATE_SMART, null);
                return;
            }
            requestServer(buildLocationRequestBody(imeLocation));
        } else {
            String requestCity = null;
            if (imeLocation != null) {
                // The fresh locality is passed straight to the request body; the city field itself
                // is left unchanged.
                requestCity = imeLocation.getLocality();
            }
            if (TextUtils.isEmpty(requestCity)) {
                Logger.debug(TAG, "onLocateComplete 4 delicacy intention city is empty.");
                candidateListener.onResponseCandidates(CandidateWordPresenter.ResponseCode.FAIL,
                        CandidateWordPresenter.CandidateState.STATE_SMART, null);
                return;
            }
            requestServer(buildCityRequestBody(requestCity));
        }
    }

    /**
     * 处理周边美食请求服务响应
     *
     * @param taskId 请求任务ID
     * @param delicacy 周边美食请求结果
     */
    public void handleDelicacyResult(int taskId, Delicacy delicacy) {
        Logger.debug(TAG, "onSuccess 4 delicacy intention.");
        // A null response or an empty business list is reported as EMPTY, which is distinct from
        // the FAIL that onFail sends.
        List<PoiInfo> businesses = extractPoiList(delicacy);
        if (EmptyUtil.isEmpty(businesses)) {
            Logger.info(TAG, "onSuccess 4 delicacy intention businesses is empty.");
            candidateListener.onResponseCandidates(CandidateWordPresenter.ResponseCode.EMPTY,
                    CandidateWordPresenter.CandidateState.STATE_SMART, null);
            return;
        }
        List<String> wordlist = new ArrayList<String>();
        List<CandidateWord> candidateWordList = new ArrayList<CandidateWord>();
        for (PoiInfo info : businesses) {
            // Each business becomes a candidate with the fixed type 46 and the response's single
            // link as its alias, so all candidates share one link; the names also go into a plain
            // word list delivered after the candidates.
            CandidateWord word = new CandidateWord(info.getName(), 46);
            word.setAlias(delicacy.getLink());
            candidateWordList.add(word);
            wordlist.add(info.getName());
        }
        if (!candidateWordList.isEmpty()) {
            SeedUtil.reportSeed(207);
        }
        candidateListener.onResponseCandidates(CandidateWordPresenter.ResponseCode.SUCCESS,
                CandidateWordPresenter.CandidateState.STATE_SMART, candidateWordList);
        candidateListener.onWordList(wordlist);
    }

    @Override
    public void onFail(int taskId, String error) {
        // The task id is logged at info level, but the error text only at debug level.
        Logger.info(TAG, "onFail 4 delicacy intention : " + taskId);
        Logger.debug(TAG, "onFail 4 delicacy intention : " + error);
        candidateListener.onResponseCandidates(CandidateWordPresenter.ResponseCode.FAIL,
                CandidateWordPresenter.CandidateState.STATE_SMART, null);
    }

    /**
     * Only the first attribute is read, deserialized as QueryDelicacyAttribute; a null at any step
     * yields null, which handleIntention treats as "no location".
     */
    private LocationEntity extractLocation(Intention intention) {
        if (intention == null) {
            return null;
        }
        List<JsonObject> jsonList = intention.getAttributes();
        if (EmptyUtil.isEmpty(jsonList)) {
            return null;
        }
        QueryDelicacyAttribute nearbyAttribute =
                GsonUtil.fromJsonElement(jsonList.get(0), QueryDelicacyAttribute.class);
        if (nearbyAttribute == null) {
            return null;
        }
        return nearbyAttribute.getLocation();
    }

    /**
     * Returns true only when a non-empty address results; the early rejections leave address and
     * city untouched. The address concatenates county, district, sub-district, town, village,
     * sub-village and region, then road and location.
     */
    private boolean parseLocation(LocationEntity locationEntity) {
        if (locationEntity == null) {
            return false;
        }

        if (1 == locationEntity.getIsAbstract()) {
            Logger.info(TAG, "parseLocation is abstract location, ignore.");
            return false;
        }

        if (excludedLocationTypes.contains(locationEntity.getType())) {
            Logger.info(TAG, "parseLocation location type is invalid, ignore.");
            return false;
        }

        CoreLocation coreLocation = locationEntity.getCoreLocation();
        if (coreLocation == null) {
            Logger.debug(TAG, "parseLocation core location is null , ignore.");
            return false;
        }

        // City is stored even if the address later turns out empty and the method returns false.
        city = NluParser.getInfoValue(coreLocation.getCity());

        StringBuilder sb = new StringBuilder();

        appendLocationInfo(sb, coreLocation.getCounty());
        appendLocationInfo(sb, coreLocation.getDistrict());
        appendLocationInfo(sb, coreLocation.getSubDistrict());
        appendLocationInfo(sb, coreLocation.getTown());
        appendLocationInfo(sb, coreLocation.getVillage());
        appendLocationInfo(sb, coreLocation.getSubVillage());
        appendLocationInfo(sb, coreLocation.getRegion());

        // when road and location overlap, append only the one containing the other
        boolean isAppend = false;
        String road = NluParser.getInfoValue(coreLocation.getRoad());
        String loc = NluParser.getInfoValue(coreLocation.getLocation());
        // Example: road "A Rd" and location "A Rd Plaza" append only "A Rd Plaza", not "A RdA Rd
        // Plaza"; in this overlap case the extend road number is not appended.
        if (!TextUtils.isEmpty(road) && !TextUtils.isEmpty(loc)) {
            if (loc.contains(road)) {
                sb.append(loc);
                isAppend = true;
            } else if (road.contains(loc)) {
                sb.append(road);
                isAppend = true;
            }
        }
        if (!isAppend) {
            appendLocationInfo(sb, coreLocation.getRoad());
            appendLocationInfo(sb, coreLocation.getLocation());
        }

        address = sb.toString();
        // The core location's own value is a fallback when nothing was assembled, and also a cap:
        // an assembled address of 12 characters against a value of 8 is replaced by that value.
        if (!TextUtils.isEmpty(coreLocation.getValue())) {
            if (TextUtils.isEmpty(address)) {
                Logger.debug(TAG, "parseLocation address is empty.");
                address = coreLocation.getValue();
            } else if (address.length() > coreLocation.getValue().length()) {
                Logger.debug(TAG, "parseLocation address length is invalid.");
                address = coreLocation.getValue();
            }
        }

        if (TextUtils.isEmpty(address)) {
            Logger.info(TAG, "parseLocation address is null, ignore.");
            return false;
        }

        return true;
    }

    /**
     * Appends the piece's value and then its extend road number, skipping null or empty parts; for
     * example, value "Main St" with road number "12" appends "Main St12".
     */
    private void appendLocationInfo(StringBuilder sb, CoreLocation.CoreLocationInfo coreLocationInfo) {
        if (coreLocationInfo == null) {
            return;
        }
        String value = coreLocationInfo.getValue();
        if (!TextUtils.isEmpty(value)) {
            sb.append(value);
        }

        CoreLocation.CoreLocationExtendInfo coreLocationExtendInfo = coreLocationInfo.getExtend();
        if (coreLocationExtendInfo == null) {
            return;
        }

        String roadNo = coreLocationExtendInfo.getRoadNo();
        if (!TextUtils.isEmpty(roadNo)) {
            sb.append(roadNo);
        }
    }

    /**
     * Coordinate body with lat and lon keys; returns null if JSONObject rejects a value.
     */
    private String buildLocationRequestBody(ImeLocation location) {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("lat", location.getLatitude());
            requestBody.put("lon", location.getLongitude());
        } catch (JSONException e) {
            Logger.error(TAG, "getRequestBody JSONException: " + e);
            return null;
        }

        return requestBody.toString();
    }

    /**
     * The parameter supplies the city, which may differ from the city field when called from
     * onLocateComplete, while the address always comes from the field.
     */
    private String buildCityRequestBody(String city) {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("address", address);
            requestBody.put("city", city);
        } catch (JSONException e) {
            Logger.error(TAG, "getRequestBody with city JSONException: " + e);
            return null;
        }

        return requestBody.toString();
    }

    /**
     * The server domain comes from the "hiime.server" system property, with a built-in default;
     * the reply is parsed as Delicacy and delivered to this object's onSuccess or onFail.
     */
    private void requestServer(String requestBody) {
        new IMERequest()
                .setServerDomain(System.getProperty("hiime.server", "https://service.example"))
                .setServerInterface("/input/lbs/v2/cafe/near")
                .setMethod(Method.POST)
                .setRequestBody(requestBody)
                .asyncSend(Delicacy.class, this);
        Logger.info(TAG, "requestServer 4 delicacy intention.");
    }

    /**
     * Null-tolerant accessor, so handleDelicacyResult can treat a missing response and a missing
     * list alike.
     */
    private List<PoiInfo> extractPoiList(Delicacy delicacy) {
        if (delicacy == null) {
            return null;
        }
        return delicacy.getBusinesses();
    }
}
