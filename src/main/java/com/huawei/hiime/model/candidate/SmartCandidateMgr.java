/*
 * Turns the latest chat message into smart candidates by sending it to the NLU service and
 * dispatching the recognised entities and intentions to per-type handlers. requestSmartCandidates
 * checks preconditions, then reuses a cached NluResponse for the same dialogue or makes a
 * synchronous query and caches it. parseNluResult then fans the work out to the entity and
 * intention handlers. All handlers report into one SmartCandidateListener, which counts reports
 * against the total from countNluResults and delivers the merged list through a single
 * onStateChanged. requestCandidateDetails runs separately for one chosen candidate and checks
 * network, permissions and the location switch before its intention handler queries.
 */
package com.huawei.hiime.model.candidate;

import android.Manifest;
import android.text.TextUtils;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.candidate.nlu.ICandidateListener;
import com.huawei.hiime.model.candidate.nlu.entity.EntityHandlerFactory;
import com.huawei.hiime.model.candidate.nlu.intention.DefaultIntentionHandler;
import com.huawei.hiime.model.candidate.nlu.intention.IIntentionCandidateHandler;
import com.huawei.hiime.model.candidate.nlu.intention.IntentionHandlerFactory;
import com.huawei.hiime.model.out.contentsensor.DialogText.Dialogue;
import com.huawei.hiime.model.out.nlu.NluRequest;
import com.huawei.hiime.model.out.nlu.NluRequest.ModulePolicy;
import com.huawei.hiime.model.out.nlu.NluResponse;
import com.huawei.hiime.model.out.nlu.NluWrapper;
import com.huawei.hiime.model.out.nlu.entity.Entity;
import com.huawei.hiime.model.out.nlu.intention.Intention;
import com.huawei.hiime.model.storage.cache.SmartCandidateCache;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.presenter.CandidateWordPresenter.CandidateState;
import com.huawei.hiime.presenter.CandidateWordPresenter.ResponseCode;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.NetWorkUtil;
import com.huawei.hiime.util.PermissionUtils;
import com.huawei.hiime.util.SmartUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 智能候选管理类
 *
 */
public class SmartCandidateMgr {
    private static final String TAG = "SmartCandidateMgr";

    /**volatile确保同步*/
    private static volatile SmartCandidateMgr instance;

    private String holdCommitWord = null;

    private SmartCandidateMgr() {

    }

    /**
     * Lazily creates the single instance; because the method is synchronized, concurrent first
     * calls share one object.
     */
    public static synchronized SmartCandidateMgr getInstance() {
        if (null == instance) {
            instance = new SmartCandidateMgr();
        }
        return instance;
    }

    /**
     * 请求智能候选
     */
    public void requestSmartCandidates(ImeInfo imeInfo, Dialogue dialogue,
                                       String entityPolicy, String intentionPolicy, ICandidateMgrListener callback) {
        // With no dialogue, or with online voice enabled, the caller gets the plain smart state
        // with no candidates and no NLU work happens.
        if (isPreConditionViolated(imeInfo, dialogue)) {
            /**返回智能候选模式**/
            callback.onStateChanged(CandidateState.STATE_SMART, null);
            return;
        }

        boolean isHoldCallback = false;
        String composingTxt = imeInfo.getTextBeforeCursor();
        // When text is already before the cursor, the caller is answered at once with no
        // candidates. The NLU work below still runs, but the hold flag suppresses its aggregated
        // candidate report.
        if (!TextUtils.isEmpty(composingTxt)) {
            Logger.infoWithCode(TAG, imeInfo.getCode(), "requestSmartCandidates text before cursor is not empty.");
            callback.onStateChanged(CandidateState.STATE_SMART, null);
            isHoldCallback = true;
        }

        /**检查缓存**/
        NluResponse lastResponse = SmartCandidateCache.getCachedResponse(dialogue);
        if (lastResponse == null) {
            /**同步请求NLU,调用NLU的服务**/
            lastResponse = NluWrapper.query(buildNluRequest(dialogue, entityPolicy,
                    intentionPolicy));
            /**缓存NLU结果**/
            SmartCandidateCache.cacheResponse(dialogue, lastResponse);
        }
        parseNluResult(imeInfo, lastResponse, dialogue, isHoldCallback, callback);
    }

    /**
     * 请求候选词对应意图的详细内容
     */
    public void requestCandidateDetails(CandidateWord candidateWord, ICandidateMgrListener callback) {
        // Each early exit answers in the smart state with null candidates; only the response code
        // tells the caller why.
        if (!NetWorkUtil.isNetworkAvailable()) {
            callback.onResponse(ResponseCode.NO_NETWORK, CandidateState.STATE_SMART, null);
            return;
        }
        String intentionName = getIntentionName(candidateWord);
        String[] permissions = PermissionUtils.getPermissionsForQuery(intentionName);
        String[] deniedPermission = PermissionUtils.filterDeniedPermissions(permissions);
        // If any permission is denied, the permission request screen opens and this request ends
        // with SUCCESS and no details; the query is not run.
        if (deniedPermission != null && deniedPermission.length != 0) {
            PermissionUtils.startPermissionsActivity(ChocolateApp.getInstance(), deniedPermission);
            callback.onResponse(ResponseCode.SUCCESS, CandidateState.STATE_SMART, null);
            return;
        }
        /**需要定位权限时检查定位开关**/
        for (String permission : permissions) {
            if (TextUtils.equals(Manifest.permission.ACCESS_FINE_LOCATION, permission)
                    || TextUtils.equals(Manifest.permission.ACCESS_COARSE_LOCATION, permission)) {
                if (SmartUtils.isLocationOff()) {
                    callback.onResponse(ResponseCode.LOCATION_OFF, CandidateState.STATE_SMART, null);
                    return;
                }
                break;
            }
        }

        IIntentionCandidateHandler handler = IntentionHandlerFactory.createHandler(intentionName);
        if (handler == null) {
            callback.onResponse(ResponseCode.SUCCESS, CandidateState.STATE_SMART, null);
        } else {
            // A detail query expects exactly one report and is never held, so its first state
            // report reaches the caller.
            handler.doQuery(candidateWord, new SmartCandidateListener(false, 1, callback));
        }
    }

    private boolean isPreConditionViolated(ImeInfo imeInfo, Dialogue dialogue) {
        if (dialogue == null) {
            Logger.infoWithCode(TAG, imeInfo.getCode(), "isPreConditionViolated dialogue is null.");
            return true;
        } else if (Settings.getInstance().isOnlineVoiceSupported()) {
            Logger.infoWithCode(TAG, imeInfo.getCode(), "isPreConditionViolated current is traditional input.");
            return true;
        } else {
            return false;
        }
    }

    /**
     * The request always marks the text as not from the sender and carries the dialogue timestamp.
     * A policy is attached only when its string is non-empty, and with neither the module policy
     * is left unset.
     */
    private NluRequest buildNluRequest(Dialogue dialogue, String entityPolicy, String intentionPolicy) {
        NluRequest nluRequest = new NluRequest();
        nluRequest.setText(dialogue.getTxt());
        nluRequest.setIsSender(Integer.parseInt("0"));
        nluRequest.setTimestamp(dialogue.getTimestamp());
        List<ModulePolicy> modulePolicies = new ArrayList<>();
        if (!TextUtils.isEmpty(entityPolicy)) {
            modulePolicies.add(new ModulePolicy("entity", entityPolicy));
        }
        if (!TextUtils.isEmpty(intentionPolicy)) {
            modulePolicies.add(new ModulePolicy("intention", intentionPolicy));
        }
        if (!EmptyUtil.isEmpty(modulePolicies)) {
            nluRequest.setModulePolicy(modulePolicies);
        }
        return nluRequest;
    }

    private void parseNluResult(ImeInfo imeInfo, NluResponse nluResponse, Dialogue dialogue,
                                boolean isHoldCallback, ICandidateMgrListener callback) {
        // The total is the number of reports the listener must see before it calls back. Zero
        // means there was no entity and no intention, or no response at all.
        int total = countNluResults(imeInfo.getCode(), nluResponse);
        if (total == 0) {
            Logger.infoWithCode(TAG, imeInfo.getCode(), "parseChatNluResult have no entity or intention.");
            // This is skipped when the caller was already answered in requestSmartCandidates, so
            // the caller never gets two empty replies.
            if (!isHoldCallback) {
                callback.onStateChanged(CandidateState.STATE_SMART, null);
            }
            return;
        }

        ICandidateListener candidateListener = new SmartCandidateListener(isHoldCallback, total, callback);
        Entity entity = nluResponse.getEntity();
        boolean hasHandledIntention = false;
        if (entity != null) {
            // Each get method of Entity yields one report: a non-null value goes to the handler
            // chosen by the method name, and a null value counts as an empty report.
            // countNluResults budgets one report per declared field of Entity.
            for (Method method : Entity.class.getDeclaredMethods()) {
                String methodName = method.getName();
                /*** 只处理get方法**/
                if (methodName.startsWith("get")) {
                    try {
                        Object result = method.invoke(entity);
                        if (result != null) {
                            EntityHandlerFactory.createHandler(methodName, dialogue, entity).handle(imeInfo,
                                    candidateListener);
                        } else {
                            candidateListener.onStateCandidates(CandidateState.STATE_SMART, null);
                        }
                    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                        Logger.errorWithCode(TAG, imeInfo.getCode(), "parseChatNluResult invoke entity method error : " + e);
                    }
                }
            }
        } else {
            Logger.infoWithCode(TAG, imeInfo.getCode(), "parseChatNluResult nlu result entity is empty.");
        }
        List<Intention> intentions = nluResponse.getIntentions();
        if (!EmptyUtil.isEmpty(intentions)) {
            List<String> hasHandledIntentions = new ArrayList<>();
            IIntentionCandidateHandler handler = null;
            // Every intention name is recorded, but only the first one with a registered handler
            // is handled, giving the single report that countNluResults budgets for intentions.
            // Once found, handler keeps that value because the factory is not called again.
            for (Intention intention : intentions) {
                hasHandledIntentions.add(intention.getName());
                if (!hasHandledIntention) {
                    handler = IntentionHandlerFactory.createHandler(intention.getName());
                    if (handler != null) {
                        /**只处理第一个Intention**/
                        handler.handleIntention(imeInfo, intention, candidateListener);
                        hasHandledIntention = true;
                    }
                }
            }
            /**缓存意图名称**/
            SmartCandidateCache.setPendingSuggestions(hasHandledIntentions);
            // When no intention had a handler, the default handler, called with null arguments,
            // supplies the one expected intention report.
            if (handler == null) {
                /**没有对应处理器时使用默认处理**/
                new DefaultIntentionHandler().handleIntention(null, null, candidateListener);
            }
        } else {
            Logger.infoWithCode(TAG, imeInfo.getCode(), "parseChatNluResult nlu result intention is empty.");
        }
    }

    /**
     * Example: an entity class with 5 declared fields plus a non-empty intention list gives 6, and
     * an entity alone gives 5. A null response gives 0. The intention list counts as one whatever
     * its size.
     */
    private int countNluResults(int sessionId, NluResponse nluResponse) {
        if (nluResponse == null) {
            Logger.infoWithCode(TAG, sessionId, "getTotal nlu response is null.");
            return 0;
        }
        int total = 0;
        if (nluResponse.getEntity() != null) {
            int entitySize = Entity.class.getDeclaredFields().length;
            total += entitySize;
            Logger.debugWithCode(TAG, sessionId, "getTotal Entity size : " + entitySize);
        }
        if (!EmptyUtil.isEmpty(nluResponse.getIntentions())) {
            Logger.debugWithCode(TAG, sessionId, "getTotal intention size : "
                    + nluResponse.getIntentions().size());
            total += 1;
        }
        return total;
    }

    private String getIntentionName(CandidateWord candidateWord) {
        if (candidateWord == null) {
            return null;
        }
        Intention intention = candidateWord.getIntention();
        if (intention == null) {
            return null;
        }
        return intention.getName();
    }

    /**
     * 汇总各处理器的结果，全部返回后统一回调
     */
    private static class SmartCandidateListener implements ICandidateListener {

        /**
         * True when the caller was already answered, in which case every state report is dropped.
         */
        boolean callbackSent;

        int count = 0;

        int expectedCount = 0;

        List<CandidateWord> results = new ArrayList<>();

        ICandidateMgrListener listener;

        /**
         * Ends as the state of the last report that carried candidates, and stays STATE_SMART if
         * none did.
         */
        CandidateState state = CandidateState.STATE_SMART;

        public SmartCandidateListener(boolean calledback, int total, ICandidateMgrListener listener) {
            this.listener = listener;
            this.expectedCount = total;
            this.callbackSent = calledback;
        }

        @Override
        public void onStateCandidates(CandidateState statement, List<CandidateWord> candidates) {
            if (callbackSent) {
                Logger.debug(TAG, "onParseComplete has callback already, ignore.");
                return;
            }
            if (!EmptyUtil.isEmpty(candidates)) {
                results.addAll(candidates);
                state = statement;
            }
            // Empty reports count too, so handlers with nothing to offer still let the total be
            // reached. Because the test is exact equality, the merged callback fires once, when
            // the last expected report arrives. For example, with 3 expected, reports of nothing,
            // [a] and [b, c] deliver [a, b, c] after the third.
            count ++;
            if (count == expectedCount) {
                listener.onStateChanged(state, results);
            }
        }

        @Override
        public void onResponseCandidates(ResponseCode code, CandidateState statement,
                                         List<CandidateWord> candidates) {
            // Response reports bypass both the count and the hold flag and go straight to the
            // caller.
            listener.onResponse(code, statement, candidates);
        }

        @Override
        public void onWordList(List<String> words) {
            // Word lists are ignored here; only log lines are written.
            Logger.info(TAG, "onDictUpdate start.");
            Logger.info(TAG, "onDictUpdate end.");
        }
    }

}
