package com.huawei.hiime.core;

/**
 * This is a wrapper class for the service to communicate with local core.
 */
public class PredictionWrapper {
    // 获取native单例
    private static final Core core = LocalCore.getInstance();

    /**
     * Forwards text to the shared native core; results come back through predictionListener.
     */
    public static void predict(String text, PredictionListener predictionListener) {
        core.requestPrediction(text, predictionListener);
    }
}
