/*
 * Base contract shared by CloudCore and LocalCore: setup, teardown, prediction and pinyin
 * recognition for both keyboards, with reinit and word reporting as no-op defaults.
 */
package com.huawei.hiime.core;

abstract class Core {
    abstract void init();
    abstract void release();
    abstract void requestPrediction(String fakeComposingText, PredictionListener listener); //评估 预测
    abstract void recognizeQwerty(String fakeComposingText, String pinyinIds, QwertyCoreListener qwertyListener);
    abstract void recognizeNineKey(String numstring, String pinyinIds, String selectedWord, NineKeyCoreListener listener);
    void requestReInit(){  }
    void reportWord(String word){}

}
