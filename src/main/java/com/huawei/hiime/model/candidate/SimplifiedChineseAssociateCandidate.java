/*
 * Produces Chinese association candidates for the text before the cursor and falls back to stored
 * default words. collectCandidates asks PredictionWrapper for predictions and blocks on a latch
 * for up to 800 ms until a prediction callback fires. It then filters the results with the
 * SmartUtils include and exclude rules and appends them to the caller's list; every path returns
 * false. Default words are seeded into storage by a background task from loadDefaultWords, read
 * back by fillDefaultCandidates, and have their frequency bumped by isWordHandled.
 */
package com.huawei.hiime.model.candidate;

import android.text.TextUtils;

import com.huawei.hiime.TaskExecutor;
import com.huawei.hiime.core.PredictionListener;
import com.huawei.hiime.core.PredictionWrapper;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.DefaultCandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.storage.ImeDaoImpl;
import com.huawei.hiime.util.CandidateWordUtil;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.RegexUtil;
import com.huawei.hiime.util.SmartUtils;
import com.huawei.hiime.util.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 简体中文联想候选类
 *
 */
public class SimplifiedChineseAssociateCandidate implements ICandidate {

    /**
     * A one-shot latch, recreated on every collectCandidates call; either prediction callback
     * counts it down to release the waiting thread.
     */
    private CountDownLatch latch;

    @Override
    public void loadDefaultWords(DefaultCandidateWord defaultCandidateWord) {
        TaskExecutor.getInstance()
                .execute(new InitSimplifiedChineseDefaultCandidateWordsTask(defaultCandidateWord.getSimplifiedChinese()));
    }

    @Override
    public boolean collectCandidates(ImeInfo imeInfo, final List<CandidateWord> baseCandidates,
                                     DefaultCandidateMgr.DefaultCandidateListener defaultCandidateListener) {
        latch = new CountDownLatch(1);
        // Empty text, or text ending in a newline, adds nothing. Text matching RegexUtil's end
        // pattern gets only the default words.
        if (TextUtils.isEmpty(imeInfo.getTextBeforeCursor())) {
            return false;
        }
        if (imeInfo.getTextBeforeCursor().endsWith("\n")) {
            return false;
        }
        if (RegexUtil.containsEndPattern(imeInfo.getTextBeforeCursor())) {
            fillDefaultCandidates(baseCandidates);
            return false;
        }
        /**没有联想上下文时，取光标前最后8个字符进行联想*/
        String composingTxt;
        // The associate context wins when present; otherwise at most the last 8 characters before
        // the cursor seed the prediction.
        if (TextUtils.isEmpty(imeInfo.getAssociateContext())) {
            composingTxt = TextUtil.getLastChars(imeInfo.getTextBeforeCursor(), 8);
        } else {
            composingTxt = imeInfo.getAssociateContext();
        }

        final List<String> predictions = new ArrayList<>();
        /**词库联想，最多等待800毫秒**/
        PredictionWrapper.predict(composingTxt, new PredictionListener() {
            @Override
            public void onPredictionsUpdated(List<String> predictionList) {
                predictions.addAll(predictionList);
                latch.countDown();
            }

            @Override
            public void onPredictionCleared() {
                latch.countDown();
            }
        });
        try {
            // The result of await is not checked. On timeout the loop below runs with whatever
            // predictions hold so far, possibly none, and an interrupt is only logged.
            latch.await(800L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.error("SimplifiedChineseAssociateCandidate", e.getMessage());
        }

        List<String> resultList = new ArrayList<>();
        // This tail is taken from the cursor text even when the associate context drove the
        // prediction, so the filter always judges each prediction against the text actually typed.
        String originTxt = TextUtil.getLastChars(imeInfo.getTextBeforeCursor(), 8);

        for (String result : predictions) {
            String addText = originTxt + result;
            // If the typed tail itself matches an exclude rule, a prediction is kept only when the
            // combined text does not match an include rule. Otherwise it is kept unless the
            // combined text matches an exclude rule.
            if (SmartUtils.matchesExclude(originTxt)) {
                if (!SmartUtils.matchesInclude(addText)) {
                    resultList.add(result);
                }
            } else {
                if (!SmartUtils.matchesExclude(addText)) {
                    resultList.add(result);
                }
            }
        }

        // When no prediction survives, including a timeout with no results, the stored default
        // words are used instead.
        if (EmptyUtil.isEmpty(resultList)) {
            fillDefaultCandidates(baseCandidates);
            return false;
        }

        for (CharSequence result : resultList) {
            CandidateWord candidateWord = new CandidateWord(result);
            candidateWord.setType(53);
            // Words already in the list, by CandidateWord equals, are skipped, so earlier
            // candidates keep their position.
            if (!baseCandidates.contains(candidateWord)) {
                baseCandidates.add(candidateWord);
            }
        }

        return false;
    }

    /**
     * Reads the defaults stored under the same key and 0 argument that the init task wrote, and
     * merges them into the caller's list through CandidateWordUtil.
     */
    private void fillDefaultCandidates(List<CandidateWord> baseCandidates) {
        List<CandidateWord> simplifiedChineseDefaultCandidateWords =
                ImeDaoImpl.getInstance().getDefaultCandidateWords("simplifiedChineseDefaultCandidate", 0);
        CandidateWordUtil.mergeCandidateWords(baseCandidates, simplifiedChineseDefaultCandidateWords);
    }

    @Override
    public boolean isWordHandled(CandidateWord simplifiedChineseAssociate) {
        // Only words of type 43 are claimed. For those, the stored default word with the same text
        // gets a frequency update, and true tells the caller the word is handled.
        if (43 != simplifiedChineseAssociate.getType()) {
            return false;
        }
        ImeDaoImpl.getInstance().updateDefaultCandidateWordFrequency("simplifiedChineseDefaultCandidate",
                simplifiedChineseAssociate.getText().toString());
        return true;
    }

    @Override
    public boolean commitWord(CandidateWord commitWord) {
        return false;
    }

    private static class InitSimplifiedChineseDefaultCandidateWordsTask implements Runnable {

        private DefaultCandidateWord.BaseDefaultCandidateWord simplifiedChineseDefault = null;


        public InitSimplifiedChineseDefaultCandidateWordsTask(
                DefaultCandidateWord.BaseDefaultCandidateWord
                defaultWords) {
            this.simplifiedChineseDefault = defaultWords;
        }

        @Override
        public void run() {
            // A null default set leaves storage untouched.
            if (simplifiedChineseDefault == null) {
                return;
            }
            ImeDaoImpl.getInstance().initDefaultCandidateWords("simplifiedChineseDefaultCandidate",
                    simplifiedChineseDefault.getDefaultWords(), 0);
        }
    }
}
