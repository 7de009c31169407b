/*
 * Offers past inputs from ImeDaoImpl as candidates when the text before the cursor passes
 * RegexUtil.isEmptyOrEndsWithSpace, and records commits of history words back to storage. History
 * is read only when the intelligent statement setting is on and online voice is unsupported. The
 * words are then filtered, sorted by ScoreComparator and appended. The class never stops the
 * candidate chain.
 */
package com.huawei.hiime.model.candidate;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.DefaultCandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.storage.ImeDaoImpl;
import com.huawei.hiime.model.storage.cache.SmartCandidateCache;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.RegexUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InputHistoryCandidate implements ICandidate {
    @Override
    public boolean collectCandidates(
        ImeInfo imeInfo, List<CandidateWord> wordCollector, DefaultCandidateMgr.DefaultCandidateListener listener) {
        // Without an EditorInfo there is no package name to query by, so nothing is added.
        if (imeInfo.getEditorInfo() == null) {
            return false;
        }

        if (RegexUtil.isEmptyOrEndsWithSpace(imeInfo.getTextBeforeCursor())) {
            loadInputHistory(imeInfo.getEditorInfo(), wordCollector);
        }
        return false;
    }

    @Override
    public void loadDefaultWords(DefaultCandidateWord words) {
    }

    @Override
    public boolean isWordHandled(CandidateWord word) {
        return false;
    }

    @Override
    public boolean commitWord(CandidateWord word) {
        // Rank -1 leaves the word to other sources. Any other rank is sent as the row id to
        // updateFrequencyById.
        if (-1 == word.getRank()) {
            return false;
        }
        String key = null;
        // Types 13, 15 and 16 select the default, reply or search history table. Example: type 15
        // with rank 42 updates id "42" in replyInputHistory and returns true, which ends
        // DefaultCandidateMgr.commitWord's loop.
        switch (word.getType()) {
            case 13:
                key = "defaultInputHistory";
                break;
            case 15:
                key = "replyInputHistory";
                break;
            case 16:
                key = "searchInputHistory";
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(key)) {
            ImeDaoImpl.getInstance().updateFrequencyById(key, String.valueOf(word.getRank()));
            return true;
        }
        return false;
    }

    private void loadInputHistory(EditorInfo editorInfo, List<CandidateWord> wordCollector) {
        // Both settings are read on each call, so a change takes effect on the next request.
        if (!Settings.getInstance().isIntelligentStatementInput()) {
            return;
        }
        boolean onlineVoice = Settings.getInstance().isOnlineVoiceSupported();
        if (onlineVoice) {
            return;
        }

        String userId = SmartCandidateCache.getSessionKey();
        Logger.debug("InputHistoryCandidate", "getInputHistory userId : " + userId);
        List<CandidateWord> words;
        // With no session key the default history is queried; otherwise the reply history for that
        // key, each used at least 3 times.
        if (TextUtils.isEmpty(userId)) {
            // get default
            words =
                ImeDaoImpl.getInstance()
                    .getInputHistoryByFrequency(
                        "defaultInputHistory",
                        editorInfo.packageName,
                        null,
                        3);
        } else {
            // get reply
            words =
                ImeDaoImpl.getInstance()
                    .getInputHistoryByFrequency(
                        "replyInputHistory",
                        editorInfo.packageName,
                        userId,
                        3);
        }
        // Filtering runs before the emptiness check, so a list that the filter empties adds
        // nothing.
        RegexUtil.filterCandidates(words);
        if (EmptyUtil.isEmpty(words)) {
            return;
        }

        Collections.sort(words, new ScoreComparator());
        wordCollector.addAll(words);
        Logger.info("InputHistoryCandidate", "getInputHistory get search history cache, display.");
    }

    /**
     * Orders by weight descending, then by timestamp descending, with a null word placed first.
     * Example: weights 2.0 and 1.5 put the 2.0 word first, and equal weights put timestamp 200
     * before 100.
     */
    public static class ScoreComparator implements Serializable, Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareWords((CandidateWord) o1, (CandidateWord) o2);
        }

        public int compareWords(CandidateWord o1, CandidateWord o2) {
            if (o1 == null) {
                return -1;
            }

            if (o2 == null) {
                return 1;
            }

            int compare = Double.compare(o1.getWeight(), o2.getWeight());
            if (compare > 0) {
                return -1;
            } else if (compare < 0) {
                return 1;
            }

            if (o1.getTimestamp() > o2.getTimestamp()) {
                return -1;
            } else if (o1.getTimestamp() < o2.getTimestamp()) {
                return 1;
            }

            return 0;
        }
    }
}
