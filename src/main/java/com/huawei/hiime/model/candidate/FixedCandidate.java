/*
 * Turns a string-array resource into candidate words of one type. The list is memoized per
 * resource id in a static SparseArray, so each array is read from resources once per process.
 */
package com.huawei.hiime.model.candidate;

import android.content.Context;
import android.support.annotation.ArrayRes;
import android.util.SparseArray;

import com.huawei.hiime.model.bean.CandidateWord;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源数组中的固定候选词，按资源id缓存
 */
public class FixedCandidate {
    private static final SparseArray cache = new SparseArray();

    public static List<CandidateWord> getFixedCandidates(
        Context context, @ArrayRes int res, int type) {
        // On a cache hit the type argument is not used. Every caller for that resource id receives
        // the same list object, with the type from the first load.
        List<CandidateWord> candidateWords = (List<CandidateWord>) cache.get(res);
        if (candidateWords != null) {
            return candidateWords;
        }
        candidateWords = loadFixedCandidates(context, res, type);
        cache.append(res, candidateWords);
        return candidateWords;
    }

    private static List<CandidateWord> loadFixedCandidates(
        Context context, @ArrayRes int res, int type) {
        List<CandidateWord> fixWords = new ArrayList<>();
        String[] words = context.getResources().getStringArray(res);
        for (String word : words) {
            fixWords.add(new CandidateWord(word, type));
        }
        return fixWords;
    }
}
