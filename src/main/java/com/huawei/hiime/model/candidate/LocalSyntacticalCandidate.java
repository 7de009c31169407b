/*
 * Offers suggestions drawn from the current dialogue when nothing has been typed, using
 * SyntacticalAnalyze. It reads the dialogue from SmartCandidateCache and runs up to three analysis
 * kinds in a fixed order, keeping the first non-empty result. It has no default words, handles no
 * taps and commits nothing itself.
 */
package com.huawei.hiime.model.candidate;

import android.text.TextUtils;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.DefaultCandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.localanalyze.SyntacticalAnalyze;
import com.huawei.hiime.model.out.contentsensor.DialogText;
import com.huawei.hiime.model.storage.cache.SmartCandidateCache;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;

import java.util.Arrays;
import java.util.List;

public class LocalSyntacticalCandidate implements ICandidate {
    @Override
    public void loadDefaultWords(DefaultCandidateWord wordes) {

    }

    @Override
    public boolean collectCandidates(ImeInfo inputInfo, List<CandidateWord> candidates, DefaultCandidateMgr.DefaultCandidateListener listener) {
        // Runs only when smart input is on and the input text is empty; any typed text makes this
        // source step aside.
        if (!inputInfo.isSmartEnabled() || !TextUtils.isEmpty(inputInfo.getInputText())) {
            return false;
        }
        DialogText.Dialogue dialog = SmartCandidateCache.getCurrentDialogue();
        if (dialog == null) {
            Logger.info("LocalSyntacticalCandidate", "current dialog is null.");
            return false;
        }
        if (TextUtils.isEmpty(dialog.getTxt())) {
            return false;
        }

        List<CandidateWord> result = null;
        // BONUS is tried only for texts of at most 20 characters. A 25-character dialogue goes
        // straight to QUESTION, and then to IMPERATIVE if QUESTION is empty too.
        if (20 >= dialog.getTxt().length()) {
            result = SyntacticalAnalyze.analyze(dialog.getTxt(), Arrays.asList("BONUS"));
        }
        if (EmptyUtil.isEmpty(result)) {
            result = SyntacticalAnalyze.analyze(dialog.getTxt(), Arrays.asList("QUESTION"));
        }
        if (EmptyUtil.isEmpty(result)) {
            result = SyntacticalAnalyze.analyze(dialog.getTxt(), Arrays.asList("IMPERATIVE"));
        }
        if (EmptyUtil.isEmpty(result)) {
            return false;
        }
        // Returning true tells the caller that candidates were added.
        candidates.addAll(result);
        return true;
    }

    @Override
    public boolean isWordHandled(CandidateWord candidate) {
        return false;
    }

    @Override
    public boolean commitWord(CandidateWord candidate) {
        return false;
    }
}
