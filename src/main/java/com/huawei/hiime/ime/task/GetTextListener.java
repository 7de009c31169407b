package com.huawei.hiime.ime.task;

/**
 * GetTextListener
 */
public interface GetTextListener {

    /**
     * onTextCompleted
     *
     * @param committedText        committedText
     * @param commitedAfterText    commitedAfterText
     */
    void onTextCompleted(String committedText, String commitedAfterText);
}
