/*
 * Public callbacks for nine-key recognition: candidate words, a pinyin list, composing text, a
 * submitted result string, and cloud candidates for a pinyin id with a double requestTimes.
 */
package com.huawei.hiime.core;

import com.huawei.hiime.core.bean.RecognitionWord;

import java.util.List;

public interface NineKeyRecognitionListener {
    void onCandidateListUpdate(List<RecognitionWord> list);
    void onPinyinListUpdate(List<String> list);
    void onComposingTextUpdate(String composingText);
    void onSubmit(final String result);
    void onCloudCandidatesRetrieved(String pinyinId,
                                                          List<String> candidates,
                                                          double requestTimes);
}
