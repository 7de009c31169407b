package com.huawei.hiime.core.cloud;

import java.util.List;

/**
 * 拼音识别结果：本地引擎和云端接口都返回此结构
 */
public class PinyinBean {
    /**
     * 返回码，0表示成功
     */
    private int ret;

    /**
     * 切分后的拼音，音节之间用'分隔
     */
    private String pinyin;

    /**
     * 候选汉字词
     */
    private List<String> hanzi;

    /**
     * 每个候选词消耗的输入长度，与hanzi一一对应
     */
    private List<Integer> indices;

    /**
     * 每个候选词的得分，与hanzi一一对应
     */
    private List<Double> scores;

    /**
     * 九键的拼音引导符
     */
    private List<String> choices;

    /**
     * The lists are stored as passed, without copying, so later changes by the caller show
     * through.
     */
    public PinyinBean(int ret, String pinyin, List<String> hanzi, List<Integer> indices, List<Double> scores,
        List<String> choices) {
        this.ret = ret;
        this.pinyin = pinyin;
        this.hanzi = hanzi;
        this.indices = indices;
        this.scores = scores;
        this.choices = choices;
    }

    public int getRet() {
        return ret;
    }

    public String getPinyin() {
        return pinyin;
    }

    public List<String> getHanzi() {
        return hanzi;
    }

    public List<Integer> getIndices() {
        return indices;
    }

    public List<Double> getScores() {
        return scores;
    }

    public List<String> getChoices() {
        return choices;
    }
}
