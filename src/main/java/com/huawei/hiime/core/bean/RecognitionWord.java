package com.huawei.hiime.core.bean;

/**
 * 引擎识别出的一个候选词
 */
public class RecognitionWord {
    /**
     * 候选词文本
     */
    public String text;

    /**
     * 该候选词消耗的输入长度（拼音或数字串的字符数）
     */
    public int length;

    /**
     * 候选词得分
     */
    public double score;

    /**
     * length counts input characters, not characters of text; for example "nihao" giving "你好" has
     * length 5.
     */
    public RecognitionWord(String text, int length, double score) {
        this.text = text;
        this.length = length;
        this.score = score;
    }
}
