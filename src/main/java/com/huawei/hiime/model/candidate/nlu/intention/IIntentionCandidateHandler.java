package com.huawei.hiime.model.candidate.nlu.intention;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.candidate.nlu.ICandidateListener;
import com.huawei.hiime.model.out.nlu.intention.Intention;

/**
 * @ClassName IIntentionCandidateHandler
 * @Description 意图候选项获取接口
 **/
public interface IIntentionCandidateHandler
{
    /**
     * 取本地服务
     *
     * @param imeInfo  imeInfo对象
     * @param intention 意图
     * @param listener 回调
     */
    void handleIntention(ImeInfo imeInfo, Intention intention, ICandidateListener listener);

    /**
     * 取远端服务
     *
     * @param word     原候选项
     * @param listener 回调
     */
    void doQuery(CandidateWord word, ICandidateListener listener);
}
