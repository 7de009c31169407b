/*
 * Runs cloud candidate lookups for pinyin input on a dedicated HandlerThread and posts results as
 * what 1023 messages to a handler set by the caller. queryCandidates validates the pinyin, records
 * it as the current pinyin and replaces any pending query, so only the newest request waits in the
 * queue. The worker first reuses the last result for the same pinyin and target package, then the
 * database cache, and only then the network. lastQueryInfo and currentQueryInfo are shared between
 * the worker and the caller's thread, and onCandidateSelected updates them and the database's
 * selection counts after a candidate is committed. arg1 marks cloud results (1), cache results (2
 * or 3), failures (4) and invalid input (6).
 */
package com.huawei.hiime.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.huawei.hiime.LatinIME;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.storage.DBHelper;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud Candidate controller.
 * <br>
 * Package: com.huawei.hiime.cloud
 */

public class CloudCandidatesController {
    private static final String TAG = "CloudCandidatesController";
    private HandlerThread handlerThread = null;
    private Handler queryHandler = null;
    private Handler resultHandler = null;
    private Context context;
    /**
     * Read from settings at construction and on every onSettingChanged. Only onCandidateSelected
     * consults it; queries are sent whatever its value.
     */
    private boolean cloudEnabled = false;
    /**
     * The result most recently sent to the result handler, reused by processQuery when the same
     * pinyin and target package come again.
     */
    private QueryInfo lastQueryInfo;
    /**
     * The result now on screen. It is set to null after a candidate is selected, so a second
     * selection is ignored until a new result is sent.
     */
    private QueryInfo currentQueryInfo;
    /**
     * Pinyin of the latest request; handleResult compares it with a finished network query to drop
     * replies that came too late.
     */
    private String currentPinyin;

    public CloudCandidatesController(Context context) {
        this.context = context;
        // With a null context neither the settings nor the query thread are set up.
        if (this.context == null) {
            return;
        }
        loadSettings();
        startQueryThread();
    }

    private synchronized void startQueryThread() {
        handlerThread = new HandlerThread("cloud-candidate");
        handlerThread.start();

        queryHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only what 1 carries a QueryInfo, and the runnable runs directly on this looper's
                // thread rather than being posted.
                if (msg.what == 1) {
                    QueryInfo input = (QueryInfo) msg.obj;
                    if (input != null) {
                        QueryCloudCandidateRunnable runnable = new QueryCloudCandidateRunnable(input);
                        runnable.run();
                    }
                }
            }
        };
    }

    public void setResultHandler(Handler handler) {
        resultHandler = handler;
    }

    /**
     * Called after the user commits a candidate. It records how the shown result fared in the
     * database, then sets unselectedTimes and selected to decide how lastQueryInfo is sent if the
     * same pinyin is queried again.
     */
    public void onCandidateSelected(CandidateWord word, boolean fromCloud) {
        if (currentQueryInfo == null || !cloudEnabled || TextUtils.isEmpty(currentQueryInfo.pinyin)) {
            return;
        }
        lastQueryInfo = currentQueryInfo;
        int selectionType = getSelectionType(word);
        if (selectionType != 0) {
            // saveUserSelectInfo returns the stored count for this pinyin and word; counts up to 3
            // are copied into unselectedTimes, and larger counts leave it unchanged.
            int selectedTimes = DBHelper.getInstance(context).saveUserSelectInfo(currentQueryInfo
                    .pinyin, currentQueryInfo.word, currentQueryInfo.pinyinType, selectionType);
            // 达到最大限制后就为不显示
            if (selectedTimes <= 3) {
                lastQueryInfo.unselectedTimes = selectedTimes;
            }

        } else {
            // Choosing the cloud word, either from the cloud source or as a type 42 word, sets
            // unselectedTimes to -1; sendCacheResult later turns that into arg1 2 for type 1
            // pinyin.
            if (fromCloud) {
                lastQueryInfo.unselectedTimes = -1;
            } else if (word.getType() == 42) {
                lastQueryInfo.unselectedTimes = -1;
            }
        }

        // 上屏方式，修改状态
        if (fromCloud) {
            //用户已经从云端选过
            lastQueryInfo.selected = true;
        } else {
            // Below 3 unselected times the entry counts as selected only for a type 42 word. At 3
            // or more it is marked neither selected nor cached, so a repeat query for the same
            // pinyin sends it again as a cloud result.
            if (lastQueryInfo.unselectedTimes < 3) {
                lastQueryInfo.selected = word.getType() == 42;
            } else {
                lastQueryInfo.selected = false;
                lastQueryInfo.fromCache = false;
            }
        }
        currentQueryInfo = null;
    }

    /**
     * Returns 1 when a non-42 word is committed while a cached result is showing. Returns -1 when
     * a type 42 word's text equals the shown word and the shown pinyin is still the latest one.
     * Otherwise returns 0, which skips the database write.
     */
    private int getSelectionType(CandidateWord word) {
        if (word.getType() != 42 && currentQueryInfo.fromCache) {
            // 本地候选
            return 1;
        } else if (!TextUtils.isEmpty(currentQueryInfo.pinyin) && word.getType() == 42) {
            // 拼音和候选完全相同，认为是云候选
            String currentPinyin = getCurrentPinyin();
            if (TextUtils.equals(word.getDisplayText(), currentQueryInfo.word)
                && TextUtils.equals(currentQueryInfo.pinyin, currentPinyin)) {
                return -1;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Tells the result handler that no query was made, with arg1 6.
     */
    private void sendNoQueryStatus() {
        Message message = Message.obtain();
        message.what = 1023;
        message.arg1 = 6;
        sendToResultHandler(message);
    }

    /**
     * Messages are dropped while no result handler is set.
     */
    private void sendToResultHandler(Message msg) {
        if (resultHandler != null) {
            resultHandler.sendMessage(msg);
        }
    }

    /**
     * Drops a queued query and lets the looper finish messages already due before the thread ends.
     */
    public synchronized void release() {
        queryHandler.removeMessages(1);
        handlerThread.quitSafely();
    }

    public boolean isCloudEnabled() {
        return cloudEnabled;
    }

    public synchronized void queryCandidates(int pinyinType, String pinyin) {
        if (!isValidPinyin(pinyinType, pinyin)) {
            sendNoQueryStatus();
            Logger.info(TAG, "Invalid pinyin:" + "Pinyin type: " + pinyinType);
            return;
        }

        QueryInfo query = new QueryInfo(pinyinType, pinyin);
        currentPinyin = pinyin;
        // Removing queued what 1 messages first means a burst of keystrokes leaves only the newest
        // query waiting; a query already running is not interrupted.
        queryHandler.removeMessages(1);
        Message msg = queryHandler.obtainMessage(1, query);
        queryHandler.sendMessage(msg);
    }

    /**
     * Type 2 accepts a digit followed by digits and apostrophes, e.g. 64'426, and type 1 accepts
     * lowercase letters only, e.g. nihao. Any other type, or null, is invalid.
     */
    private boolean isValidPinyin(int pinyinType, String pinyin) {
        boolean matched = false;
        if (pinyin == null) {
            return false;
        }

        if (pinyinType == 2) {
            Pattern pattern = Pattern.compile("^[\\d][\\d']*");
            matched = pattern.matcher(pinyin).matches();
        } else if (pinyinType == 1) {
            Pattern pattern = Pattern.compile("^[a-z]+");
            matched = pattern.matcher(pinyin).matches();
        }

        if (!matched) {
            Logger.debug(TAG, "pinyin is invalid");
        }
        return matched;
    }

    private void loadSettings() {
        cloudEnabled = Settings.getInstance().isCloudCandidate();
    }

    public void onSettingChanged(String key) {
        Logger.info(TAG, "setting changed:" + key);
        loadSettings();
    }

    private synchronized String getCurrentPinyin() {
        return currentPinyin;
    }

    /**
     * Holds one query and its result. For a type other than 1 or 2 the constructor leaves
     * pinyinType 0 and pinyin null, which processQuery answers with arg1 4.
     */
    static class QueryInfo {
        int pinyinType = 0;
        String pinyin = null;

        // Query result
        String word = null;
        String serverMessage = null;
        String targetPackage = null;

        boolean fromCache = false;
        boolean selected = false;
        int unselectedTimes = 0;

        QueryInfo(int pinyinType, String pinyin) {
            if (pinyinType != 1 && pinyinType != 2) {
                Logger.error(TAG, "invalid pinyin type");
                return;
            }

            this.pinyinType = pinyinType;
            this.pinyin = pinyin;
            LatinIME latinIME = LatinIME.getLatinIME();
            if (latinIME != null) {
                // The target package is stored at creation, so a reused result only matches while
                // typing in the same app.
                targetPackage = latinIME.getTargetPackage();
            }
        }

        @Override
        public String toString() {
            StringBuilder info = new StringBuilder();
            if (pinyinType == 1) {
                info.append("Pinyin type: ").append("QWERTY");
            } else if (pinyinType == 2) {
                info.append("Pinyin type: ").append("QWERTY");
            } else {
                info.append("Pinyin type: ").append("INVALID");
            }
            info.append("; Pinyin: ").append(pinyin).append("; result: ").append(word).append("; fromCache: ")
                    .append(fromCache).append("; un-selected times: ").append(unselectedTimes)
                    .append(": cloud server message:")
                    .append(serverMessage);
            return info.toString();
        }
    }

    class QueryCloudCandidateRunnable implements Runnable {
        QueryInfo queryInfo;

        QueryCloudCandidateRunnable(QueryInfo input) {
            queryInfo = input;
        }

        @Override
        public void run() {
            processQuery(queryInfo);
        }

        /**
         * Tries three sources in order and stops at the first one that gives a result: the last
         * result, the database cache, then a blocking network request.
         */
        void processQuery(QueryInfo query) {
            if (query == null || query.pinyinType == 0 || TextUtils.isEmpty(query.pinyin)) {
                Message message = Message.obtain();
                message.what = 1023;
                message.arg1 = 4;
                sendToResultHandler(message);
                Logger.info(TAG, "pinyin is null or invalid pinyin type, do not query");
                return;
            }
            // Reuse needs the same pinyin, the same target package and a non-empty last word. An
            // unselected cloud result is sent again as cloud, and anything else as cache.
            if (lastQueryInfo != null && query.pinyin.equals(lastQueryInfo.pinyin)
                    && TextUtils.equals(query.targetPackage, lastQueryInfo.targetPackage) && !TextUtils
                    .isEmpty(lastQueryInfo.word)) {
                if (!lastQueryInfo.fromCache && !lastQueryInfo.selected) {
                    sendCloudResult(lastQueryInfo);
                    Logger.info(TAG,
                            "From LastQueryInfo, sendQueryFromCloudMsg, Will be shown on the CloudCandidatePopupWindow");
                } else {
                    sendCacheResult(lastQueryInfo);
                    Logger.info(TAG,
                            "From LastQueryInfo, sendQueryFromCacheMsg, Will be shown on the HorizontalCandidateView");
                }
                return;
            }

            if (queryFromDb(query)) {
                Logger.info(TAG, "From DB, sendQueryFromCacheMsg, Will be shown on the"
                        + " HorizontalCandidateView");
                return;
            }

            String body = buildRequestBody(query.pinyin);
            CloudCandidateRequestHelper.RequestResult requestResult = CloudCandidateRequestHelper
                    .getInstance().requestCandidates(body);
            handleResult(requestResult);
        }

        /**
         * The body is a JSON object holding the pinyin and, when an IME exists, its target
         * package; after a JSONException the fields put so far are still sent.
         */
        private String buildRequestBody(String pinyin) {
            JSONObject body = new JSONObject();
            try {
                body.put("pinyin", pinyin);
                LatinIME latinIME = LatinIME.getLatinIME();
                if (latinIME != null) {
                    body.put("package", latinIME.getTargetPackage());
                }
            } catch (JSONException e) {
                Logger.error(TAG, "QueryCloudCandidateRunnable JSONException");
            }

            return body.toString();
        }

        private void handleResult(CloudCandidateRequestHelper.RequestResult requestResult) {
            if (requestResult == null) {
                Logger.warn(TAG, "Result is empty, perhaps lack of essential components");
                return;
            }

            Logger.debug(TAG, "Result:Code = " + requestResult.getStatusCode());
            // Any status other than 200, including the helper's default -1000 for no response,
            // clears the cloud candidate with arg1 4.
            if (requestResult.getStatusCode() != 200) {
                Message message = Message.obtain();
                message.what = 1023;
                // 获取云侧信息出错，通知清除云候选
                message.arg1 = 4;
                sendToResultHandler(message);
                Logger.debug(TAG, "Request CloudCandidateRequestHelper IME failed");
                return;
            }

            String resultMessage = requestResult.getWord();
            if (!TextUtils.isEmpty(resultMessage)) {
                resultMessage = resultMessage.trim();
            }

            if (!TextUtils.isEmpty(resultMessage)) {
                String pinyin = getCurrentPinyin();
                String inputPinyin = queryInfo.pinyin;
                // 检查相应的返回结果是不是拼音当前的拼音结果
                boolean fromUserWaitRightResp = !TextUtils.isEmpty(pinyin) && pinyin.equals(inputPinyin);
                if (fromUserWaitRightResp) {
                    queryInfo.serverMessage = resultMessage;
                    queryInfo.word = extractFirstWord(queryInfo.serverMessage);
                    sendCloudResult(queryInfo);
                    Logger.debug(TAG, "Request CloudCandidateRequestHelper IME success");
                }
            } else {
                Message message = Message.obtain();
                message.what = 1023;
                message.arg1 = 4;
                sendToResultHandler(message);
                Logger.debug(TAG, "Result.message is none");
            }
        }

        /**
         * Returns the text before the first comma, or the whole string when there is no comma or
         * it starts with one, e.g. "a,b" gives "a" and ",b" gives ",b".
         */
        private String extractFirstWord(@NonNull String word) {
            int commaIndex = word.indexOf(",");
            if (commaIndex == -1 || commaIndex == 0) {
                return word;
            } else {
                return word.substring(0, commaIndex);
            }
        }

        private boolean queryFromDb(QueryInfo query) {
            String[] result = new String[2];
            // queryCloudData fills result with the cached word and its unselected count as text,
            // and the count is parsed into unselectedTimes.
            boolean exist = DBHelper.getInstance(context).queryCloudData(query.pinyin, result, query.pinyinType);
            if (exist) {
                query.word = result[0];
                query.unselectedTimes = Integer.parseInt(result[1]);

                sendCacheResult(query);
                return true;
            }
            return false;
        }

        private void sendCloudResult(QueryInfo query) {
            // Sets both the current and the last query to this one, with fromCache and selected
            // cleared, so the same pinyin before any selection is sent again as cloud.
            currentQueryInfo = query;
            currentQueryInfo.fromCache = false;
            currentQueryInfo.selected = false;
            Message msg = Message.obtain();
            msg.what = 1023;
            msg.arg1 = 1;
            msg.obj = buildMessageMap(query);

            lastQueryInfo = currentQueryInfo;
            sendToResultHandler(msg);
        }

        private void sendCacheResult(QueryInfo query) {
            Message msg = Message.obtain();
            msg.what = 1023;
            // Type 2 always gets arg1 3. Type 1 gets 2 when unselectedTimes is -1, the value set
            // once the cloud word was chosen, and 3 otherwise.
            if (query.pinyinType == 2) {
                msg.arg1 = 3;
            } else {
                msg.arg1 = query.unselectedTimes == -1 ? 2 : 3;
            }

            msg.obj = buildMessageMap(query);
            currentQueryInfo = query;
            currentQueryInfo.fromCache = true;
            lastQueryInfo = query;
            Logger.debug(TAG, "QueryFromCache pinyin:selectedTime=" + query.unselectedTimes);
            sendToResultHandler(msg);
        }

        /**
         * The handler receives only the pinyin and the word, under the keys "pinyin" and "word".
         */
        private Map<String, String> buildMessageMap(QueryInfo queryInfo) {
            Map<String, String> messageList = new HashMap<>();
            messageList.put("pinyin", queryInfo.pinyin);
            messageList.put("word", queryInfo.word);
            return messageList;
        }
    }
}
