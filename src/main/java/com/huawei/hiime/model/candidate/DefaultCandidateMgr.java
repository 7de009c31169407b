/*
 * Keeps one shared registry of candidate sources keyed by type name and runs them for each
 * request. getCandidates picks an ordered list of type names from the scene code. It asks each
 * registered source in turn to add words to one shared list until a source returns true. It then
 * derives a bar state from the type that stopped the run and from the last word, and hands both to
 * the caller's listener. loadDefaultCandidateWords sends a parsed asset file to every source in
 * the background, and isWordHandled and commitWord ask each source until one claims the word.
 */
package com.huawei.hiime.model.candidate;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.TaskExecutor;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.DefaultCandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.candidate.nlu.ICandidateListener;
import com.huawei.hiime.presenter.CandidateWordPresenter;
import com.huawei.hiime.util.EditViewUtil;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.FileUtil;
import com.huawei.hiime.util.GsonUtil;
import com.huawei.hiime.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DefaultCandidateMgr {

    /**
     * Registry of candidate sources. Its keys are the same strings that getCandidateTypes returns,
     * so runCandidateTypes skips any type name missing here without error.
     */
    private Map<String, ICandidate> candidates = new HashMap<>();

    /**
     * Created lazily by getInstance. That method is synchronized, so concurrent first calls still
     * build only one instance.
     */
    private static volatile DefaultCandidateMgr instance;

    /**
     * Registers fourteen sources, one per type key. A new source needs both an entry here and its
     * key in one or more scene lists of getCandidateTypes, or it never runs.
     */
    private DefaultCandidateMgr() {
        candidates.put("clipboard", new ClipboardCandidate());
        candidates.put("pwd", new PasswordCandidate());
        candidates.put("auto_fill", new AutoFillCandidate());
        candidates.put("input_history", new InputHistoryCandidate());
        candidates.put("prefix_match", new PrefixMatchCandidate());
        candidates.put("phone_num", new PhoneNumCandidate());
        candidates.put("calendar", new CalendarCandidate());
        candidates.put("compute", new ComputerCandidate());
        candidates.put("emoji", new EmojiCandidate());
        candidates.put("english_associate", new EnglishAssociateCandidate());
        candidates.put(
            "simplified_chinese_associate", new SimplifiedChineseAssociateCandidate());
        candidates.put("punctuation", new PunctuationCandidate());
        candidates.put("continue_input", new ContinueInputCandidate());
        candidates.put("open", new OpenCandidate());
    }

    public static synchronized DefaultCandidateMgr getInstance() {
        if (instance == null) {
            instance = new DefaultCandidateMgr();
        }
        return instance;
    }

    /**
     * Runs on TaskExecutor, so the asset read and JSON parse happen off the calling thread. The
     * method returns at once and the sources receive their defaults later.
     */
    public void loadDefaultCandidateWords() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String data = FileUtil.readAssetText(ChocolateApp.getInstance(), "default_candidate_words.json");
                DefaultCandidateWord word = GsonUtil.fromJson(data, DefaultCandidateWord.class);
                // A missing asset or unparsable JSON gives null here. The load is then abandoned
                // and no source gets default words.
                if (word == null) {
                    Logger.error("DefaultCandidateMgr", "init get assets content null.");
                    return;
                }
                // Every source receives the same parsed object, including sources whose
                // loadDefaultWords does nothing.
                for (Iterator<Map.Entry<String, ICandidate>> it = candidates.entrySet().iterator();
                     it.hasNext(); ) {
                    Map.Entry<String, ICandidate> entry = it.next();
                    entry.getValue().loadDefaultWords(word);
                }
            }
        });
    }

    /**
     * Synchronous: the listener's onStateChanged is called before this returns, with the collected
     * words, which may be an empty list. imeInfo must be non-null because its EditorInfo is read
     * right away.
     */
    public void getCandidates(
            int scene, ImeInfo imeInfo, ICandidateMgrListener listener) {
        // 结果监听
        DefaultCandidateListener mgrListener = new DefaultCandidateListener(listener);
        List<CandidateWord> candidateWords = new ArrayList<>();
        List<String> candidateTypes = getCandidateTypes(scene, imeInfo.getEditorInfo());
        // type is the key of the source that stopped the run. It is null when no list applied or
        // when every source returned false.
        String type = runCandidateTypes(imeInfo, candidateTypes, candidateWords, mgrListener);
        CandidateWordPresenter.CandidateState state = getCandidateState(type, candidateWords);
        mgrListener.onStateCandidates(state, candidateWords);
    }

    /**
     * Asks sources in HashMap iteration order, which is not defined and does not follow scene
     * order. Any one source claiming the word makes the result true.
     */
    public boolean isWordHandled(CandidateWord word) {
        for (Map.Entry<String, ICandidate> entry : candidates.entrySet()) {
            if (entry.getValue().isWordHandled(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first source whose commitWord returns true, so sources after the claiming one
     * are not called. The order is the HashMap's undefined iteration order.
     */
    public void commitWord(CandidateWord word) {
        for (Map.Entry<String, ICandidate> entry : candidates.entrySet()) {
            if (entry.getValue().commitWord(word)) {
                break;
            }
        }
    }

    /**
     * Returns null for a null or empty list, which is what an unsupported URL edit view produces.
     */
    private String runCandidateTypes(
            ImeInfo imeInfo, List<String> types, List<CandidateWord> candidateWords, DefaultCandidateListener listener) {
        if (EmptyUtil.isEmpty(types)) {
            return null;
        }
        // Timing baseline. It moves to curTime only after a source returns false, so each logged
        // cost is the time spent in that one source. Example: if the first source ends at +4 ms
        // and the second at +10 ms, the second logs a cost of 6.
        long lastTime = System.currentTimeMillis();
        for (String type : types) {
            if (!candidates.containsKey(type)) {
                continue;
            }
            // Each source appends to or reorders the shared candidateWords list. A true return
            // means later types in the list are not run.
            boolean ret = candidates.get(type).collectCandidates(imeInfo, candidateWords, listener);
            long curTime = System.currentTimeMillis();
            Logger.debugWithCode(
                "DefaultCandidateMgr",
                imeInfo.getCode(),
                "getCandidates end with type("
                    + type
                    + ") cost : "
                    + (curTime - lastTime)
                    + " candidateWords size = "
                    + candidateWords.size()
                    + ", ret = "
                    + ret);
            if (ret) {
                return type;
            } else {
                lastTime = curTime;
            }
        }
        return null;
    }

    /**
     * Maps the scene code to an ordered list of type keys. Order matters because earlier sources
     * run first and can stop later ones. A scene code that no predicate matches still gets the
     * clipboard source.
     */
    private List<String> getCandidateTypes(int scene, EditorInfo edit) {
        if (isFullFeatureScene(scene)) {
            return Arrays.asList(
                    "clipboard",
                    "open",
                    "auto_fill",
                    "phone_num",
                    "prefix_match",
                    "calendar",
                    "compute",
                    "input_history",
                    "simplified_chinese_associate",
                    "emoji",
                    "punctuation",
                    "continue_input");
        } else if (isNoOpenScene(scene)) {
            return Arrays.asList(
                    "clipboard",
                    "auto_fill",
                    "phone_num",
                    "prefix_match",
                    "calendar",
                    "compute",
                    "punctuation",
                    "continue_input");
        } else if (isPasswordScene(scene)) {
            return Arrays.asList(
                    "clipboard", "pwd");
        } else if (isEnglishScene(scene)) {
            return Arrays.asList(
                    "clipboard",
                    "open",
                    "auto_fill",
                    "phone_num",
                    "prefix_match",
                    "compute",
                    "english_associate",
                    "emoji",
                    "punctuation");
        } else if (isUrlScene(scene)) {
            // An unsupported URL edit view gets null, so no source runs and the state stays idle.
            if (EditViewUtil.isUnsupportedEditView(edit)) {
                return null;
            } else {
                return Arrays.asList(
                        "clipboard",
                        "open",
                        "auto_fill",
                        "phone_num",
                        "prefix_match",
                        "compute");
            }
        } else if (isNumberScene(scene)) {
            return Arrays.asList(
                    "clipboard",
                    "auto_fill",
                    "prefix_match",
                    "phone_num",
                    "pwd");
        } else if (isLimitedScene(scene)) {
            return Arrays.asList(
                    "clipboard", "prefix_match");
        } else {
            return Arrays.asList("clipboard");
        }
    }

    /**
     * Static. A null or empty type, or any type other than the two cases below, yields idle.
     * Example: type compute with any words gives STATE_IDLE.
     */
    public static CandidateWordPresenter.CandidateState getCandidateState(
            String type, List<CandidateWord> candidateWords) {
        CandidateWordPresenter.CandidateState state = CandidateWordPresenter.CandidateState.STATE_IDLE;
        if (TextUtils.isEmpty(type)) {
            return state;
        }
        switch (type) {
            case "continue_input":
            case "english_associate":
                // 末位候选类型为 53 时进入预测状态
                if (!EmptyUtil.isEmpty(candidateWords)
                        && 53 == candidateWords.get(candidateWords.size() - 1).getType()) {
                    state = CandidateWordPresenter.CandidateState.STATE_PREDICT;
                }
                break;
            default:
                break;
        }
        return state;
    }

    /**
     * Each predicate compares the scene code with fixed values by exact equality, and no value
     * appears in two predicates.
     */
    private boolean isFullFeatureScene(int scene) {
        return 285282560 == scene
            || 301993984 == scene
            || 335548416 == scene;
    }

    private boolean isNoOpenScene(int scene) {
        return 822153472 == scene
            || 838864896 == scene;
    }

    private boolean isPasswordScene(int scene) {
        return 12582912 == scene
            || 553718032 == scene;
    }

    private boolean isEnglishScene(int scene) {
        return 553718016 == scene
            || 553718048 == scene
            || 553718064 == scene
            || 553718080 == scene;
    }

    private boolean isUrlScene(int scene) {
        return 1052672 == scene
            || 14684160 == scene;
    }

    private boolean isNumberScene(int scene) {
        return 11538432 == scene;
    }

    private boolean isLimitedScene(int scene) {
        return 270536784 == scene
            || 271585360 == scene
            || 538972240 == scene
            || 540020816 == scene;
    }

    /**
     * Adapter handed to every source. Only onStateCandidates reaches the manager's listener, as
     * onStateChanged. The other two callbacks have empty bodies, so calls to them have no effect.
     */
    static class DefaultCandidateListener implements ICandidateListener {

        private ICandidateMgrListener listener;

        public DefaultCandidateListener(ICandidateMgrListener listener) {
            this.listener = listener;
        }

        @Override
        public void onWordList(List<String> words) {
        }

        @Override
        public void onResponseCandidates(
            CandidateWordPresenter.ResponseCode code,
            CandidateWordPresenter.CandidateState state,
            List<CandidateWord> candidateWords) {

        }

        @Override
        public void onStateCandidates(
            CandidateWordPresenter.CandidateState state, List<CandidateWord> candidateWords) {
            listener.onStateChanged(state, candidateWords);
        }
    }
}
