/*
 * Callback through which the core returns prediction strings or signals that predictions were
 * cleared.
 */
package com.huawei.hiime.core;

import java.util.List;

public interface PredictionListener {

    void onPredictionsUpdated(List<String> predictions);

    void onPredictionCleared();

}
