package com.huawei.hiime.presenter;

import android.text.TextUtils;

import com.huawei.hiime.ime.task.BaseRunnable;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.candidate.DefaultCandidateMgr;
import com.huawei.hiime.model.candidate.ICandidateMgrListener;
import com.huawei.hiime.model.out.contentsensor.DialogText;
import com.huawei.hiime.model.storage.cache.SmartCandidateCache;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SmartUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 候选词异步
 */
public class CandidateWordsTask extends BaseRunnable implements ICandidateMgrListener {
    /**
     * One-shot task: gathers default candidates for one keyboard session and pushes them to the
     * view once.
     */
    private int inputMode;

    private ImeInfo imeInfo;

    private DialogText dialogText;

    private CountDownLatch latch;

    private List<CandidateWord> candidateWords;

    private int dialogueMode = 0;

    private CandidateWordContract.ICandidateWordView view = null;

    public CandidateWordsTask(int inputMode, ImeInfo imeInfo, DialogText dialogText,
                              CandidateWordContract.ICandidateWordView view) {
        // A null ImeInfo gives task id 0; run then returns early without calling the view.
        super(imeInfo == null ? 0 : imeInfo.getCode());
        this.inputMode = inputMode;
        this.imeInfo = imeInfo;
        this.dialogText = dialogText;
        this.view = view;
        latch = new CountDownLatch(1);
    }

    @Override
    public void run() {
        Logger.infoWithCode("CandidateWordsTask", taskId, "candidate words task start.");
        if (imeInfo == null) {
            Logger.warnWithCode("CandidateWordsTask", taskId, "ime info is null?");
            return;
        }
        // When smart candidates are enabled the shared cache is reset on every run, so stale
        // dialogue from a previous session is never reused.
        if (imeInfo.isSmartEnabled()) {
            if (dialogText == null) {
                SmartCandidateCache.setSessionKey(null);
                SmartCandidateCache.setCurrentDialogue(null);
                SmartCandidateCache.setLastRecognizedText("");
            } else {
                SmartCandidateCache.setSessionKey(dialogText.getGroupName());
                DialogText.Dialogue lastDialogue = SmartUtils.getLastDialogue(dialogText.getDialogue());
                // Spaces are stripped before the dialogue is cached, so later readers of the cache
                // see the cleaned text.
                removeCjkSpaces(dialogText.getPackageName(), lastDialogue);
                SmartCandidateCache.setCurrentDialogue(lastDialogue);
                SmartCandidateCache.setLastRecognizedText(dialogText.getDialogType());
                // Mode 1 is passed to the view as the type when dialogue text was available;
                // otherwise it stays 0.
                this.dialogueMode = 1;
            }
        }
        // The view update below uses whatever onStateChanged stored in candidateWords; the latch
        // is counted down there but never awaited, so if the manager answers asynchronously the
        // list may still be null here.
        DefaultCandidateMgr.getInstance().getCandidates(inputMode, imeInfo, this);
        if (view != null) {
            view.onCandidateWordsUpdate(imeInfo,
                CandidateWordPresenter.CandidateState.STATE_IDLE,
                dialogueMode, candidateWords);
        }
        Logger.infoWithCode("CandidateWordsTask", taskId, "candidate words task end.");
    }

    @Override
    public void onResponse(
        CandidateWordPresenter.ResponseCode responseCode, CandidateWordPresenter.CandidateState stateResult,
        List<CandidateWord> candidateWords) {
    }

    @Override
    public void onStateChanged(CandidateWordPresenter.CandidateState stateChanged, List<CandidateWord> words) {
        Logger.infoWithCode("CandidateWordsTask", taskId, "onCandidateWordsResult candidate state : " + stateChanged);
        if (!EmptyUtil.isEmpty(words)) {
            Logger.debugWithCode("CandidateWordsTask", taskId, "onCandidateWordsResult candidate words size : " + words.size());
            // The first non-empty result is adopted as-is, and later results are merged into that
            // same list object.
            if (EmptyUtil.isEmpty(candidateWords)) {
                candidateWords = words;
            } else if (CandidateWordPresenter.CandidateState.STATE_SMART == stateChanged) {
                // Smart candidates take precedence: duplicates are removed and the new words move
                // to the front, e.g. [a,b,c] plus smart [c,d] gives [c,d,a,b].
                candidateWords.removeAll(words);
                candidateWords.addAll(0, words);
            } else {
                // Other states only append words not already present, e.g. [a,b] plus [b,c] gives
                // [a,b,c].
                words.removeAll(candidateWords);
                candidateWords.addAll(words);
            }
        }
        latch.countDown();
    }

    private static boolean isWeChatPackage(String packageName) {
        return TextUtils.equals("com.tencent.mm", packageName);
    }

    /**
     * 去掉英文数字与汉字之间的空格
     *
     * @param packageName 包名
     * @param dialogue 对话
     */
    private void removeCjkSpaces(String packageName, DialogText.Dialogue dialogue) {
        if (dialogue == null) {
            return;
        }
        // The cleanup only applies to the WeChat package.
        if (!isWeChatPackage(packageName)) {
            return;
        }
        String txt = dialogue.getTxt();
        if (TextUtils.isEmpty(txt)) {
            return;
        }
        // Texts longer than 300 characters are left untouched to bound the regex work.
        int threshold = 300;
        if (threshold < txt.length()) {
            return;
        }
        List<String> stringList = new ArrayList<>();
        // Each match is a letter or digit, one space and a CJK ideograph, e.g. "A 中"; the second
        // pattern covers the reverse order.
        findMatches("([a-zA-Z0-9] [\u4e00-\u9fa5])", txt, stringList);
        findMatches("([\u4e00-\u9fa5] [a-zA-Z0-9])", txt, stringList);
        if (EmptyUtil.isEmpty(stringList)) {
            return;
        }
        for (String group : stringList) {
            // The match is used as a regex pattern; it has no metacharacters, so "A 中" becomes
            // "A中" everywhere it occurs.
            txt = txt.replaceAll(group, group.replace(" ", ""));
        }
        dialogue.setTxt(txt);
    }

    /**
     * Collects distinct non-empty matches in order. Matches do not overlap, so in "a 中 b" only "a
     * 中" is found by the first pattern.
     */
    private void findMatches(String regex, String source, List<String> rs) {
        Matcher matcher = Pattern.compile(regex).matcher(source);
        while (matcher.find()) {
            String group = matcher.group();
            if (TextUtils.isEmpty(group)) {
                continue;
            }
            if (rs.contains(group)) {
                continue;
            }
            rs.add(group);
        }
    }


}
