/*
 * Callbacks a core uses to push nine-key results, called as candidates, then pinyin, then choices.
 */
package com.huawei.hiime.core;

import com.huawei.hiime.core.bean.RecognitionWord;

import java.util.List;

interface NineKeyCoreListener {
    void onPinyin(String composingText);
    void onCandidates(List<RecognitionWord> list);
    void onChoices(List<String> list);

}
