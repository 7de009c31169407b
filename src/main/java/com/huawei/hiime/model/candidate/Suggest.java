/*
 * Holds the shared candidate-scoring buffers and sets the Engine input mode for a suggestion pass.
 * getSuggestions sets the engine mode from the edit word's selection start, zeroes both score
 * arrays and returns only the seed candidates from SeedUtil. The getters then read the state that
 * the last getSuggestions call left behind.
 */
package com.huawei.hiime.model.candidate;

import android.os.Trace;

import com.huawei.hiime.ime.EditWord;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SeedUtil;
import com.huawei.inputmethod.intelligent.Engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 输入法匹配词类
 *
 */
public class Suggest {
    private static volatile Suggest instance;

    /**是否有结果**/
    private boolean hasResult;

    private int inputMode;

    private List<CharSequence> stringPool;

    private int[] scoreBuffer;

    private Engine engine;

    private int[] candidateScores;

    private boolean collectGarbage;

    /**
     * Preallocates 12 score slots, 1280 candidate scores and 12 string builders of capacity 32, so
     * each pass reuses them.
     */
    private Suggest() {
        engine = Engine.getInstance();
        scoreBuffer = new int[12];
        candidateScores = new int[1280];
        collectGarbage = false;
        stringPool = new ArrayList<>();
        for (int j = 0; j < 12; ++j) {
            stringPool.add(new StringBuilder(32));
        }
    }

    /**
     * 单例模式，线程安全
     */
    public static synchronized Suggest getInstance() {
        if (instance == null) {
            instance = new Suggest();
        }
        return instance;
    }

    /**
     * 获得匹配词
     * @param inputWord  输入拼音
     * @param editWord  编辑词
     */
    public List<CandidateWord> getSuggestions(String inputWord,
                                              EditWord editWord, boolean corrEnabled, String locale, boolean delete) {
        Logger.debug("Suggest", " getSuggestions-->intputPinyin:" + inputWord + "; originalInput:" + locale + "; isDelete=" + delete);
        Trace.beginSection("getSuggestions");
        hasResult = false;
        // Values 1 and 2 are passed to the engine as they are; any other selection start,
        // including a negative one, sets mode 0.
        inputMode = editWord.getSelectionStart();
        /**设置引擎模式**/
        if (inputMode == 2) {
            engine.setInputMode(2);
        } else if (inputMode == 1) {
            engine.setInputMode(1);
        } else {
            engine.setInputMode(0);
        }
        releaseStringPool();
        Arrays.fill(scoreBuffer, 0);
        Arrays.fill(candidateScores, 0);
        List<CandidateWord> list = new ArrayList<>();
        // Trace sections must close in the reverse order they opened; both end before the method
        // returns.
        Trace.beginSection("onSpecialEvent");
        /**填充种子候选**/
        SeedUtil.reportSeedCandidates(list);
        Trace.endSection();
        Trace.endSection();
        return list;
    }

    /**
     * 获得候选打分
     */
    public int[] getCandidateScores() {
        // Returns a copy, so callers cannot change the buffer that the next pass zeroes.
        return candidateScores.clone();
    }

    /**
     * 是否有结果
     */
    public boolean isHasResult() {
        return hasResult;
    }

    /**
     * 设置垃圾收集
     */
    public void setCollectGarbage(boolean collectGarbage) {
        this.collectGarbage = collectGarbage;
    }

    /**
     * 是否垃圾收集了
     */
    public boolean isCollectGarbage() {
        return collectGarbage;
    }

    private void releaseStringPool() {
        int size = stringPool.size();
        // Only logs when the pool holds exactly 13 builders; the pool itself is not changed here.
        if (size == 13) {
            Logger.warn("Suggest", "collectGarbage(), String pool got too big: " + size);
        }
    }
}
