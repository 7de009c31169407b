package com.huawei.hiime;
import android.inputmethodservice.InputMethodService;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import com.huawei.hiime.core.EnglishRecognitionWrapper;
import com.huawei.hiime.ime.EditWord;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.UpdateSelectionArgs;
import com.huawei.hiime.model.handwrite.MonitorScreenTouchPopup;
import com.huawei.hiime.model.storage.cache.InputTextCache;
import com.huawei.hiime.model.storage.prefs.KeyboardStatePref;
import com.huawei.hiime.model.storage.prefs.MiscPref;
import com.huawei.hiime.model.storage.prefs.ProtocolPref;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.model.touch.TouchModel;
import com.huawei.hiime.presenter.CandidateWordContract;
import com.huawei.hiime.presenter.CandidateWordPresenter;
import com.huawei.hiime.report.ReportFirstChoiceRate;
import com.huawei.hiime.ui.emotion.EmotionMainController;
import com.huawei.hiime.ui.funnyChat.FunnyChatViewController;
import com.huawei.hiime.ui.search.SearchResultViewController;
import com.huawei.hiime.ui.view.BubbleHint;
import com.huawei.hiime.ui.view.CandidateViewContainer;
import com.huawei.hiime.ui.view.ColorFontAndDouTuPopupWindow;
import com.huawei.hiime.ui.view.ComposingEditView;
import com.huawei.hiime.ui.view.ComposingView;
import com.huawei.hiime.ui.view.InputView;
import com.huawei.hiime.ui.view.KeyboardView;
import com.huawei.hiime.ui.view.LatinKeyboardView;
import com.huawei.hiime.ui.view.NineKeysPopupWindow;
import com.huawei.hiime.ui.view.SkbSwitchBubbleHint;
import com.huawei.hiime.ui.view.VoiceInputPopup;
import com.huawei.hiime.ui.view.guide.GuideController;
import com.huawei.hiime.ui.view.guide.KeyboardPreferencesGuideController;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SystemUtil;
import com.huawei.hiime.util.TextUtil;
import com.huawei.hiime.util.compat.ViewOutlineProviderCompatUtils;
import java.util.ArrayList;
import java.util.List;

public class LatinIME extends InputMethodService implements
        CandidateWordContract.ICandidateWordView,
        BubbleHint.OnCommitBalloonHintListener, KeyboardView.OnKeyboardActionListener,
        NineKeysPopupWindow.PopupWinTextCommitListener,
        SkbSwitchBubbleHint.OnCommitVerticalBalloonHintListener,
        VoiceInputPopup.VoiceInputCallback {
    private int mNavigationBarHeight;
    private ComposingView mComposingView;
    private ComposingEditView mComposingEditView;
    private ColorFontAndDouTuPopupWindow mColorFontAndDouTuPopupWindow;
    private CandidateViewContainer mCandidateViewContainer;
    private LatinKeyboardView mInputView;
    public KeyboardSwitcher mKeyboardSwitcher;

    private VoiceInputPopup mVoiceInputPopup;

    private MonitorScreenTouchPopup mScreenTouchPopup;
    private RelativeLayout mInputViewContainer;
    private InputView mRootKeyboardView = null;
    private boolean mIfNeedBack;
    private TextBeforeCursorCache mTextBeforeCursorCache = new TextBeforeCursorCache();
    private boolean mClearFlag = true;
    private boolean mShouldRefreshTextBeforeCursor = true;

    private List<CandidateWord> mSuggestions = new ArrayList<>();
    private KeyboardPreferencesGuideController mKeyboardPreferencesGuideController;
    private MyOrientationDetector mOrientationDetector;
    private EditWord mEditWord = new EditWord();
    private CandidateWordPresenter.CandidateState mCandidateState = CandidateWordPresenter.CandidateState.STATE_IDLE;
    private boolean mLongPressDeleteFlag = false;
    private List<CandidateWord> mSmartCandidatesList = new ArrayList<>();
    private List<Integer> mSubmitTextChangeCursorList = new ArrayList<Integer>();
    private List<String> mSubmitNotPyChangeCursorList = new ArrayList<String>();
    private List<String> mTempUserDictCache = new ArrayList<>();
    public EmotionMainController mEmotionMainController;
    public FunnyChatViewController mFunnyChatViewController;
    public SearchResultViewController mSearchResultViewController;
    private StringBuffer mDelelteContentCache = new StringBuffer();
    private boolean mIsSwipeMode = false;
    private String mLastFullText = null;
    private boolean mIgnoreUpdateSelection = false;
    private boolean mIsComposingView = true;
    private boolean shouldEditComposing = false;
    private ViewOutlineProviderCompatUtils.InsetsUpdater mInsetsUpdater;

    /**
     * Consumes one cursor move that was recorded when text was committed, so the editor echoing
     * our own commit does not reset composing state. A match drops that position and every entry
     * before it; for example [3, 7, 9] with newSelStart 7 leaves [9]. Returns true when the update
     * was such an echo and should be ignored.
     */
    private boolean onUpdateChangeCursor(int newSelStart) {
        if (EmptyUtil.isNotEmpty(mSubmitTextChangeCursorList)) {
            // When the composing text is not shown inline in the editor, recorded positions are
            // discarded, so the lookup below can never match.
            if (!Settings.getInstance().isEditPyDisplayPos()) {
                mSubmitTextChangeCursorList.clear();
            }
            if (mSubmitTextChangeCursorList.contains(newSelStart)) {
                int lastPosOfSelStart = mSubmitTextChangeCursorList.lastIndexOf(newSelStart);
                int lastPosOfSubmitTextChangeCursorList = mSubmitTextChangeCursorList.size();
                List<Integer> tempList = new ArrayList<>();

                // lastIndexOf is used so that when a position is repeated, only the entries after
                // its latest occurrence survive.
                tempList.addAll(mSubmitTextChangeCursorList.subList(lastPosOfSelStart + 1,
                        lastPosOfSubmitTextChangeCursorList));
                mSubmitTextChangeCursorList.clear();
                mSubmitTextChangeCursorList = tempList;
                Logger.info("LatinIME", "exit onUpdateSelection contains");
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the candidate area to idle. The order matters: the cloud result is committed and
     * composing is finished before the edit word is reset and the state becomes idle, so the
     * committed text is taken from the current composition.
     */
    private void changeCandidateState2Idle(boolean isCommitPhone, String cloudResutl,
                                           boolean isNeedInit, boolean needCacheMsg,
                                           boolean isDelete, boolean initCandidates, Message msg) {
        Logger.debug("LatinIME", "changeCandidateState2Idle-->");
        if (isCommitPhone) {
            commitResultText(cloudResutl);
        }
        // With inline composing and no floating composing view, the editor holds the composing
        // region, so it must be finished here or the text stays marked as composing.
        if (Settings.getInstance().isEditPyDisplayPos() && !mComposingView.isShowing()) {
            finishComposingText();
        }
        resetEditWord();
        setCandidateState(CandidateWordPresenter.CandidateState.STATE_IDLE);
        if (initCandidates) {
            initCandidates(isNeedInit, needCacheMsg, isDelete, msg);
        }
        updateEnterKey(false);
        dismissCloudCandidateView();
        if (mKeyboardSwitcher.isSubKeyboardShowing()) {
            backMasterKeyboard();
        }
        initVerticalCandidate();
    }

    /**
     * Handles a selection change by looking at the composing region the editor reports. It returns
     * true only when there is no composing region in the editor but an edit word is still being
     * typed in input state, and the caller then stops processing.
     */
    private boolean onUpdateCommitAll(int oldSelStart, int oldSelEnd,
                                      int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        // No composing region left in the editor
        if (-1 == candidatesStart && -1 == candidatesEnd) {
            shouldEditComposing = false;
            mShouldRefreshTextBeforeCursor = true;
            // A cursor at 0,0 with no composing region is treated as a full reset of the transient
            // cursor lists and sub-keyboards.
            if (newSelStart == 0 && newSelEnd == 0) {
                resetStateOnUpdate();
                if (Settings.getInstance().isEditPyDisplayPos() && !mComposingView.isShowing()
                        && CandidateWordPresenter.CandidateState.STATE_INPUT == mCandidateState) {
                    changeCandidateState2Idle(false, null, true, false, false, true, null);
                }
            } else if (newSelStart != oldSelStart) {
                // mClearFlag lets a caller suppress one clear of the result text. It is re-armed
                // to true right after, so it only affects a single update.
                if (mClearFlag) {
                    clearResultText();
                }
            }
            mClearFlag = true;
            if (!TextUtils.isEmpty(mEditWord.getEditText())
                    && CandidateWordPresenter.CandidateState.STATE_INPUT == mCandidateState) {
                return true;
            }
        } else {
            // The cursor has left the composing region on either side, so the cached text before
            // the cursor no longer matches and is refreshed later.
            if (newSelEnd <= candidatesStart || newSelStart >= candidatesEnd) {
                mShouldRefreshTextBeforeCursor = true;
            }
            if (mKeyboardSwitcher.isEnglishComposingKeyboard()) {
                // English composing: a cursor at the end continues normal typing, a cursor inside
                // the region switches to editing the composing word, and anything outside ends
                // composing.
                if (newSelEnd == candidatesEnd) {
                    shouldEditComposing = false;
                } else if (newSelEnd > candidatesStart && newSelEnd <= candidatesEnd) {
                    shouldEditComposing = true;
                } else {
                    exitEngComposing();
                }
            }
        }
        return false;
    }

    /**
     * Ending English composing resets the recognizer before finishing composing text, then goes
     * idle while committing an empty cloud result.
     */
    private void exitEngComposing() {
        shouldEditComposing = false;
        EnglishRecognitionWrapper.getInstance().reset();
        finishComposingText();
        changeCandidateState2Idle(true, "", false, false, false, true, null);
    }

    /**
     * True for a non-English keyboard whose selection lies fully inside the candidates range. When
     * the editor reports -1/-1 for that range, any non-negative caret fails this test.
     */
    private boolean isNoneEnSelect(int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        return !mKeyboardSwitcher.isEnglishKeyboard() && newSelStart >= candidatesStart && newSelEnd <= candidatesEnd;
    }

    private void onUpdateSelOther() {
        resetStateOnUpdate();
        if (mKeyboardSwitcher.needResetTextBeforeCursor() && mCandidateState == CandidateWordPresenter.CandidateState.STATE_INPUT) {
            resetLastTextBeforeCursor();
        }
        if (Settings.getInstance().isEditPyDisplayPos() && !mComposingView.isShowing()) {
            changeCandidateState2Idle(false, null, false, false, false, true, null);
        }
    }

    /**
     * Drops per-composition state. Any open sub-keyboard is closed and the vertical candidate
     * panel is rebuilt, so stale candidates do not survive a cursor jump.
     */
    private void resetStateOnUpdate() {
        if (EmptyUtil.isNotEmpty(mSubmitTextChangeCursorList)) {
            mSubmitTextChangeCursorList.clear();
        }
        if (EmptyUtil.isNotEmpty(mSubmitNotPyChangeCursorList)) {
            mSubmitNotPyChangeCursorList.clear();
        }
        if (mKeyboardSwitcher.isSubKeyboardShowing()) {
            backMasterKeyboard();
        }
        if (mKeyboardSwitcher.isVerticalCandidateKeyboard() || mKeyboardSwitcher.hasVerticalCandidatePanel()) {
            initVerticalCandidate();
        }
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart,
                                  int newSelEnd, int candidatesStart, int candidatesEnd) {
        Logger.info("LatinIME", "enter onUpdateSelection");
        // -1/-1 as the old selection is treated as an uninitialised report, and the whole update
        // is skipped, including the smart flower refresh.
        if (oldSelStart == -1 && oldSelEnd == -1) {
            Logger.debug("LatinIME", "onUpdateSelection oldSelStart && oldSelEnd is default, ignore.");
            return;
        }
        setSmartFlowerVisibilityByCursor();

        UpdateSelectionArgs args = new UpdateSelectionArgs(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        onUpdateSelectionInternal(args);

        Logger.info("LatinIME", "exit onUpdateSelection");
    }

    /**
     * The early returns form a priority chain. Each later step assumes the earlier filters have
     * already passed, so reordering them changes which cursor moves are treated as the IME's own
     * echoes.
     */
    private void onUpdateSelectionInternal(UpdateSelectionArgs args) {
        Logger.info("LatinIME", "enter onUpdateSelectionInternal");
        if (args == null) {
            return;
        }
        int oldSelStart = args.oldSelStart;
        int oldSelEnd = args.oldSelEnd;
        int newSelStart = args.newSelStart;
        int newSelEnd = args.newSelEnd;
        int candidatesStart = args.candidatesStart;
        int candidatesEnd = args.candidatesEnd;

        // The super call runs before any of our filters, so the base service always sees every
        // update, even when this class ignores it.
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart,
                candidatesEnd);
        if (!isUpdateValid()) {
            return;
        }
        Logger.debug("LatinIME", ("onUpdateSelection(), oldSelStart = " + oldSelStart + ";oldSelEnd" +
                " = " + oldSelEnd + ";newSelStart = " + newSelStart + ";newSelEnd = " +
                newSelEnd + ";candidatesStart = " + candidatesStart + ";candidatesEnd = " +
                candidatesEnd));
        if (mKeyboardSwitcher.isSelectionUpdateSkipped() || mKeyboardSwitcher.isSelectionUpdateBlocked()) {
            return;
        }
        // A one-shot suppression. Whoever sets it swallows exactly the next update, and it is
        // cleared here.
        if (mIgnoreUpdateSelection) {
            Logger.info("LatinIME", "onUpdateSelectionInternal need refresh flag is " + "false.");
            mIgnoreUpdateSelection = false;
            return;
        }

        if (longPressDel()) {
            return;
        }
        if (onUpdateChangeCursor(newSelStart)) {
            return;
        }
        if (onUpdateCommitAll(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart,
                candidatesEnd)) {
            return;
        }
        // A non-empty selection is not used for prediction, so candidates stay unchanged while
        // text is selected.
        if (newSelStart != newSelEnd) {
            Logger.debug("LatinIME", "is selection state, don't update candidate.");
            return;
        }
        if (CandidateWordPresenter.CandidateState.STATE_INPUT != mCandidateState) {
            // Outside input state, new context candidates are fetched, except during swipe input
            // or long-press delete, which drive candidates themselves.
            if (!mIsSwipeMode && !mLongPressDeleteFlag) {
                getCandidate();
            }
            return;
        }
        if (!isNoneEnSelect(newSelStart, newSelEnd, candidatesStart, candidatesEnd)) {
            onUpdateSelOther();
        }
        Logger.info("LatinIME", "exit onUpdateSelectionInternal");
    }

    /**
     * The smart flower is shown on the number keyboard and otherwise only at the start of a line.
     * The same condition tells the candidate container whether the cursor begins a line.
     */
    private void setSmartFlowerVisibilityByCursor() {
        if (mCandidateViewContainer == null) {
            return;
        }

        if (mKeyboardSwitcher.isNumberKeyboard()) {
            Logger.info("LatinIME", "current mode is num keyboard");
            setSmartFlowerVisibility(View.VISIBLE);
            return;
        }

        String confirmedTextBeforeCursor = getConfirmedTextBeforeCursor();
        if (isNeedShowSmartFlower(confirmedTextBeforeCursor)) {
            setSmartFlowerVisibility(View.VISIBLE);
            mCandidateViewContainer.setCursorToBeginInLine(true);
        } else {
            setSmartFlowerVisibility(View.GONE);
            mCandidateViewContainer.setCursorToBeginInLine(false);
        }
    }

    /**
     * Returns true for empty text before the cursor, for a last line that holds only spaces, and
     * for text ending with a line feed. Only ' ' counts as blank here; tabs and other whitespace
     * do not.
     */
    public boolean isNeedShowSmartFlower(String confirmedTextBeforeCursor) {
        if (TextUtils.isEmpty(confirmedTextBeforeCursor)) {
            return true;
        }

        final int length = confirmedTextBeforeCursor.length();
        if (length <= 0) {
            return true;
        }

        String lastLine = TextUtil.getLastLine(confirmedTextBeforeCursor);
        if (!TextUtils.isEmpty(lastLine)) {
            String lastLineTrim = lastLine.replace(" ", "");
            if ("".equals(lastLineTrim)) {
                return true;
            }
        }

        // The cursor follows a line break
        String sign = String.valueOf(confirmedTextBeforeCursor.charAt(length - 1));
        // For a one-character string, hashCode equals the char code, so 10 means the text ends
        // with '\n'.
        if (sign.hashCode() == 10) {
            return true;
        }
        return false;
    }

    /**
     * During long-press delete, updates are ignored while cached text before the cursor is still
     * non-empty, so each deleted character does not trigger candidate work.
     */
    private boolean longPressDel() {
        if (mLongPressDeleteFlag && null != mTextBeforeCursorCache.text
                && !TextUtils.isEmpty(mTextBeforeCursorCache.text.toString())) {
            return true;
        }
        return false;
    }

    private void getCandidate() {
        if (mSubmitTextChangeCursorList == null) {
            return;
        }
        if (EmptyUtil.isNotEmpty(mSubmitTextChangeCursorList)) {
            mSubmitTextChangeCursorList.clear();
        }
        if (EmptyUtil.isNotEmpty(mSubmitNotPyChangeCursorList)) {
            mSubmitNotPyChangeCursorList.clear();
        }

        initCandidates(false, false, false, null);
    }

    /**
     * Cleanup is split around super.hideWindow: state is set to idle, the candidate view is reset,
     * and the orientation detector is stopped first, while popups, caches and reporting are
     * handled after.
     */
    @Override
    public void hideWindow() {
        Logger.info("LatinIME", "enter hideWindow()");
        setCandidateState(CandidateWordPresenter.CandidateState.STATE_IDLE);
        if (null != mCandidateViewContainer) {
            mCandidateViewContainer.resetToCommonView();
        }
        mOrientationDetector.disable();

        super.hideWindow();

        hideEmotionView();
        hideFunnyChatView();
        hideSearchResultView();
        dismissCloudCandidateView();
        if (null != mInputView) {
            mInputView.resetOnHide();
        }
        if (mInputViewContainer != null && mInputViewContainer.getVisibility() == View.VISIBLE) {
            mInputViewContainer.setVisibility(View.GONE);
        }

        mSuggestions.clear();


        if (null != mVoiceInputPopup) {
            if (mVoiceInputPopup.isShowing()) {
                mVoiceInputPopup.hide();
            }

            // The voice popup is released even when it is not showing, so its resources are freed
            // on every hide.
            mVoiceInputPopup.release();
        }
        if (isFullScreenHandWritePopupShowing()) {
            exitFullScreenHandWrite(false);
        }
        if (mScreenTouchPopup != null && mScreenTouchPopup.isShowing()) {
            mScreenTouchPopup.dismiss();
        }


        ReportFirstChoiceRate.getInstance().reportCounts();
        TouchModel.clearTouchData();
        mTempUserDictCache.clear();
        mDelelteContentCache.setLength(0);
        if (EmptyUtil.isNotEmpty(mSmartCandidatesList)) {
            mSmartCandidatesList.clear();
        }

        KeyboardStatePref.getInstance().setPasswordKeyboardShowing(false);

        dismissComposingView();

        removeLongPressDeleteMsg();
        GuideController.getInstance().dismissGuide();
        Logger.info("LatinIME", "exit hideWindow()");
    }

    /**
     * On the first keyboard display, or when the stored protocol version is below 2, the protocol
     * dialog is shown instead of the keyboard, and only on a provisioned device. super.showWindow
     * is then skipped for this call.
     */
    @Override
    public void showWindow(boolean showInput) {
        Logger.info("LatinIME", "enter showWindow()");
        mOrientationDetector.refreshOrientationRotation();
        boolean skbFirstDisplay = MiscPref.getInstance().isSkbFirstDisplay();
        boolean needShowLegalProtocol = ProtocolPref.getInstance().getUserProtocolVersion() < 2;
        if ((skbFirstDisplay || needShowLegalProtocol) && SystemUtil.isDeviceProvisioned(this)) {
            ChocolateApp.getInstance().getUserProtocolDialogHelper().show(skbFirstDisplay, needShowLegalProtocol);
        } else {
            super.showWindow(showInput);
        }
        mIfNeedBack = false;
        Logger.info("LatinIME", "showWindow:" + getWindow());
    }

    @Override
    public void onWindowShown() {
        Logger.info("LatinIME", "onWindowShown");
        if (null != mRootKeyboardView) {
            mRootKeyboardView.onWindowShown();
            // The orientation detector is enabled only when the root view exists, which pairs with
            // disable in hideWindow.
            mOrientationDetector.enable();
        } else {
            Logger.errorWithThrowable("LatinIME", "onWindowShown", new Throwable("mRootKeyboardView is null"));
        }
    }

    @Override
    public void onWindowHidden() {
        Logger.debug("LatinIME", "enter onWindowHidden");
        long startTime = System.currentTimeMillis();
        // History is flushed and cursor caches are cleared when hidden, so the next session does
        // not reuse text from another editor.
        InputTextCache.flushHistory(true);
        clearSmartCandidateCache();
        resetLastTextBeforeCursor();
        mLastFullText = null;
        Logger.debug("LatinIME", "exit onWindowHidden(), end:" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Dismisses the floating composing view without clearing its text, but clears the composing
     * edit view's text.
     */
    public void dismissComposingView() {
        dismissComposingView(false);
        dismissComposingEditView(true);
        dismissColorFontPop();
    }

    public void dismissColorFontPop() {
        if (mColorFontAndDouTuPopupWindow != null && mColorFontAndDouTuPopupWindow.isShowing()) {
            mColorFontAndDouTuPopupWindow.hideColorFontView();
        }
    }

    public void dismissComposingView(boolean shouldClearText) {
        Logger.info("LatinIME", "dismissComposingView with param:" + shouldClearText);
        if (mComposingView != null && mComposingView.isShowing()) {
            mComposingView.dismiss(shouldClearText);
        }
    }

    public void dismissComposingEditView(boolean shouldClearText) {
        Logger.info("LatinIME", "dismissComposingEditView with param:" + shouldClearText);
        if (mComposingEditView != null && mComposingEditView.isShowing()) {
            mComposingEditView.dismiss(shouldClearText);
        }
        mIsComposingView = true;
    }

    /**
     * Commits the composing text only when it matches the edit word exactly, then always empties
     * the composing view, so nothing stale is committed later.
     */
    public void commitBeforeDisCompoView() {
        Logger.debug("LatinIME", "enter commitBeforeDisCompoView");
        if (mComposingView != null && mComposingView.isShowing()) {
            if (mEditWord != null) {
                String editWord = mEditWord.getEditText();
                String composingWord = mComposingView.getComposingText();
                if (!TextUtils.isEmpty(editWord)
                        && !TextUtils.isEmpty(composingWord)) {
                    if (editWord.equals(composingWord)) {
                        commitResultText(editWord);
                    }
                }
                mComposingView.setComposingText((String) null);
            }
        }
        Logger.debug("LatinIME", "exit commitBeforeDisCompoView");
    }


    /**
     * Calls the base implementation directly, bypassing the override below, which can only ever
     * show the view.
     */
    public void setCandidateViewShown(boolean shown) {
        super.setCandidatesViewShown(shown);
    }

    /**
     * Requests to hide are ignored. The candidates view is forced visible whenever the input view
     * is shown.
     */
    @Override
    public void setCandidatesViewShown(boolean shown) {
        Logger.debug("LatinIME", "enter setCandidatesViewShown");
        if (onEvaluateInputViewShown() && isInputViewShown()) {
            Logger.debug("LatinIME", "setCandidatesViewShown(),set CandidatesView " +
                    "shown:true");
            super.setCandidatesViewShown(true);
        }

        Logger.debug("LatinIME", "exit setCandidatesViewShown");
    }

    /**
     * Picks the insets for whichever panel covers the keyboard, in priority order: preferences
     * guide, emotion, funny chat, search result, then the plain keyboard.
     */
    @Override
    public void onComputeInsets(InputMethodService.Insets outInsets) {
        Logger.info("LatinIME", "onComputeInsets");
        super.onComputeInsets(outInsets);
        if (null == mRootKeyboardView) {
            return;
        }
        int mInputHeight = mRootKeyboardView.getHeight();
        Logger.debug("LatinIME", "inputHeight:" + mInputHeight);
        if (isPreferencesGuideViewShown()) {
            setComputeInsetsGuideKbd(outInsets, mInputHeight);
        } else if (mEmotionMainController.isShowing()) {
            setComputeInsetsEmoticon(outInsets, mInputHeight);
        } else if (mFunnyChatViewController.isShowing()) {
            setComputeInsetsFunnyChat(outInsets, mInputHeight);
        } else if (mSearchResultViewController.isShowing()) {
            setComputeInsetsSearchResult(outInsets, mInputHeight);
        } else {
            setComputeInsetsKeyboard(outInsets, mInputHeight);
        }
    }

    private boolean isPreferencesGuideViewShown() {
        return mKeyboardPreferencesGuideController != null && mKeyboardPreferencesGuideController.isShowing();
    }

    /**
     * For each overlay, the visible top is the root height minus the panel height; for example 900
     * - 600 gives a top of 300.
     */
    private void setComputeInsetsGuideKbd(Insets outInsets, int inputHeight) {
        int visibleTopInsets = inputHeight - mKeyboardPreferencesGuideController.getContainerHeight();
        setOutInsets(outInsets, inputHeight, visibleTopInsets);
    }

    private void setComputeInsetsEmoticon(Insets outInsets, int inputHeight) {
        int visibleTopInsets = inputHeight - mEmotionMainController.getHeight();
        setOutInsets(outInsets, inputHeight, visibleTopInsets);
    }

    private void setComputeInsetsFunnyChat(Insets outInsets, int inputHeight) {
        int visibleTopInsets = inputHeight - mFunnyChatViewController.getHeight();
        setOutInsets(outInsets, inputHeight, visibleTopInsets);
    }

    private void setComputeInsetsSearchResult(Insets outInsets, int inputHeight) {
        int visibleTopInsets = inputHeight - mSearchResultViewController.getViewHeight();
        setOutInsets(outInsets, inputHeight, visibleTopInsets);
    }

    private void setComputeInsetsKeyboard(Insets outInsets, int mInputHeight) {
        if (mInputViewContainer == null || mCandidateViewContainer == null) {
            return;
        }

        // When the keyboard container is hidden, the content and visible tops are set to the full
        // height, which leaves no visible IME area, and the touch region is left unchanged.
        if (!mInputViewContainer.isShown()) {
            Logger.debug("LatinIME", "visibleKeyboardView is not shown");
            outInsets.contentTopInsets = mInputHeight;
            outInsets.visibleTopInsets = mInputHeight;
            mInsetsUpdater.setInsets(outInsets);
            return;
        }

        int suggestionsHeight = 0;
        if (mCandidateViewContainer.getVisibility() == View.VISIBLE) {
            suggestionsHeight = mCandidateViewContainer.getHeight();
        }
        Logger.debug("LatinIME", "suggestionsHeight:" + suggestionsHeight);
        // The top is the root height minus the keyboard and any visible candidate bar; for example
        // 1000 - 700 - 120 gives 180.
        final int visibleTopY = mInputHeight - mInputViewContainer.getHeight() - suggestionsHeight;
        if (mInputViewContainer.isShown()) {
            setOutInsets(outInsets, mInputHeight, visibleTopY);
        }
    }

    /**
     * Sets the touchable region from the visible top to the bottom. In portrait with a navigation
     * bar, the bar height is taken off and 100 px are added; for example 1000 - 126 + 100 gives
     * 974. The bar height is looked up once and cached while it stays positive.
     */
    private void setOutInsets(Insets outInsets, int mInputHeight, int visibleTopY) {
        int width = mRootKeyboardView.getWidth();
        final int touchY = visibleTopY;
        int dh = 0;
        if (SystemUtil.isPortrait() && SystemUtil.hasNavigationBar()) {
            if (mNavigationBarHeight <= 0) {
                mNavigationBarHeight = SystemUtil.getNavigationBarHeight();
            }
            Logger.debug("LatinIME", "mNavigationBarHeight = " + mNavigationBarHeight);
            dh = mNavigationBarHeight;
        }

        final int touchBottom = mInputHeight - dh + 100;
        final int touchLeft = 0;
        outInsets.touchableInsets = Insets.TOUCHABLE_INSETS_REGION;
        Logger.debug("LatinIME", "touchLeft:" + touchLeft + ",touchTop:" + touchY
                + ",touchBottom:" + touchBottom);
        outInsets.touchableRegion.set(touchLeft, touchY, width, touchBottom);
        outInsets.contentTopInsets = visibleTopY;
        outInsets.visibleTopInsets = visibleTopY;
        mInsetsUpdater.setInsets(outInsets);
    }
}
