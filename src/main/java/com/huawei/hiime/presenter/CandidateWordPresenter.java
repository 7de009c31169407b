package com.huawei.hiime.presenter;

import com.huawei.hiime.TaskExecutor;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.candidate.DefaultCandidateMgr;
import com.huawei.hiime.model.candidate.ICandidateMgrListener;
import com.huawei.hiime.model.candidate.SmartCandidateMgr;
import com.huawei.hiime.model.out.clipboard.ClipBoardWrapper;
import com.huawei.hiime.model.out.contentsensor.DialogText;

import java.util.Arrays;
import java.util.List;

/**
 * IME 候选词Presenter
 */
public class CandidateWordPresenter implements ClipBoardWrapper.OnClipDataChangedListener,
    CandidateWordContract.ICandidateWordPresenter {
    private DefaultCandidateMgr defaultCandidateMgr = null;

    private SmartCandidateMgr smartCandidateMgr = null;

    private CandidateWordContract.ICandidateWordView view = null;

    /**
     * Registers this presenter as the single clipboard listener on the shared wrapper; call
     * unregisterClipListener when the view goes away so it stops receiving clipboard updates.
     */
    public CandidateWordPresenter(CandidateWordContract.ICandidateWordView view) {
        defaultCandidateMgr = DefaultCandidateMgr.getInstance();
        smartCandidateMgr = SmartCandidateMgr.getInstance();
        this.view = view;
        ClipBoardWrapper.getInstance().setClipDataChangedListener(this);
    }

    /**
     * 异步刷新默认候选词
     *
     * @param inputType 输入类型
     * @param imeInfo 键盘信息
     * @param dialogText 对话（聊天）信息
     */
    public void requestCandidateWords(final int inputType, final ImeInfo imeInfo, final DialogText dialogText) {
        // Runs on the task executor, so the view callback arrives off the calling thread; the task
        // carries the view captured here.
        TaskExecutor.getInstance().execute(new CandidateWordsTask(inputType, imeInfo, dialogText, view));
    }

    /**
     * 请求智能候选
     *
     * @param dialogue 对话
     * @param textSessionKey 文本消息会话key
     * @param lastRecognizedText 上次识别到文字
     */
    public void requestSmartCandidates(final DialogText.Dialogue dialogue, final String textSessionKey,
        final String lastRecognizedText) {
        // A fresh ImeInfo is passed because this request carries no keyboard state; results arrive
        // through onStateChanged only, and onResponse is ignored.
        smartCandidateMgr.requestSmartCandidates(new ImeInfo(), dialogue, textSessionKey, lastRecognizedText,
            new ICandidateMgrListener() {
                @Override
                public void onResponse(
                    ResponseCode responseCode, CandidateState stateResult, List<CandidateWord> candidateWords) {
                }

                @Override
                public void onStateChanged(CandidateState stateChanged, List<CandidateWord> candidateWords) {
                    if (view != null) {
                        // Type 2 marks smart-candidate results to the view, and the response code
                        // is always SUCCESS here whatever the manager reported.
                        view.onCandidateWordsUpdate(ResponseCode.SUCCESS, stateChanged, 2, false, candidateWords);
                    }
                }
            });
    }

    /**
     * 请求词详情
     *
     * @param candidateWord 候选词
     */
    public void requestWordCandidates(final CandidateWord candidateWord) {
        // Detail results arrive through onResponse only; state changes are ignored.
        smartCandidateMgr.requestCandidateDetails(candidateWord, new ICandidateMgrListener() {
            @Override
            public void onResponse(
                ResponseCode responseCode, CandidateState stateResult, List<CandidateWord> candidateWords) {
                if (view != null) {
                    // The manager's response code is passed through unchanged, with type 2 as for
                    // smart candidates.
                    view.onCandidateWordsUpdate(responseCode, stateResult, 2, false, candidateWords);
                }
            }

            @Override
            public void onStateChanged(CandidateState stateChanged, List<CandidateWord> candidateWords) {
            }
        });
    }

    /**
     * 默认候选词选中
     *
     * @param candidateWord 候选词
     */
    public void selectDefaultCandidate(CandidateWord candidateWord) {
        // Return value is discarded; only the side effect of the manager call matters here.
        defaultCandidateMgr.isWordHandled(candidateWord);
    }

    /**
     * 默认候选词提交
     *
     * @param candidateWord 候选词
     */
    public void dismissDefaultCandidate(CandidateWord candidateWord) {
        defaultCandidateMgr.commitWord(candidateWord);
    }

    /**
     * 去掉监听器
     */
    public void unregisterClipListener() {
        ClipBoardWrapper.getInstance().setClipDataChangedListener(null);
    }

    @Override
    public void onClipDataChanged(String clipData) {
        if (view != null) {
            // The clip text is wrapped as a single hidden candidate and sent with type 0 and the
            // clipboard flag set, so the view can tell it apart from normal candidates.
            CandidateWord word = new CandidateWord(clipData, 2);
            word.setVisible(false);
            // Arrays.asList gives a fixed-size list, so the view must not add to or remove from
            // it.
            view.onCandidateWordsUpdate(ResponseCode.SUCCESS, CandidateState.STATE_IDLE, 0, true, Arrays.asList(word));
        }
    }

    /**
     * Result codes reported by candidate managers to their listeners.
     */
    public enum ResponseCode {
        /**
         * 成功
         */
        SUCCESS,
        /**
         * 空
         */
        EMPTY,
        /**
         * 无网络
         */
        NO_NETWORK,
        /**
         * 没有定位
         */
        LOCATION_OFF,
        /**
         * 失败
         */
        FAIL
    }

    /**
     * Candidate bar states passed along with candidate lists.
     */
    public enum CandidateState {
        /**
         * 暂停状态,清空候选词
         */
        STATE_IDLE,
        /**
         * 输入预测状态,float候选词栏展示预测联想候选
         */
        STATE_INPUT,
        /**
         * 常用语更新状态。
         */
        STATE_PREDICT,
        /**
         * 常用语更新状态。
         */
        STATE_SMART
    }
}
