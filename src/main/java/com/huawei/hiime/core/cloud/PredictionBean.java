package com.huawei.hiime.core.cloud;

import java.util.List;

/**
 * 联想预测结果：本地引擎和云端接口都返回此结构
 */
public class PredictionBean {
    /**
     * 返回码，0表示成功
     */
    private int ret;

    /**
     * 联想出的词
     */
    private List<String> prediction;

    /**
     * The list is stored as passed, without copying.
     */
    public PredictionBean(int ret, List<String> prediction) {
        this.ret = ret;
        this.prediction = prediction;
    }

    public int getRet() {
        return ret;
    }

    public List<String> getPrediction() {
        return prediction;
    }
}
