package com.huawei.hiime.model.candidate;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.DefaultCandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;

import java.util.List;

/**
 * One candidate source; the manager calls these for every registered source.
 */
public interface ICandidate {
    /**
     * 加载默认候选词
     *
     * @param words
     */
    void loadDefaultWords(DefaultCandidateWord words);

    /**
     * 是否输入处理
     *
     * @param word
     */
    boolean isWordHandled(CandidateWord word);

    /**
     * 获取候选词
     *
     * @param imeInfo
     * @param wordCollector
     * @param listener
     * @return true 表示不再继续后续候选类型
     */
    boolean collectCandidates(
        ImeInfo imeInfo, List<CandidateWord> wordCollector, DefaultCandidateMgr.DefaultCandidateListener listener);

    /**
     * 候选词上屏
     *
     * @param word
     */
    boolean commitWord(CandidateWord word);
}
