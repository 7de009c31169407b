/*
 * Puts cached hourly candidates at the front of the list when the text before the cursor ends with
 * a verb that matches a pending suggestion's category. Pending suggestion names are mapped to
 * categories through LastTextCacheConstant and tried in order. The first category that matches and
 * has a non-empty cache wins and stops the chain.
 */
package com.huawei.hiime.model.candidate;

import android.text.TextUtils;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.DefaultCandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.storage.cache.SmartCandidateCache;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.util.EditViewUtil;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntentionCandidate implements ICandidate {
    @Override
    public boolean collectCandidates(
        ImeInfo imeInfo, List<CandidateWord> wordCollector, DefaultCandidateMgr.DefaultCandidateListener listener) {
        // Each early exit returns false so later types still run.
        if (!Settings.getInstance().isIntelligentStatementInput()) {
            return false;
        }
        if (EditViewUtil.isSearchAction(imeInfo.getEditorInfo())) {
            return false;
        }

        List<String> suggestions = SmartCandidateCache.getPendingSuggestions();
        if (EmptyUtil.isEmpty(suggestions)) {
            return false;
        }

        // Unknown suggestion names map to null categories, which stay in the list and never match
        // in matchesIntention.
        List<String> categories = new ArrayList<>();
        for (String suggestion : suggestions) {
            String category = LastTextCacheConstant.getCategory(suggestion);
            categories.add(category);
        }
        if (EmptyUtil.isEmpty(categories)) {
            return false;
        }

        String psb = imeInfo.getTextBeforeCursor();
        if (TextUtils.isEmpty(psb)) {
            Logger.info("IntentionCandidate", "text before cursor is empty or have no here.");
            return false;
        }

        for (String category : categories) {
            if (!matchesIntention(psb, category)) {
                continue;
            }
            List<CandidateWord> hourlyCandidates = SmartCandidateCache.getHourlyCandidates(category);
            if (EmptyUtil.isEmpty(hourlyCandidates)) {
                continue;
            }
            // Removing first keeps each cached word from appearing twice once the block is placed
            // at index 0.
            wordCollector.removeAll(hourlyCandidates);
            wordCollector.addAll(0, hourlyCandidates);
            return true;
        }

        return false;
    }

    /**
     * Only the final character is tested: 吃 for cate, 去 for restaurant or scenic, 看 for movie and
     * 坐 for flight. Example: "明天去" with category scenic returns true.
     */
    private boolean matchesIntention(String psb, String category) {
        if (psb.endsWith("吃") && TextUtils.equals(category, "cate")) {
            return true;
        }
        if (psb.endsWith("去")
            && (TextUtils.equals(category, "restaurant")
            || TextUtils.equals(category, "scenic"))) {
            return true;
        }
        if (psb.endsWith("看") && TextUtils.equals(category, "movie")) {
            return true;
        }
        if (psb.endsWith("坐") && TextUtils.equals(category, "flight")) {
            return true;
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
        return false;
    }

    /**
     * Maps suggestion query names to category keys. Two queries share cate, and getCategory
     * returns null for any other name.
     */
    public static class LastTextCacheConstant {
        private static final Map<String, String> categoryByQuery = new HashMap<>();

        static {
            categoryByQuery.put("queryMovieToWatch", "movie");
            categoryByQuery.put("queryFlight", "flight");
            categoryByQuery.put(
                "queryTouristDestination", "scenic");
            categoryByQuery.put("queryDelicacy", "cate");
            categoryByQuery.put("queryWhatToEat", "cate");
            categoryByQuery.put(
                "queryWhereToEat", "restaurant");
        }

        public static String getCategory(String query) {
            return categoryByQuery.get(query);
        }
    }
}
