package com.huawei.hiime;

import android.inputmethodservice.InputMethodService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import com.huawei.hiime.cloud.CloudCandidatesController;
import com.huawei.hiime.core.NineKeyRecognitionWrapper;
import com.huawei.hiime.ime.EditWord;
import com.huawei.hiime.manager.UserDictManager;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.candidate.FixedCandidate;
import com.huawei.hiime.model.candidate.PhoneNumPopWindow;
import com.huawei.hiime.model.candidate.Suggest;
import com.huawei.hiime.model.out.imagine.ImagineEngine;
import com.huawei.hiime.model.storage.prefs.KeyboardStatePref;
import com.huawei.hiime.presenter.CandidateWordContract;
import com.huawei.hiime.presenter.CandidateWordPresenter;
import com.huawei.hiime.report.HWReportManager;
import com.huawei.hiime.ui.anim.AnimationHelper;
import com.huawei.hiime.ui.view.BubbleHint;
import com.huawei.hiime.ui.view.CandidateViewContainer;
import com.huawei.hiime.ui.view.ComposingView;
import com.huawei.hiime.ui.view.KeyboardView;
import com.huawei.hiime.ui.view.LatinKeyboardView;
import com.huawei.hiime.ui.view.MatrixCandidateView;
import com.huawei.hiime.ui.view.NineKeysPopupWindow;
import com.huawei.hiime.ui.view.SkbSwitchBubbleHint;
import com.huawei.hiime.ui.view.VerticalCandidateView;
import com.huawei.hiime.ui.view.VoiceInputPopup;
import com.huawei.hiime.util.CandidateWordUtil;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SeedUtil;
import com.huawei.hiime.util.SystemUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LatinIME extends InputMethodService implements CandidateWordContract.ICandidateWordView, BubbleHint.OnCommitBalloonHintListener, KeyboardView.OnKeyboardActionListener, NineKeysPopupWindow.PopupWinTextCommitListener, SkbSwitchBubbleHint.OnCommitVerticalBalloonHintListener, VoiceInputPopup.VoiceInputCallback {

    private CandidateViewContainer mCandidateViewContainer;
    private MatrixCandidateView mCandidateViewMatrix;

    private LatinKeyboardView mInputView;
    private View mKeyboardViewParent; // 存放键盘的父 view
    private View mCandidateViewMatrixParent;
    private int mImeOptions;
    private RelativeLayout mInputViewContainer;// 输入法根布局

    public KeyboardSwitcher mKeyboardSwitcher;
    private Suggest mSuggest;

    private EditWord mEditWord = new EditWord();
    private CandidateWordPresenter mCandidateWordPresenter;
    private CloudCandidatesController mCloudCandidatesController;
    private CandidateWordPresenter.CandidateState mCandidateState = CandidateWordPresenter.CandidateState.STATE_IDLE;

    private VerticalCandidateView mCandidateViewVert;

    private AutoCommitSpaceClass mAutoAddSpace = new AutoCommitSpaceClass(this);

    private ImagineEngine mImagineEngine = null;

    private Handler mHandler = new ActionHandler(this);

    private List<CandidateWord> mSmartCandidatesList = new ArrayList<>();

    private ComposingView mComposingView;

    public void handleGoBackEmpty() {
        // The right list state is read before the mode change, so it can be shown again after
        // setKeyboardMode.
        boolean showCandidateRightListView = mInputView.isCandidateRightListShowing();

        //清空串码
        resetLastTextBeforeCursor();

        // Both go-back paths clear the cached text before cursor before the keyboard mode is
        // restored.
        mKeyboardSwitcher.setKeyboardMode(mKeyboardSwitcher.getLastState().mode, mImeOptions);
        if (showCandidateRightListView) {
            mInputView.showCandidateRightList();
        }
        // Only when the main mode is 6291456 are the vertical and matrix candidates rebuilt and
        // the keyboard animated back in. Otherwise the candidates are reset to their initial
        // state.
        if (mKeyboardSwitcher.getMainMode() == 6291456) {
            mCandidateViewContainer.updateCandidateState();
            // With input pending and suggestions shown, the vertical list shows the pinyin choices
            // (type 1). Otherwise it shows the default Chinese punctuation (type 0).
            if ((mKeyboardSwitcher.isNineKeyCn() || mKeyboardSwitcher.isNineKeyStroke())
                    && mCandidateState == CandidateWordPresenter.CandidateState.STATE_INPUT && mCandidateViewContainer.getSuggestions().size() > 0) {
                mCandidateViewVert.setCandidateType(1);
                List<CandidateWord> candidateWords = CandidateWordUtil.toCandidateWords(NineKeyRecognitionWrapper.getInstance().getPinyinList());
                mCandidateViewVert.setSuggestions(candidateWords, false, false, false);
            } else if (mKeyboardSwitcher.isNineKeyCn() || mKeyboardSwitcher.isNineKeyStroke()) {
                mCandidateViewVert.setCandidateType(0);
                List<CandidateWord> list = FixedCandidate.getFixedCandidates(LatinIME.this, R.array.candidate_vertical_default_punctuation_chn, 0);
                mCandidateViewVert.setSuggestions(list, false, false, false);
            }

            // STATE_SMART restores the cached smart list, and STATE_INPUT re-shows the matrix
            // suggestions. Other states leave the horizontal list unchanged.
            if (mCandidateViewMatrix.getSuggestions() != null) {
                if (mCandidateState == CandidateWordPresenter.CandidateState.STATE_SMART) {
                    showSmartCandidate(mSmartCandidatesList);
                } else if (mCandidateState == CandidateWordPresenter.CandidateState.STATE_INPUT) {
                    setSuggestions(mCandidateViewMatrix.getSuggestions(), false, false, false);
                }
            }
            mCandidateViewMatrixParent.setVisibility(View.VISIBLE);
            AnimationHelper.startTranslateAnimation(mKeyboardViewParent, 0.0F, 0.0F, 1.0F, 0.0F, new AnimationEndListener());
        } else {
            initCandidates(false, false, false, null);
            mCandidateViewContainer.updateCandidateState();
            initVerticalCandidate();
        }
    }

    public void handleGoBackNoEmpty() {
        boolean isCandidateRightVisiable = mInputView.isCandidateRightListShowing();
        //清空串码
        resetLastTextBeforeCursor();
        int matrixCurrentMode = mKeyboardSwitcher.getMainMode();
        // If the current mode is 6291456 the main mode is restored, otherwise the last saved
        // state's mode is used.
        if (6291456 == mKeyboardSwitcher.getCurrentMode()) {
            mKeyboardSwitcher.setKeyboardMode(matrixCurrentMode, mImeOptions);
        } else {
            mKeyboardSwitcher.setKeyboardMode(mKeyboardSwitcher.getLastState().mode, mImeOptions);
        }

        if (isCandidateRightVisiable) {
            mInputView.showCandidateRightList();
        }
        if (mKeyboardSwitcher.getMainMode() == 6291456) {
            if ((mKeyboardSwitcher.isNineKeyCn() || mKeyboardSwitcher.isNineKeyStroke())
                    && mCandidateState == CandidateWordPresenter.CandidateState.STATE_INPUT && mCandidateViewContainer.getSuggestions().size() > 0) {
                mCandidateViewVert.setCandidateType(1);
                mCandidateViewVert.setSuggestions(mCandidateViewContainer.getSuggestions(), false, false, false);
            } else if (mKeyboardSwitcher.isNineKeyCn() || mKeyboardSwitcher.isNineKeyStroke() || mKeyboardSwitcher.isNineKeyLetter()) {
                mCandidateViewVert.setCandidateType(0);
                List<CandidateWord> candidateList = FixedCandidate.getFixedCandidates(LatinIME.this, R.array.candidate_vertical_default_punctuation_chn, 0);
                mCandidateViewVert.setSuggestions(candidateList, false, false, false);
            }



            if (mCandidateViewMatrix.getSuggestions() != null) {
                if (mCandidateState == CandidateWordPresenter.CandidateState.STATE_SMART) {
                    showSmartCandidate(mSmartCandidatesList);
                } else {
                    setSuggestions(mCandidateViewMatrix.getSuggestions(), false, false, false);
                }
            }
            mCandidateViewMatrixParent.setVisibility(View.VISIBLE);

            AnimationHelper.startTranslateAnimation(mKeyboardViewParent, 0.0F, 0.0F, 1.0F, 0.0F, new AnimationEndListener());

        }
    }

    public void updateEnterKey(boolean on) {
        Keyboard currentKeyboard = mInputView.getKeyboard();
        if (currentKeyboard instanceof LatinKeyboard) {
            LatinKeyboard latinKeyboard = (LatinKeyboard) currentKeyboard;
            // A repaint happens only when the enter key state actually changed. A negative key
            // index means the key could not be found, so the whole keyboard is redrawn.
            if (latinKeyboard.updateEnterKeyState(on)) {
                int resourceIndex = latinKeyboard.getKeyIndex(10);
                if (resourceIndex < 0) {
                    mInputView.invalidateAllKeys();
                } else {
                    mInputView.invalidateKey(resourceIndex);
                }
            }
        }
    }

    public void updateLockKey(boolean on) {
        Keyboard currentKeyboard = mInputView.getKeyboard();
        if (currentKeyboard instanceof LatinKeyboard) {
            LatinKeyboard latinKeyboard = (LatinKeyboard) currentKeyboard;
            // The lock key is looked up by code -114. Keyboards without it are left unchanged.
            Keyboard.Key key = latinKeyboard.findKey(-114);
            if (key != null) {
                if (on) {
                    key.icon = getResources().getDrawable(R.drawable.icon_lock);
                } else {
                    key.icon = getResources().getDrawable(R.drawable.icon_unlock);
                }
                int resourceIndex = latinKeyboard.getKeyIndex(-114);
                if (resourceIndex < 0) {
                    mInputView.invalidateAllKeys();
                } else {
                    mInputView.invalidateKey(resourceIndex);
                }
            }
        }
    }

    /**
     * 更新分词按钮
     */
    public void updateParticipleKey() {
        Keyboard currentKeyboard = mInputView.getKeyboard();
        if (currentKeyboard instanceof LatinKeyboard) {
            LatinKeyboard latinKeyboard = (LatinKeyboard) currentKeyboard;
            int resourceIndex = latinKeyboard.getKeyIndex(-108);
            // A missing participle key is skipped, and there is no full redraw.
            if (resourceIndex >= 0) {
                mInputView.invalidateKey(resourceIndex);
            }
        }
    }

    public void postUpdateSuggestions() {
        updateSuggestionsAndEditWord();
    }


    private void setSuggestions(final List<CandidateWord> suggestions, int delayTime) {
        if (mCandidateViewContainer != null) {
            mCandidateViewContainer.setSuggestionsWithDelay(delayTime, suggestions, false, false, false);
            // Only the delayed variant refreshes the arrow after setting suggestions.
            handleUpdateArrow();
        }
    }

    private void setSuggestions(final List<CandidateWord> suggestions, boolean completion, boolean typedWordValid, boolean haveMinimalSuggestion) {
        if (mCandidateViewContainer != null) {
            mCandidateViewContainer.setSuggestions(suggestions, completion, typedWordValid, haveMinimalSuggestion);
        }
    }

    public boolean isModeSymbol() {
        boolean modeSymbol;
        // A mode counts as a symbol mode only when it is one of these exact values. Any other
        // value returns false.
        switch (mKeyboardSwitcher.getCurrentMode()) {
            case 1048576:
            case 7340032:
            case 11534336:
            case 270536784:
            case 271585360:
            case 538972240:
            case 540020816:
            case 553718016:
            case 553718032:
                modeSymbol = true;
                break;
            default:
                modeSymbol = false;
                break;
        }
        return modeSymbol;
    }

    private void showCandidatesView(List<CandidateWord> candidateList) {
        int[] scoreArray = mSuggest.getCandidateScores();
        Keyboard currentKeyboard = mInputView.getKeyboard();
        if (currentKeyboard instanceof LatinKeyboard) {
            ((LatinKeyboard) currentKeyboard).setCandidateScores(scoreArray);
        }
        boolean completion = mSuggest.isHasResult();

        boolean typedWordValid = false;
        boolean isMatrixMode = mKeyboardSwitcher.isMatrixMode();
        // Matrix mode sends the list to the matrix view. Otherwise the horizontal container
        // receives it with completion taken from whether Suggest had a result.
        if (isMatrixMode) {
            mCandidateViewMatrix.setCandidatesWithFlag(candidateList, typedWordValid);
        } else {
            setSuggestions(candidateList, typedWordValid, true, completion);
        }
    }

    private void updateSuggestionsAndEditWord() {
        updateSuggestionsAndEditWord(true, false, false);
    }

    private void updateSuggestionsEmptyWord(boolean needCache) {
        Logger.debug("LatinIME", "updateSuggestionsAndEditWord inputOriginalTextList or inputPinyinList is empty");
        submitComposingText(mEditWord.getEditText(), needCache);
        // A single selected candidate of type 19 holding the current edit text.
        List<CandidateWord> list = new ArrayList<>(1);
        CandidateWord c = new CandidateWord();
        c.setText((CharSequence) mEditWord.getEditText());
        c.setType(19);
        c.setSelected(true);
        list.add(c);
        setSuggestions(list, false, false, false);
        // In matrix mode the view returns to the master keyboard when the composition is empty.
        if (mKeyboardSwitcher.isMatrixMode()) {
            backMasterKeyboard();
            mCandidateViewContainer.updateCandidateState();
        }
        // 九宫格键盘重置竖向候选
        if (mKeyboardSwitcher.isNineKeyCn() || mKeyboardSwitcher.isNineKeyStroke()) {
            initVerticalCandidate();
        }
    }

    private boolean isDelete(boolean isDelete) {
        return isDelete && !mEditWord.getHanZiWords().empty();
    }

    /**
     * 处理候选列表为空的情况
     *
     * @param candidateWords 候选列表
     * @return true 表示不再展示候选
     */
    private boolean updateSuggestionsAndEditWordEmptyCandidate(List<CandidateWord> candidateWords) {
        Logger.debug("LatinIME", "updateSuggestionsAndEditWord(), candidateList is Empty,");
        // 是否是九宫格键盘
        boolean isNumber = mKeyboardSwitcher.isNineKeyCn() || mKeyboardSwitcher.isNineKeyStroke();
        if (isNumber) {
            mEditWord.removeNumberKeys(mKeyboardSwitcher.isNineKeyCn());
        } else {
            // The fallback candidate's frequency is its text length. For example, typed "abc"
            // gives frequency 3.
            CandidateWord word = new CandidateWord();
            word.setText((CharSequence) mEditWord.getEditText());
            if (word.getText() != null) {
                word.setFrequency(word.getText().length());
            }
            candidateWords.add(word);
            return false;
        }

        return true;
    }

    private void setSrcInput() {
        if (mImagineEngine != null && mKeyboardSwitcher.isEnglishKeyboard()) {
            // The imagine engine gets the last segment lower-cased with Locale.US, so that casing
            // does not depend on the device locale. A missing segment resets it with "".
            if (mEditWord.getLastSegment() != null) {
                mImagineEngine.setText(mEditWord.getLastSegment().toLowerCase(Locale.US));
            } else {
                mImagineEngine.setText("");
            }
        }
    }

    private void setCandidateSelectedIndex(int code) {
        mCandidateViewContainer.getCurrentShowCandidateView().setSelectedIndex(code);
        mCandidateViewVert.setSelectedIndex(code);
    }

    /**
     * 根据编辑中的输入查询候选，并刷新上屏串与候选列表。
     */
    private void updateSuggestionsAndEditWord(boolean updateSuggestionsFlag, boolean recreateCandidate, boolean deleteFlag) {
        Logger.debug("LatinIME", "enter updateSuggestionsAndEditWord");
        Keyboard currentKeyboard = mInputView.getKeyboard();
        if (currentKeyboard instanceof LatinKeyboard) {
            ((LatinKeyboard) currentKeyboard).setCandidateScores((int[]) null);
        }
        if (mSuggest == null) {
            return;
        }

        List<String> inputOriginalTextList = mEditWord.getOriginalSegments();// 源字母

        List<String> inputPinyinList = mEditWord.getEditSegments();// 转换后的字母

        List<CandidateWord> candidateList = new ArrayList<>();

        // Either segment list being empty means nothing is being composed. The edit text is then
        // shown as the only candidate, and the cloud view is closed.
        if (EmptyUtil.isEmpty(inputOriginalTextList) || EmptyUtil.isEmpty(inputPinyinList)) {
            updateSuggestionsEmptyWord(updateSuggestionsFlag);
            dismissCloudCandidateView();
            return;
        } else if (inputOriginalTextList.size() != inputPinyinList.size()) {
            Logger.error("LatinIME", "updateSuggestionsAndEditWord inputOriginalTextLength != inputPinyinLength");
            return;
        }

        // Delete handling applies only when there are Hanzi words on the stack. A delete with an
        // empty stack is queried like normal input.
        boolean isDelete = isDelete(deleteFlag);

        // Keyboards without suggestions skip the query, so candidateList stays empty and falls
        // into the empty-candidate handling.
        if (!mKeyboardSwitcher.isNoSuggestKeyboard()) {
            Logger.debug("LatinIME", " isQwertyCnMasterKeyboard:" + mKeyboardSwitcher.isQwertyCnMasterKeyboard());
            candidateList = mSuggest.getSuggestions(inputOriginalTextList.get(0), mEditWord, mKeyboardSwitcher.isQwertyCnMasterKeyboard(), mEditWord.getFullText(), isDelete);
        }

        // 如果候选列表为空，则执行以下操作
        if (!EmptyUtil.isNotEmpty(candidateList) && updateSuggestionsAndEditWordEmptyCandidate(candidateList)) {
            return;
        }

        if (mKeyboardSwitcher.isPinyinKeyboard()) {
            processPinyin();
        }

        updateCloudCandidate();

        submitComposingText(mEditWord.getEditText(), updateSuggestionsFlag);

        setCandidateListState(candidateList);
        showCandidatesView(candidateList);

        setSrcInput();
        Logger.debug("LatinIME", "exit updateSuggestionsAndEditWord");
    }

    private void handleRetrievedCandiateList(List<CandidateWord> candidateList) {
        // 候选列表非空时展示候选
        if (EmptyUtil.isNotEmpty(candidateList)) {
            if (mKeyboardSwitcher.isPinyinKeyboard()) {
                processPinyin();
            }
            updateCloudCandidate();
            setCandidateListState(candidateList);
            showCandidatesView(candidateList);
            setSrcInput();
            Logger.debug("LatinIME", "exit updateSuggestionsAndEditWord");
        } else {
            changeCandidateState2Idle(true, "", false, false, false, true, null);
            handleUpdateArrow();
        }
    }

    public void handleCandidateLongClickOperate(final CandidateWord candidateWord) {
        // Long presses are ignored while input is pending.
        if (getCandidateState() == CandidateWordPresenter.CandidateState.STATE_INPUT) {//在输入态，长按事件不处理
            return;
        }
        mCandidateWordPresenter.dismissDefaultCandidate(candidateWord);
        resetLastTextBeforeCursor();// 清除缓存
        initCandidates(false, false, false, null);
    }

    /**
     * 校验码候选点击：逐字上屏
     *
     * @param candidateWord 被点击的候选
     * @return 是否已处理
     */
    private boolean onVerifyCodeCandidateWordClick(CandidateWord candidateWord) {
        // Type 1 verification codes are committed one character every 200 ms, and the smart cache
        // is cleared.
        if (candidateWord.getType() == 1) {
            commitTextOneByOne(candidateWord.getText().toString(), 200);
            mSmartCandidatesList.clear();
            initCandidates(false, false, false, null);
            Logger.debug("LatinIME", "onVerifyCodeCandidateWordClick return true");
            return true;

        } else {
            return false;
        }
    }

    /**
     * Commits the first character at once and posts the rest as message 9 after the given delay.
     * For example, "abc" with 200 ms commits "a" now and hands "bc" on with delayMillis 200, so
     * the handler can continue at the same pace. Null or empty text commits nothing.
     */
    private void commitTextOneByOne(String text, long duration) {
        if (TextUtils.isEmpty(text))
            return;
        String prepend = "";
        // A single-character text needs no delayed message and is committed whole.
        if (1 != text.length()) {// 如果候选词大于一个字符
            prepend = text.substring(0, 1);

            // 余下的字符延时逐个上屏
            Message msg = Message.obtain(mHandler, 9);
            Bundle data = msg.getData();
            data.putString("text", text.substring(1));
            data.putLong("delayMillis", duration);
            mHandler.sendMessageDelayed(msg, duration);
        } else {
            prepend = text;
        }
        commitResultText(prepend);
    }

    private boolean onClipBoardCandidateWordClick(CandidateWord candidateWord) {
        // Clipboard candidates (type 2) drop the cached text before cursor before they are
        // committed.
        if (candidateWord.getType() == 2) {
            resetLastTextBeforeCursor(); // 清除缓存
            commitResultText(candidateWord.getText().toString());
            initCandidates(false, true, false, null);
            Logger.debug("LatinIME", "onClipBoardCandidateWordClick return true");
            return true;
        } else {
            return false;
        }
    }

    // 前缀匹配候选
    private boolean onPrefixMatchCandidateWordClick(CandidateWord candidateWord) {
        // Types 7 and 18 are both prefix matches. Type 18 is committed in one go, and type 7
        // character by character at 40 ms steps.
        if (candidateWord.getType() == 7 ||
                candidateWord.getType() == 18) {
            String readyToCommitText = candidateWord.getDisplayText().toString();
            String prefixStr = candidateWord.getSource();
            if (!TextUtils.isEmpty(prefixStr)) {
                // Only the part after the already-typed prefix is committed. For example, display
                // text "hello" with source "he" commits "llo". The display text must be at least
                // as long as the source, or substring throws.
                readyToCommitText = readyToCommitText.substring(prefixStr.length());
            }
            // 上屏
            if (18 == candidateWord.getType()) {//直接上屏
                commitResultText(readyToCommitText);
            } else {//逐字上屏
                commitTextOneByOne(readyToCommitText, 40);
            }
            mSmartCandidatesList.clear();
            initCandidates(false, true, false, null);
            if (mKeyboardSwitcher.isMatrixMode()) {
                backMasterKeyboard();
            }
            Logger.debug("LatinIME", "onPrefixMatchCandidateWordClick return true");
            return true;

        } else {
            return false;
        }

    }

    // 上网候选
    private boolean handleCandidateClickBrowser(CandidateWord candidateWord) {
        if (candidateWord.getType() == 8) {

            String readyToCommitText = candidateWord.getText().toString();

            String cacheMsg = getConfirmedTextBeforeCursor();
            if (! TextUtils.isEmpty(cacheMsg)) {
                // 如果前面的字符串以"."结尾，那么需要将readyToCommitText第一个"."删除。
                if (cacheMsg.endsWith(".") && !TextUtils.isEmpty(readyToCommitText) && readyToCommitText.startsWith(".")) {
                    readyToCommitText = readyToCommitText.replaceFirst("\\.", "");
                }
            }
            commitResultText(readyToCommitText);

            initCandidates(false, true, false, null);
            Logger.debug("LatinIME", "handleCandidateClickBrowser return true");
            return true;

        } else {
            return false;
        }

    }

    private boolean handleCandidateClickEmailPrefix(CandidateWord candidateWord) {
        if (candidateWord.getType() == 20) {
            String readyToCommitText = candidateWord.getText().toString();
            StringBuilder sb = new StringBuilder();
            // Pending Hanzi in the edit word is committed in front of the email candidate, so
            // nothing typed is lost before mEditWord.reset() clears it.
            if (! TextUtils.isEmpty(mEditWord.getHanZiText())) {
                sb.append(mEditWord.getHanZiText());
            }
            sb.append(readyToCommitText);
            commitResultText(sb.toString());
            mEditWord.reset();
            initCandidates(false, true, false, null);
            // The composing popup is emptied before it is dismissed, so it holds no stale text if
            // it is shown again.
            if (mComposingView != null && mComposingView.isShowing()) {
                mComposingView.setComposingText((String) null);
                dismissComposingView();
            }
            if (mKeyboardSwitcher.isMatrixMode()) {
                packUpCandidates();
            }
            Logger.debug("LatinIME", "handleCandidateClickEmailPrefix return true");
            return true;

        } else {
            return false;
        }

    }

    private boolean handleClickAssociateCandidate(CandidateWord candidateWord) {

        List<CandidateWord> associateWords = candidateWord.getSubWords();
        if (! EmptyUtil.isEmpty(associateWords)) {
            // The smart cache is always cleared. It is refilled with the associate words only in
            // STATE_SMART, so other states never leave stale smart candidates behind.
            mSmartCandidatesList.clear();
            if (CandidateWordPresenter.CandidateState.STATE_SMART == mCandidateState) {
                mSmartCandidatesList.addAll(associateWords);
            }

            // The state is read before the associate list is shown and the text committed, and it
            // is written back afterwards. The associate words therefore keep the state that was
            // active when the click happened.
            CandidateWordPresenter.CandidateState temCandiated = mCandidateState;
            // The first associate word is hidden before the list is shown.
            associateWords.get(0).setVisible(false);
            setSuggestions(associateWords, false, false, false);

            commitResultText(candidateWord.getText().toString());
            // Type 1 candidates do not record a commit for the automatic trailing space.
            if (candidateWord.getType() != 1) {
                mAutoAddSpace.recordCommit();
            }
            setCandidateState(temCandiated);
            if (mKeyboardSwitcher.isMatrixMode()) {
                backMasterKeyboard();
            }
            cacheInputMessage(false, null, null);
            Logger.debug("LatinIME", "handleClickAssociateCandidate  getAssociateCandidateWords return true");
            return true;
        }
        return false;
    }

    public void handleMatrixCandidateClickOperate(int index, CandidateWord candidateWord) {
        Logger.debug("LatinIME", "enter handleMatrixCandidateClickOperate");
        Logger.info("LatinIME", "reportWord-->handleMatrixCandidateClickOperate--true");
        // A matrix click re-enables the user dictionary, and single-hand mode is exited before the
        // click is handled.
        UserDictManager.getInstance().setEnabled(true);
        // 退出单手模式
        exitSingleModeIfNeeded();

        // 候选点击逻辑
        handleCandidateClickOperate(index, candidateWord);

        mCandidateViewContainer.updateCandidateState();
        Logger.debug("LatinIME", "exit handleMatrixCandidateClickOperate");
    }

    public void handleCandidateClickOperate(int index, CandidateWord candidateWord) {
        Logger.debug("LatinIME", "enter handleCandidateClickOperate");
        if (candidateWord == null) {
            Logger.warn("LatinIME", "handleCandidateClickOperate(),  handleCandidateClickOperate is null!");
            return;
        }

        setSmartFlowerVisibility(View.GONE);

        SeedUtil.reportSeedAction(candidateWord.getType());

        mCandidateWordPresenter.selectDefaultCandidate(candidateWord);
        HWReportManager.getInstance().reportCandidateChoice(candidateWord, index,
                mCandidateViewContainer.getCurrentShowCandidateView(), mCandidateState);
        HWReportManager.getInstance().reportKeyPath(candidateWord.getDisplayText().toString(),
                mKeyboardSwitcher.getCurrentMode(), SystemUtil.isPortrait());

        // Types 55 and 36 and smart candidates return before the cloud controller is notified.
        // Only the remaining candidates reach handleCloudIMECandidateClick.
        if (55 == candidateWord.getType()) {// 55：联想智能 点击逻辑
            handleSmartOnlineCandidateClick(candidateWord);
            return;

        } else if (36 == candidateWord.getType()) {//手机号码，弹出确认框
            // A phone number is not committed on click. It is committed only when the popup
            // confirms, through the no-input path.
            PhoneNumPopWindow popWindow = new PhoneNumPopWindow(LatinIME.this);
            popWindow.setConfirmClickListener(new PhoneNumPopWindow.OnPhoneNumConfirmClickListener() {
                @Override
                public void onClick(String number) {
                    handleQwertyCnAnd9keyCandidateClickOperateNoInput(number);
                }
            });
            popWindow.showAtTop(mInputViewContainer);
            return;
        } else if (handleSmartCandidateClick(candidateWord)) {
            if (mEditWord.getEditText().isEmpty() && mKeyboardSwitcher.isMatrixMode()) {
                backMasterKeyboard();
            }
            dismissCloudCandidateView();
            return;
        }
        handleCloudIMECandidateClick(candidateWord, false);// 云端候选点击

        // The cloud controller is told about the selection first, even when a customized handler
        // then takes the click.
        if (handleCustomizedCandidateClick(candidateWord)) {
            return;
        }
        // ------------------以上所有功能优先级高于普通字候选------------------//
        if (isQwertyCnAnd9keyCandidateClickOperate()) {
            Logger.debug("LatinIME", "handleCandidateClickOperate isQwertyCnAnd9keyCandidateClickOperate");
            handleQwertyCnAnd9keyCandidateClickOperate(index, candidateWord);

        } else if (mKeyboardSwitcher.isQwertyEn() || mKeyboardSwitcher.isHalfQwertyEn()) {
            // 英文
            handleQwertyEnCandidateClickOperate(candidateWord);
        } else {// 候选点击上屏
            commitResultText(candidateWord.getDisplayText().toString());
            initCandidates(false, true, false, null);

            // In the small-window nine-key layout the previous layout comes back after a commit,
            // unless the symbol lock pref is set.
            if (mKeyboardSwitcher.isSmallWindowNineKey()) {
                // 符号锁定时不恢复原布局
                if (!KeyboardStatePref.getInstance().isSymbolLock()) {
                    handleGoBackEmpty();
                }
            }

            if (mKeyboardSwitcher.isNumberKeyboard() || mKeyboardSwitcher.isNoSuggestKeyboard()) {
                updateEnterKey(false);
            }
        }
        // In matrix mode, once nothing is left being edited, the matrix view is closed back to the
        // master keyboard.
        if (mEditWord.getEditText().isEmpty() && mKeyboardSwitcher.isMatrixMode()) {
            backMasterKeyboard();
        }
        Logger.debug("LatinIME", "exit handleCandidateClickOperate");
    }

    private void handleSmartOnlineCandidateClick(CandidateWord candidateWord) {
        // 正在加载或已发出查询消息时，本次点击不处理
        if (mCandidateViewContainer.isLoading() || mCandidateViewContainer.isRecommendShowing() ||
                mHandler.hasMessages(2)) {
            Logger.debug("LatinIME", "SmartOnlineCandidate is loading or has send query message.");
            return;
        }
        mHandler.sendEmptyMessage(2);
        mCandidateWordPresenter.requestWordCandidates(candidateWord);
    }

    private void handleCloudIMECandidateClick(CandidateWord candidateWord, boolean isOriginalWord) {
        // Without a cloud controller, a cloud click is a no-op.
        if (mCloudCandidatesController != null) {
            mCloudCandidatesController.onCandidateSelected(candidateWord, isOriginalWord);
        }
    }

}
