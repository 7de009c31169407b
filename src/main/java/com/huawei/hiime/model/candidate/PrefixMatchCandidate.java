package com.huawei.hiime.model.candidate;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.DefaultCandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.storage.ImeDaoImpl;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.util.EditViewUtil;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.RegexUtil;
import com.huawei.hiime.util.SmartUtils;
import com.huawei.hiime.util.TextUtil;

import java.util.List;

/**
 * 前向匹配候选类
 *
 */
public class PrefixMatchCandidate implements ICandidate {
    @Override
    public void loadDefaultWords(DefaultCandidateWord words) {

    }

    @Override
    public boolean collectCandidates(ImeInfo imeInfo, List<CandidateWord> baseCandidates,
                                     DefaultCandidateMgr.DefaultCandidateListener defaultCandidateListener) {
        // Only the last 50 characters before the cursor are used as the query text.
        List<CandidateWord> candidateWords = queryPrefixHistory(imeInfo.getEditorInfo(),
                TextUtil.getLastChars(imeInfo.getTextBeforeCursor(), 50));
        if (EmptyUtil.isEmpty(candidateWords)) {
            return false;
        }
        // Returns false, so the caller is told not to go on, as soon as any history entry is
        // excluded text or symbols; the entries are still added either way.
        boolean need = true;
        for (CandidateWord word : candidateWords) {
            String text = word.getDisplayText().toString();
            if (RegexUtil.isSpecialText(text) || !RegexUtil.hasNoForbiddenChars(text)) {
                need = false;
                break;
            }
        }
        baseCandidates.addAll(candidateWords);
        return need;
    }

    @Override
    public boolean commitWord(CandidateWord commitWord) {
        // Rank -1 marks a word with no history row to update; type 7 is the only type this class
        // records usage for.
        if (-1 == commitWord.getRank()) {
            return false;
        }
        if (commitWord.getType() != 7) {
            return false;
        }
        /**更新前向匹配词的使用频次**/
        ImeDaoImpl.getInstance().updateFrequencyById("prefixMatchInputHistory", String.valueOf(commitWord.getRank()));
        return true;
    }

    @Override
    public boolean isWordHandled(CandidateWord commitWord) {
        return false;
    }

    /**
     * Returns null, not an empty list, whenever the query is skipped; callers must check for null.
     */
    public static List<CandidateWord> queryPrefixHistory(EditorInfo info, String composingTxt) {
        if (TextUtils.isEmpty(composingTxt)) {
            return null;
        }
        if (!Settings.getInstance().isIntelligentStatementInput()) {
            return null;
        }
        if (EditViewUtil.isPasswordField(info)) {
            return null;
        }
        String pkgName = (info == null) ? null : info.packageName;
        /**交易类app只在账号类输入框中查询**/
        if (SmartUtils.isTradeApp(pkgName) && !EditViewUtil.isAccountKeywordField(info)) {
            return null;
        }
        /**包名不在支持范围内时不查询**/
        if (!SmartUtils.isInBlockedSet(pkgName)) {
            return null;
        }
        // Spaces are removed before matching, so "ab c" is looked up as "abc".
        composingTxt = composingTxt.replaceAll(" ", "");

        String match = RegexUtil.findMatchForEditor(composingTxt, info);

        if (TextUtils.isEmpty(match)) {
            return null;
        }

        int prefixMatchLength = 35;
        int length = match.length();
        // Keeps only the last 34 characters, not 35, because of the +1; e.g. a 40-character match
        // starts at index 6.
        if (length > prefixMatchLength) {
            match = match.substring(length - prefixMatchLength + 1);
        }
        List<CandidateWord> words = ImeDaoImpl.getInstance().getInputHistoryByPrefix("prefixMatchInputHistory", match);
        return words;
    }
}
