package com.huawei.hiime.model.out.nlu;

/**
 * 分词请求
 */
public class WordSegmentRequest {
    /**
     * 待分词的文本
     */
    private String text;

    /**
     * Gson sends this as a JSON object with the single key text.
     */
    public WordSegmentRequest(String text) {
        this.text = text;
    }
}
