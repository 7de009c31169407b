package com.huawei.hiime.ime.task;

import com.huawei.hiime.model.out.contentsensor.DialogText;

/**
 * 文字提取监听器接口
 */
public interface TextExtractionListener {
    /**
     * 文字提取完成回调接口
     *
     * @param taskId       taskId
     * @param committedText committedText
     * @param commitedAfterText commitedAfterText
     * @param dialogText   dialogText
     */
    void onTextExtracted(int taskId, String committedText, String commitedAfterText, DialogText dialogText);
}
