/*
 * Public entry point that validates requests, forwards them to the local service binding and turns
 * the returned JSON into ResponseResult. Each query type has a two-argument form that passes a
 * null listener to the three-argument form. The package-private merge methods rewrite a successful
 * segmentation or part-of-speech reply so that user words found by UserExtendWord replace the runs
 * of segmented words that spell them. SegmentListener and PosListener apply these merges to
 * asynchronous replies.
 */
package com.huawei.hiai.nlu.sdk;

import android.content.Context;

import com.huawei.hiai.nlu.model.ResponseResult;
import com.huawei.hiai.nlu.model.WordBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供开放的API接口
 *
 */
public class NLUAPIService {
    private static final String TAG = NLUAPIService.class.getSimpleName();
    private static NLUAPIService INSTANCE = new NLUAPIService();

    /**
     * Shared by all merge calls; while it holds no trie, isLoaded() is false and both merge
     * methods return their input unchanged.
     */
    private static UserExtendWord userExtendWord = new UserExtendWord();


    /**
     * 获取单例
     */
    public static final NLUAPIService getInstance() {
        return INSTANCE;
    }

    public void init(Context context, OnResultListener<Integer> listener, boolean needsInit) {
        NLUAPILocalService.getInstance().init(context, listener, needsInit);
    }

    /**
     * 获取词语切分
     */
    public ResponseResult getWordSegment(String req, int reqType) {
        // Delegates with no listener, so only the returned result carries the reply.
        return getWordSegment(req, reqType, null);
    }

    /**
     * 获取词语切分
     */
    public ResponseResult getWordSegment(String req, int reqType, OnResultListener<ResponseResult> listener) {
        // Results take one of three shapes: code 2 "requestJson invalid" for a null request, code
        // 2 "reqType invalid" for any type other than INVOKE_TYPE_LOCAL (0), or the parsed service
        // reply, which is code 4 when the local service returned null.
        if (req != null) {
            if (reqType == NLUConstants.INVOKE_TYPE_LOCAL) {
                String jsonResult = NLUAPILocalService.getInstance().getWordSegment(req, listener);
                return ResponseResult.parse(jsonResult);
            } else {
                LogUtil.warn(TAG, "Now only supprot local invoke type!");
                return new ResponseResult(2, "reqType invalid");
            }
        }
        return new ResponseResult(2, "requestJson invalid");
    }

    /**
     * 获取实体识别
     */
    public ResponseResult getEntity(String req, int reqType) {
        return getEntity(req, reqType, null);
    }

    /**
     * 获取实体识别
     */
    public ResponseResult getEntity(String req, int reqType, OnResultListener<ResponseResult> listener) {
        if (req != null) {
            // Uses the same validation as getWordSegment; only INVOKE_TYPE_LOCAL reaches the
            // service.
            if (reqType == NLUConstants.INVOKE_TYPE_LOCAL) {
                String jsonResult = NLUAPILocalService.getInstance().getEntity(req, listener);
                return ResponseResult.parse(jsonResult);
            } else {
                LogUtil.warn(TAG, "Now only supprot local invoke type!");
                return new ResponseResult(2, "reqType invalid");
            }
        }
        return new ResponseResult(2, "requestJson invalid");
    }

    /**
     * 获取chatNlp结果
     */
    public ResponseResult getChatNlpResult(String req, int reqType) {
        return getChatNlpResult(req, reqType, null);
    }

    /**
     * 获取chatNlp结果
     */
    public ResponseResult getChatNlpResult(String req, int reqType, OnResultListener<ResponseResult> listener) {
        if (req != null) {
            if (reqType == NLUConstants.INVOKE_TYPE_LOCAL) {
                String jsonResult = NLUAPILocalService.getInstance().getChatNlpResult(req, listener);
                return ResponseResult.parse(jsonResult);
            } else {
                LogUtil.warn(TAG, "Now only supprot local invoke type!");
                return new ResponseResult(2, "reqType invalid");
            }
        }
        return new ResponseResult(2, "requestJson invalid");
    }

    /**
     * 注销功能
     */
    public void destroy() {
        // Only unbinds; the listener and the stored context stay in the local service.
        NLUAPILocalService.getInstance().unbind();
    }

    /**
     * 将用户词语合并到分词的返回结果当中  该功能下必须用户词语已被加载
     */
    final ResponseResult mergeUserWordsIntoSegment(ResponseResult responseResult) {

        // Only a loaded dictionary and a successful reply are processed. Every other case returns
        // the argument as is, and so do a missing "words" key, no user words found and a JSON
        // error.
        if (userExtendWord.isLoaded() && responseResult != null && responseResult.getCode() == 0) {
            String json = responseResult.getRawJson();
            try {
                JSONObject info = new JSONObject(json);
                if (info.has("words")) {
                    List<WordBean> words = new ArrayList<>();
                    JSONArray jsonArray = info.getJSONArray("words");
                    StringBuilder builder = new StringBuilder();
                    // The words are joined with no separator to rebuild the text that the
                    // dictionary is scanned against and that occurrence counts use.
                    for (int i = 0, len = jsonArray.length(); i < len; i++) {
                        String w = jsonArray.getString(i);
                        WordBean word = new WordBean();
                        word.setWord(w);
                        builder.append(w);
                        words.add(word);
                    }
                    List<WordBean> extendWords = new ArrayList<>();
                    // scanExtendWords maps each user word found to its stored value, which becomes
                    // the merged word's tag; it returns null for empty text.
                    Map<String, String> extendMap = userExtendWord.scanExtendWords(builder.toString());
                    if (null != extendMap && !extendMap.isEmpty()) {
                        for (Map.Entry<String, String> entry : extendMap.entrySet()) {
                            WordBean wd = new WordBean(entry.getKey(), entry.getValue());
                            extendWords.add(wd);
                        }
                    }
                    if (!extendWords.isEmpty()) {
                        // Merges run one user word at a time, each on the list left by the
                        // previous merge, in HashMap iteration order. Example: words ["a","b","c"]
                        // with user word "ab" become ["ab","c"].
                        for (WordBean eWord : extendWords) {
                            Map<Integer, Integer> mapP = CommonFun.findMatchPositions(words, eWord, builder.toString());
                            CommonFun.applyUserWord(eWord, mapP, words);
                        }
                        List<String> list = new ArrayList<>();
                        for (WordBean word : words) {
                            list.add(word.getWord());
                        }
                        info.put("words", new JSONArray(list));
                        // Reparsing the edited JSON yields a new result whose raw JSON holds the
                        // merged list; the input object is not modified.
                        return ResponseResult.parse(info.toString());
                    }
                }
            } catch (JSONException e) {
                LogUtil.error(TAG, "getWordSegmentWithUserWord err: JSONException");
            }
        }

        return responseResult;
    }

    /**
     * 将用户词语合并到词性的返回结果当中  该功能下必须用户词语已被加载
     */
    final ResponseResult mergeUserWordsIntoPos(ResponseResult responseResult) {

        // Mirrors mergeUserWordsIntoSegment but reads and writes the "pos" array of word and tag
        // objects.
        if (userExtendWord.isLoaded() && responseResult != null && responseResult.getCode() == 0) {
            String json = responseResult.getRawJson();
            try {
                JSONObject info = new JSONObject(json);
                if (info.has("pos")) {
                    List<WordBean> words = new ArrayList<>();
                    JSONArray jsonArray = info.getJSONArray("pos");
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0, len = jsonArray.length(); i < len; i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String word = obj.getString("word");
                        String tag = obj.getString("tag");
                        // Segmented words keep the tags from the reply, while a merged run takes
                        // the user word's value as its tag.
                        WordBean wordBean = new WordBean(word, tag);
                        builder.append(word);
                        words.add(wordBean);
                    }
                    List<WordBean> extendWords = new ArrayList<>();
                    Map<String, String> extendMap = userExtendWord.scanExtendWords(builder.toString());
                    if (null != extendMap && !extendMap.isEmpty()) {
                        for (Map.Entry<String, String> entry : extendMap.entrySet()) {
                            WordBean wd = new WordBean(entry.getKey(), entry.getValue());
                            extendWords.add(wd);
                        }
                    }
                    if (!extendWords.isEmpty()) {
                        for (WordBean eWord : extendWords) {
                            Map<Integer, Integer> mapP = CommonFun.findMatchPositions(words, eWord, builder.toString());
                            CommonFun.applyUserWord(eWord, mapP, words);
                        }
                        JSONArray array = new JSONArray();
                        for (WordBean word : words) {
                            JSONObject obj = new JSONObject();
                            obj.put("word", word.getWord());
                            obj.put("tag", word.getTag());
                            array.put(obj);
                        }
                        info.put("pos", array);
                        return ResponseResult.parse(info.toString());
                    }
                }
            } catch (JSONException e) {
                LogUtil.error(TAG, "getWordPosWithUserWord err: JSONException");
            }
        }

        return responseResult;
    }

}
