package com.huawei.hiime.model.candidate;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.presenter.CandidateWordPresenter;

import java.util.List;

/**
 * Receives candidate results from the manager.
 */
public interface ICandidateMgrListener {
    /**
     * 当候选词状态更新，需要改变候选词栏的展现形式、输入法状态等变化时调用
     *
     * @param state  需要改变的状态。
     * @param words  本次更新的候选词列表
     */
    void onStateChanged(CandidateWordPresenter.CandidateState state, List<CandidateWord> words);

    /**
     * 候选词回调。
     *
     * @param code       本次返回候选的结果码。
     * @param newState   更新之后候选词栏展现形式
     * @param candidates 候选词列表。
     */
    void onResponse(CandidateWordPresenter.ResponseCode code, CandidateWordPresenter.CandidateState newState, List<CandidateWord> candidates);
}
