package com.huawei.hiime;
import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.RelativeLayout;
import com.huawei.hiime.ime.EditWord;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.handwrite.FullScreenHandWritePopup;
import com.huawei.hiime.model.handwrite.HandWriteView;
import com.huawei.hiime.model.handwrite.MonitorScreenTouchPopup;
import com.huawei.hiime.model.storage.cache.SmartCandidateCache;
import com.huawei.hiime.model.storage.prefs.KeyboardStatePref;
import com.huawei.hiime.presenter.CandidateWordContract;
import com.huawei.hiime.presenter.CandidateWordPresenter.CandidateState;
import com.huawei.hiime.report.HWReportManager;
import com.huawei.hiime.report.UMReportManager;
import com.huawei.hiime.ui.emotion.EmotionMainController;
import com.huawei.hiime.ui.view.BubbleHint;
import com.huawei.hiime.ui.view.CandidateViewContainer;
import com.huawei.hiime.ui.view.ComposingEditView;
import com.huawei.hiime.ui.view.KeyboardView;
import com.huawei.hiime.ui.view.LatinKeyboardView;
import com.huawei.hiime.ui.view.MatrixCandidateView;
import com.huawei.hiime.ui.view.NineKeysPopupWindow;
import com.huawei.hiime.ui.view.SkbSwitchBubbleHint;
import com.huawei.hiime.ui.view.VoiceInputPopup;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.IMEUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.RegexUtil;
import java.util.List;
import java.util.regex.Pattern;

public class LatinIME extends InputMethodService
        implements CandidateWordContract.ICandidateWordView, BubbleHint.OnCommitBalloonHintListener,
        KeyboardView.OnKeyboardActionListener,
        NineKeysPopupWindow.PopupWinTextCommitListener, SkbSwitchBubbleHint.OnCommitVerticalBalloonHintListener,
        VoiceInputPopup.VoiceInputCallback {
    private CandidateViewContainer mCandidateViewContainer;
    private MatrixCandidateView mCandidateViewMatrix;
    private ComposingEditView mComposingEditView;
    private int mDeleteCount;
    public EmotionMainController mEmotionMainController;
    private FullScreenHandWritePopup mFullScreenHandWritePopup;
    private RelativeLayout mHandWriteLayout;
    private HandWriteView mHandWriteView;
    private int mImeOptions;
    private LatinKeyboardView mInputView;
    public KeyboardSwitcher mKeyboardSwitcher;
    private long mLastKeyTime;
    private MonitorScreenTouchPopup mScreenTouchPopup;
    private EditWord mEditWord = new EditWord();
    private CandidateState mCandidateState = CandidateState.STATE_IDLE;
    private AutoCommitSpaceClass mAutoAddSpace = new AutoCommitSpaceClass(this);
    private EditorInfo mEditorInfo = null;
    private boolean mLongDeleteInputStateStop = false;
    private boolean mSecondQuotationMarkCnLeft = true;
    private String mLastTextBeforeCursor = null;

    @Override
    public void onCommitSelect(CharSequence text) {
        if (text == null) {
            return;
        }

        // An apostrophe while composing is only accepted as a separator after a key letter, so it
        // never starts the edit word or follows another separator.
        if (text.toString().equals("'") && getCandidateState() == CandidateState.STATE_INPUT) {
            if (!mEditWord.endsWithKeyLetter()) {
                return;
            }
        }

        // On these composing keyboards the key goes into the edit word for conversion; on every
        // other keyboard or state it is committed straight away as text.
        if (CandidateState.STATE_INPUT == mCandidateState && (mKeyboardSwitcher.isPinyinQwertyKeyboard()
                || mKeyboardSwitcher.isWubiKeyboard() || mKeyboardSwitcher.isPinyinNineKeyKeyboard()
                || mKeyboardSwitcher.isStrokeKeyboard())) {
            if (isLimitInput()) {
                Logger.warn("LatinIME", "onCommitSelect the length of inputted text more than limit");
                return;
            }
            // Only the first character of the text is appended; a longer text is reduced to that
            // single character here.
            mEditWord.appendChar(text.charAt(0), null, -1, -1);
            postUpdateSuggestions();
        } else {
            commitNumberAndLetter(text.toString());
        }
    }

    /**
     * 键盘切换调用方法
     */
    @Override
    public void onSelectKeyboard(final int keyboardId) {
        // Pending composition is flushed before the keyboard changes, committing the first
        // suggestion when one exists so the typed text is not lost.
        if (!mEditWord.getEditText().isEmpty()) {
            List<CandidateWord> suggestions = mCandidateViewContainer.getSuggestions();
            if (EmptyUtil.isNotEmpty(suggestions)) {
                CandidateWord cw = suggestions.get(0);
                if (cw != null && cw.getText() != null) {
                    commitMixText(suggestions, cw);
                }
            } else {
                finishComposingText();
            }
        }

        // Composition is finished a second time after the hit record so any text left composing by
        // the branch above is also closed.
        SmartCandidateCache.recordKeyHit(null, false);
        finishComposingText();

        // Without an editor there is nothing to switch for, so the candidate and edit-word resets
        // below are skipped too.
        if (mEditorInfo == null) {
            return;
        }
        if (mCandidateState == CandidateState.STATE_INPUT) {
            setCandidateState(CandidateState.STATE_IDLE);
            updateEnterKey(false);
        }

        int editTextFiledType = mEditorInfo.inputType & InputType.TYPE_MASK_VARIATION;

        // password fields are switched to a fixed keyboard instead of the selected one
        if (keyboardId == -1001) {
            if (mKeyboardSwitcher != null && mKeyboardSwitcher.isHandWriteKeyboard()) {
                exitHandWriteView();
            }
            showEmotionView();
        } else if (mKeyboardSwitcher.isChineseKeyboard(keyboardId)
                &&
                (editTextFiledType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                 || editTextFiledType == InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            mKeyboardSwitcher.switchKeyboard(553718032, mImeOptions);
        } else {
            // Reselecting the current keyboard returns early and also skips the edit-word and
            // candidate resets below.
            if (keyboardId == mKeyboardSwitcher.getCurrentKeyboardId()) {
                return;
            }
            mKeyboardSwitcher.switchKeyboard(keyboardId, mImeOptions);
        }
        resetEditWord();
        resetLastTextBeforeCursor();
        initCandidates(false, false, false, null);
        initVerticalCandidate();
    }

    /**
     * 竖向条隐藏回调
     */
    @Override
    public void onSkbSwitchHidden() {
        // Full screen handwriting is only restored when the stored setting is on, the handwriting
        // keyboard is current, the popup was laid out for the present orientation and the emotion
        // view is not covering the keyboard.
        if (KeyboardStatePref.getInstance().isFullScreenHandwrite()
                && mKeyboardSwitcher.getCurrentKeyboardId() == 335548416) {
            if (mFullScreenHandWritePopup.getOrientation() != getCurrentOrientation()) {
                return;
            }
            if (mEmotionMainController != null && mEmotionMainController.isShowing()) {
                return;
            }
            enterFullScreenHandWrite(false);
        }
    }

    public void setKeyBoardHeight(int type) {
        // Height mode 2 is used only for full screen handwriting; every other keyboard gets mode
        // 1.
        if (type == 335548416 && KeyboardStatePref.getInstance().isFullScreenHandwrite()) {
            setInputViewHeight(2);
        } else {
            setInputViewHeight(1);
        }
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        Logger.debug("LatinIME", "onKey " + primaryCode);
        onKey(primaryCode, keyCodes, -1, -1);
    }

    /**
     * Handles a key press together with the touch position.
     *
     * @param primaryCode primaryCode
     * @param keyCodes keyCodes
     * @param x x
     * @param y y
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes, int x, int y) {
        Logger.debug("LatinIME", "onKey " + primaryCode + "; x = " + x + "; y = " + y);
        long when = SystemClock.uptimeMillis();

        // report keycode
        HWReportManager.getInstance().reportKeyCode(primaryCode, mKeyboardSwitcher.getCurrentKeyboardId(), 1);
        UMReportManager.getInstance().reportKeyCode(primaryCode, mKeyboardSwitcher.getCurrentKeyboardId(), 0);
        // A delete key within 200 ms of the previous key keeps the running delete count; any other
        // key, or a slower delete, resets it to 0. For example, keys at 1000 ms and 1150 ms that
        // are both -5 keep the count, while a delete at 1250 ms after a key at 1000 ms restarts
        // it.
        if (primaryCode != -5 || when > mLastKeyTime + 200) {
            mDeleteCount = 0;
        }
        // Stored for every code, including invalid ones, so the 200 ms window is measured from the
        // last key of any kind.
        mLastKeyTime = when;

        if (IMEUtil.isInvalidKeyCode(primaryCode)) {
            return;
        }

        // The three tables are tried in order and the first that claims the code ends handling; a
        // code listed in none of them falls through to ordinary keyboard input.
        if (handleKeyEvent1(primaryCode)) {
            return;
        }

        if (handleKeyEvent2(primaryCode, keyCodes)) {
            return;
        }

        if (handleKeyEvent3(primaryCode)) {
            return;
        }

        handleKeyboardInput(primaryCode, keyCodes, x, y);
    }

    private boolean handleKeyEvent1(int primaryCode) {
        switch (primaryCode) {
            case -120: {
                handleLanguage();
                return true;
            }
            case -118: {
                toggleDigit();
                return true;
            }
            case -130: {
                initVoice();
                return true;
            }
            case -1: {
                handleShift();
                return true;
            }
            case -5: {
                handleDeleteOperate();
                // Deleting cancels any pending automatic space so a later symbol does not get one
                // added.
                mAutoAddSpace.reset();
                return true;
            }
            case -121: {
                handleSymbols();
                return true;
            }
            case -122: {
                handleSymbolsMore();
                return true;
            }
            case -6: {
                handleAlt();
                return true;
            }
            case -125: {
                handleReset();
                return true;
            }
            case 9: {
                sendDownUpKeyEvents(KeyEvent.KEYCODE_TAB);
                return true;
            }
            case -126: {
                handleZero();
                return true;
            }
            default: {
                return false;
            }
        }
    }

    private boolean handleKeyEvent2(int primaryCode, int[] keyCodes) {
        switch (primaryCode) {
            case -110: {
                handleGoBack();
                return true;
            }
            case -131: {
                handleFullAddHalf();
                return true;
            }
            case -127: {
                handleKeySymbolSet();
                return true;
            }
            case -124: {
                handleKeyPatternExpression();
                return true;
            }
            // Enter also clears the recorded key hit so the next word starts from a fresh smart
            // candidate context.
            case '\n': {
                handleKeyEnter();
                SmartCandidateCache.recordKeyHit(null, false);
                return true;
            }
            case -108: {
                handleKeyChineseWordSep(keyCodes);
                return true;
            }
            case -114: {
                handleKeySymbolLock();
                return true;
            }
            case -123: {
                handleKeySymbolExpression();
                return true;
            }
            case -113: {
                handleNextPage();
                return true;
            }
            case -112: {
                handlePrevPage();
                return true;
            }
            default: {
                return false;
            }

        }
    }

    private boolean handleKeyEvent3(int primaryCode) {
        switch (primaryCode) {
            case -119: {
                switchToPureSymbolKeyBoard();
                return true;
            }
            case -301: {
                handleKeyAbc();
                return true;
            }
            case -305: {
                setSmartFlowerVisibility(View.GONE);
                // The first candidate is committed before leaving full screen handwriting and
                // switching, so written text is kept.
                commitFirstCandidate();
                if (KeyboardStatePref.getInstance().isFullScreenHandwrite()) {
                    exitFullScreenHandWrite(false);
                }
                mKeyboardSwitcher.switchToNumberKeyboard();

                return true;
            }
            case -302: {
                commitFirstCandidate();
                if (KeyboardStatePref.getInstance().isFullScreenHandwrite()) {
                    exitFullScreenHandWrite(false);
                }
                mKeyboardSwitcher.returnToMainKeyboard(mEditorInfo);

                return true;
            }
            case 32: {
                handleSpace();
                return true;
            }
            case -303: {
                mKeyboardSwitcher.showMoreEmotions();
                return true;
            }
            default: {
                return false;
            }
        }

    }

    private void handleNextPage() {
        if (mKeyboardSwitcher.isMatrixCandidateKeyboard()) {
            mCandidateViewMatrix.scrollPageDown();
        }
    }

    private void handlePrevPage() {
        if (mKeyboardSwitcher.isMatrixCandidateKeyboard()) {
            mCandidateViewMatrix.scrollPageUp2();
        }
    }

    private void handleKeyAbc() {
        // Returning to the previous keyboard only applies when it was one of these two ids and
        // this is not already the first; otherwise the key acts as go back.
        boolean originalChinese = mKeyboardSwitcher.getPreviousKeyboardId() == 11538432;
        if ((mKeyboardSwitcher.getPreviousKeyboardId() == 1052672 || originalChinese)
                && mKeyboardSwitcher.getCurrentKeyboardId() != 1052672) {
            // Coming back to the Chinese keyboard needs fresh candidates, hence the reset only in
            // that case.
            mKeyboardSwitcher.returnToKeyboard(mKeyboardSwitcher.getPreviousKeyboardId());
            if (originalChinese) {
                initCandidates(false, false, false, null);
            }
        } else {
            // Routed through onKey so the go-back code gets the same reporting and timing as a
            // real key press.
            onKey(-110, null);

            removeOtherViewContainer();
        }

        setSmartFlowerVisibilityByCursor();
    }

    private void handleKeyEnter() {
        if (mKeyboardSwitcher.isHandWriteKeyboard()) {
            finishComposingText();
        }

        handleEnter();
        updateParticipleKey();
    }

    private void handleKeySymbolLock() {
        // The symbol lock preference is toggled, persisted, and then shown on the lock key.
        boolean nIsPressed = KeyboardStatePref.getInstance().isSymbolLock();
        nIsPressed = !nIsPressed;
        KeyboardStatePref.getInstance().setSymbolLock(nIsPressed);
        updateLockKey(nIsPressed);
    }

    public void enterFullScreenHandWrite(boolean click) {

        // Nothing is moved into the popup while the input window is hidden.
        if (!isInputViewShown()) {
            Logger.debug("LatinIME", "window is not showing");
            return;
        }

        Logger.debug("LatinIME", "enter fullScreen handwrite clickZoomKey " + click);
        if (mHandWriteView != null && mHandWriteLayout != null) {
            // Only a user click changes the stored full screen setting; an automatic restore keeps
            // it as it is.
            if (click) {
                mHandWriteView.reset();
                KeyboardStatePref.getInstance().setFullScreenHandwrite(true);
                mInputView.setFullScreenHandWrite(true);
            }
            // The current stroke is ended before the view changes parent so no stroke is split
            // across the two containers.
            mHandWriteView.endStroke();
            // move the writing view from the keyboard layout into the popup
            mHandWriteLayout.removeView(mHandWriteView);
            mFullScreenHandWritePopup.attachWriteView(mHandWriteView);
        }
        setInputViewHeight(2);
        updateWriteDeleteAndZoomLayoutParams();
    }

    /**
     * exit full screen handwrite
     *
     * @param click boolean
     */
    public void exitFullScreenHandWrite(boolean click) {
        Logger.debug("LatinIME", "exit FullScreenHandWrite clickNarrowKey " + click);
        dismissFullScreenHandWritePopup();
        if (click) {
            KeyboardStatePref.getInstance().setFullScreenHandwrite(false);

            if (mHandWriteView != null) {
                mHandWriteView.reset();
                mHandWriteView.endStroke();
                // The view may sit in the popup or elsewhere, so it is detached from whatever
                // parent it has before being put back at index 0 of the keyboard layout.
                ViewParent parent = mHandWriteView.getParent();
                if (parent instanceof ViewGroup) {
                    ViewGroup vp = (ViewGroup) parent;
                    vp.removeView(mHandWriteView);
                }
                mHandWriteLayout.addView(mHandWriteView, 0);
            }
            mInputView.setFullScreenHandWrite(false);
        }

        setInputViewHeight(1);
        updateWriteDeleteAndZoomLayoutParams();
    }

    /**
     * Check if fullScreen handwrite is showing.
     *
     * @return boolean
     */
    public boolean isFullScreenHandWritePopupShowing() {
        return mFullScreenHandWritePopup != null && mFullScreenHandWritePopup.isShowing();
    }

    /**
     * Control showing or exiting of monitoring full screen handwrite touch event
     * popup.
     */
    public void enterMonitorFullScreenHandWriteTouch() {
        Logger.debug("LatinIME", "enter MonitorFullScreenHandWriteTouch");
        dismissFullScreenHandWritePopup();
        if (mHandWriteView != null) {
            mHandWriteView.reset();
            mHandWriteView.endStroke();
        }
        // The writing view is reset and the popup hidden first so the touch monitor starts with no
        // stroke in progress.
        mScreenTouchPopup.showAt(mInputView);
    }

    /**
     * Dismiss fullScreen handwrite popup.
     */
    public void dismissFullScreenHandWritePopup() {
        if (isFullScreenHandWritePopupShowing()) {
            mFullScreenHandWritePopup.hidePopup();
        }
    }

    public boolean dismissKeyboardSwitcher(boolean example) {
        return mInputView.dismissKeyboardSwitcher(example);
    }

    /**
     * Restore fullScreen handwrite popup.
     */
    public void restoreFullScreenHandWritePopup() {
        Logger.debug("LatinIME", "restoreFullScreenHandWritePopup");
        mFullScreenHandWritePopup.attachWriteView(mHandWriteView);
    }

    private void commitSymbolTextNoEmpty(String text) {
        // The automatic space may add one character, so the result is one or two characters and
        // only those are appended.
        String spacedText = mAutoAddSpace.appendAutoSpace(text);
        int length = spacedText.length();

        // Common Chinese punctuation typed during composition commits the candidate and symbol at
        // once and skips the composing path below.
        if (!commitTextIfCNCommonSymbol(text)) {
            mEditWord.appendChar(spacedText.charAt(0), null, -1, -1);
            if (1 < length) {
                mEditWord.appendChar(spacedText.charAt(1), null, -1, -1);
            }

            if (mCandidateState != CandidateState.STATE_INPUT) {
                submitResultText(mEditWord.getEditText());
            }
            else if (1 == mCandidateViewContainer.getSuggestions().size() && 19
                    == ((CandidateWord) mCandidateViewContainer.getCurrentShowCandidateView().getSuggestions().get(0))
                    .getType()) {
                if (mKeyboardSwitcher.isDirectSymbolCommit()) {
                    submitResultText(mEditWord.getEditText());
                } else {
                    submitComposingText(mEditWord.getEditText(), true);
                    postUpdateSuggestions();
                }
            } else if (mKeyboardSwitcher.isCangjieKeyboard() || mKeyboardSwitcher.isQuickKeyboard()) {
                commitTextInEditWordWithSymbolInput(text);
            } else {
                submitComposingText(mEditWord.getEditText(), true);
                postUpdateSuggestions();
            }
        }

        // 重置数据
        if (mCandidateState == CandidateState.STATE_INPUT) {
            if (mKeyboardSwitcher.needResetAfterSymbol()) {
                initCandidates(false, false, false, null);
                resetEditWord();
                updateEnterKey(false);
            }
        } else {
            initCandidates(false, false, false, null);
            resetEditWord();
            updateEnterKey(false);
        }
    }

    private CandidateWord getFirstCandidateWord() {
        List<CandidateWord> suggestions = mCandidateViewContainer.getSuggestions();
        if (EmptyUtil.isNotEmpty(suggestions)) {
            return suggestions.get(0);
        }
        return null;
    }

    private boolean commitTextIfCNCommonSymbol(String text) {
        // Single Chinese punctuation only; each symbol here is one character, and contains would
        // also match the empty string.
        if ("、；：“”，。（）！？".contains(text)
                && CandidateState.STATE_INPUT == mCandidateState
                && !mCandidateViewContainer.getSuggestions().isEmpty()) {
            commitTextInEditWordWithSymbolInput(text);
            resetEditWord();
            return true;
        }

        return false;
    }

    // commits the first candidate, then the symbol, then the rest of the edit word
    private void commitTextInEditWordWithSymbolInput(String text) {
        if (!mEditWord.getEditText().isEmpty()) {
            CandidateWord candidateWord = getFirstCandidateWord();
            if (candidateWord != null && candidateWord.getText() != null) {
                StringBuilder sb = new StringBuilder();

                if (!TextUtils.isEmpty(mEditWord.getHanZiText())) {
                    sb.append(mEditWord.getHanZiText());
                }
                commitResultText(sb.append(candidateWord.getText().toString()).toString());
            } else {
                finishComposingText();
            }
        }
        commitResultText(text);

        String prefix = mEditWord.getPrefix();
        if (!TextUtils.isEmpty(prefix)) {
            commitResultText(prefix);
        }
    }

    public void commitSymbolText(String text) {
        // English composition is ended first so its text is not mixed with the symbol.
        if (mKeyboardSwitcher.isEngComposing()) {
            exitEngComposing();
        }
        commitSymbolText(text, true);
    }

    public void commitSymbolText(String symbol, boolean dismissFlag) {
        if (TextUtils.isEmpty(symbol)) {
            return;
        }

        // report qwerty path
        if (mKeyboardSwitcher.isQwertyKeyboard()) {
            int keyboardType = mKeyboardSwitcher.getCurrentKeyboardId();
            HWReportManager.getInstance().reportKeyPath(symbol, keyboardType, 1);
        }

        if (mKeyboardSwitcher.isHandWriteKeyboard()) {
            finishComposingText();
        }

        // on these keyboards an ASCII double quote alternates between the Chinese left and right quotes
        if (285282560 == mKeyboardSwitcher.getCurrentKeyboardId()
                || 822153472 == mKeyboardSwitcher.getCurrentKeyboardId()) {
            final Pattern patternPunctation = Pattern.compile("[“”]");
            if (TextUtils.isEmpty(mLastTextBeforeCursor)
                    || !patternPunctation.matcher(mLastTextBeforeCursor).find()) {
                mSecondQuotationMarkCnLeft = true;
            }

            if (symbol.equals("\"")) {
                if (mSecondQuotationMarkCnLeft) {
                    symbol = "“";
                    mSecondQuotationMarkCnLeft = false;
                } else {
                    symbol = "”";
                    mSecondQuotationMarkCnLeft = true;
                }
            }
        }

        // With nothing composing the symbol is committed at once, with the automatic space
        // applied.
        if (mEditWord.getEditText().isEmpty()) {
            commitResultText(mAutoAddSpace.appendAutoSpace(symbol));
            updateEnterKey(false);
        } else {
            commitSymbolTextNoEmpty(symbol);
        }

        // A symbol or an at sign outside composition refreshes the candidates so predictions based
        // on the earlier word are dropped.
        if (!getCandidateState().equals(CandidateState.STATE_INPUT)
                &&
                (RegexUtil.matchesSymbolPattern(symbol) || "@".equals(symbol))) {
            initCandidates(false, false, false, null);
        }

        if (dismissFlag) {
            initVerticalCandidate();
        }
        cacheInputMessage(false, null, null);
    }

    public void commitNumberAndLetter(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Without an input connection nothing is committed and the edit word is left as it is.
        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection == null) {
            return;
        }

        if (!mEditWord.getEditText().isEmpty()) {
            List<CandidateWord> suggestions = mCandidateViewContainer.getSuggestions();
            if (EmptyUtil.isNotEmpty(suggestions)) {
                CandidateWord cw = suggestions.get(0);
                if (cw != null && cw.getText() != null) {
                    commitMixText(suggestions, cw);
                }
            } else {
                finishComposingText();
            }
        }

        commitResultText(text);
        initVerticalCandidate();
        initCandidates(false, true, false, null);
        resetEditWord();

        // The Enter and separator keys are not updated on keyboard 1052672.
        if (mKeyboardSwitcher.getCurrentKeyboardId() != 1052672) {
            updateEnterKey(false);
            updateParticipleKey();
        }
    }

    @Override
    public void onText(CharSequence text) {
        if (text == null) {
            return;
        }
        commitNumberAndLetter(text.toString());
    }

    private boolean ignoreHandleDelete() {
        return mComposingEditView != null && mComposingEditView.isShowing() && mComposingEditView.isEditing();
    }

    private void handleDeleteWhenInputEmpty() {
        // An empty composing string clears the underline in the editor; the flag then marks that a
        // long delete has emptied the input.
        resetEditWord();
        submitComposingText("");
        if (mKeyboardSwitcher.isMatrixCandidateKeyboard()) {
            backMasterKeyboard();
        }
        resetLastTextBeforeCursor();
        initCandidates(false, false, false, null);
        if (mKeyboardSwitcher.isCangjieKeyboard() || mKeyboardSwitcher.isQuickKeyboard()) {
            initVerticalCandidate();
            updateParticipleKey();
        }
        updateEnterKey(false);
        mLongDeleteInputStateStop = true;
    }

}
