package com.huawei.hiime.presenter;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;

import java.util.List;

/**
 * IME候选词Presenter
 */
public interface CandidateWordContract {
    /**
     * 候选词Presenter接口描述
     */
    interface ICandidateWordPresenter {
    }

    /**
     * 候选词View接口描述
     */
    interface ICandidateWordView {
        /**
         * 候选词更新
         *
         * @param imeInfo 键盘信息
         * @param state 状态
         * @param type 类型
         * @param candidateWords 候选列表
         */
        void onCandidateWordsUpdate(ImeInfo imeInfo,
            CandidateWordPresenter.CandidateState state, int type,
            List<CandidateWord> candidateWords);

        /**
         * 候选词更新
         *
         * @param responseCode 返回码
         * @param state 状态
         * @param type 类型
         * @param isClipboard 类型是否为剪切板
         * @param candidateWords 候选列表
         */
        void onCandidateWordsUpdate(CandidateWordPresenter.ResponseCode responseCode,
            CandidateWordPresenter.CandidateState state, int type, boolean isClipboard, List<CandidateWord> candidateWords);
    }
}
