/*
 * Holds one segmented word and its part-of-speech tag; index starts at -1 and is read by
 * CommonFun.findMatchPositions as a required occurrence count.
 */
package com.huawei.hiai.nlu.model;

/**
 *分词基础数据
 *
 */
public class WordBean {
    /**
     * 词
     */
    private String word;

    /**
     * 词性
     */
    private String tag;

    //用户词语所出现的次数 仅限于合并用户词语使用
    private int index = -1;

    public WordBean() {
    }

    public WordBean(String word, String tag) {
        this.word = word;
        this.tag = tag;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getTag() {
        return tag;
    }

    public int getIndex() {
        return index;
    }


}
