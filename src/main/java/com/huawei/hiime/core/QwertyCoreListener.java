package com.huawei.hiime.core;

import com.huawei.hiime.core.bean.RecognitionWord;

import java.util.List;

/**
 * 侦听来自native的结果
 */
interface QwertyCoreListener {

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

}
