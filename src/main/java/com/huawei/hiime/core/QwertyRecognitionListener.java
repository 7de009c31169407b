package com.huawei.hiime.core;

import com.huawei.hiime.core.bean.RecognitionWord;

import java.util.List;

/**
 * To provide a listener mechanism to inform the service when native result
 * calls back.
 */
public interface QwertyRecognitionListener {

    /**
     * 候选词列表更新
     * @param candidates 候选词列表
     */
    void onCandidateListUpdate(List<RecognitionWord> candidates);

    /**
     * 上屏文本
     * @param composingText 上屏文本
     */
    void onComposingTextUpdate(String composingText);

    /**
     * 全键盘内容上屏
     * @param text 全键盘文本
     */
    void onSubmit(String text);

    /**
     * Delivers cloud candidate strings for field, along with a single score for them.
     */
    void onCloudCandidatesRetrieved(String field, List<String> cloudCandstrings, double cloudCandidateScore);

}
