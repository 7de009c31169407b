/*
 * Puts the cached frequent key at the front of the candidate list, first removing an equal entry
 * so the key appears once. It returns true whether or not a key exists.
 */
package com.huawei.hiime.model.candidate;

import android.text.TextUtils;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.DefaultCandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.storage.cache.SmartCandidateCache;

import java.util.List;

/**
 * 分 类：方案候选词，续写候选词
 * 功 能：处理续写候选词
 */
public class ContinueInputCandidate implements ICandidate {
    @Override
    public boolean collectCandidates(ImeInfo imeAllInfo, List<CandidateWord> candidateList,
        DefaultCandidateMgr.DefaultCandidateListener listener) {
        String frequentKey = SmartCandidateCache.getFrequentKey();
        if (TextUtils.isEmpty(frequentKey)) {
            return true;
        }
        CandidateWord end = new CandidateWord(frequentKey);
        // With cached key k and list [a, k, b], the result is [k, a, b]; equality is decided by
        // CandidateWord.equals.
        if (candidateList.contains(end)) {
            candidateList.remove(end);
        }
        candidateList.add(0, end);
        return true;
    }

    @Override
    public void loadDefaultWords(DefaultCandidateWord candidateWord) {
    }

    @Override
    public boolean commitWord(CandidateWord candidateWord) {
        return false;
    }

    @Override
    public boolean isWordHandled(CandidateWord candidateWord) {
        return false;
    }
}
