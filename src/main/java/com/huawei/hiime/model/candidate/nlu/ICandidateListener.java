/*
 * Callback through which candidate producers hand results back; the entity handlers here report
 * only through onStateCandidates, passing a candidate state and an optional word list.
 */
package com.huawei.hiime.model.candidate.nlu;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.presenter.CandidateWordPresenter;

import java.util.List;

public interface ICandidateListener {
    void onStateCandidates(CandidateWordPresenter.CandidateState state, List<CandidateWord> words);
    void onResponseCandidates(CandidateWordPresenter.ResponseCode responseCode, CandidateWordPresenter.CandidateState state, List<CandidateWord> words);
    void onWordList(List<String> sentences);
}
