package com.huawei.hiime;

import android.inputmethodservice.InputMethodService;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;
import com.huawei.hiime.cloud.CloudCandidatesController;
import com.huawei.hiime.core.EnglishRecognitionWrapper;
import com.huawei.hiime.core.NineKeyRecognitionWrapper;
import com.huawei.hiime.core.QwertyRecognitionWrapper;
import com.huawei.hiime.ime.EditWord;
import com.huawei.hiime.ime.task.GetInputFieldTextCallable;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.storage.cache.InputTextCache;
import com.huawei.hiime.model.storage.cache.SmartCandidateCache;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.presenter.CandidateWordContract;
import com.huawei.hiime.presenter.CandidateWordPresenter;
import com.huawei.hiime.report.HWReportManager;
import com.huawei.hiime.report.ReportFirstChoiceRate;
import com.huawei.hiime.report.UMReportManager;
import com.huawei.hiime.ui.view.BubbleHint;
import com.huawei.hiime.ui.view.CandidateViewContainer;
import com.huawei.hiime.ui.view.CloudCandidatePopupWindow;
import com.huawei.hiime.ui.view.ColorFontAndDouTuPopupWindow;
import com.huawei.hiime.ui.view.ComposingEditView;
import com.huawei.hiime.ui.view.ComposingView;
import com.huawei.hiime.ui.view.KeyboardView;
import com.huawei.hiime.ui.view.LatinKeyboardView;
import com.huawei.hiime.ui.view.MatrixCandidateView;
import com.huawei.hiime.ui.view.NineKeysPopupWindow;
import com.huawei.hiime.ui.view.SkbSwitchBubbleHint;
import com.huawei.hiime.ui.view.VoiceInputPopup;
import com.huawei.hiime.util.EditViewUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SmartUtils;
import com.huawei.hiime.util.TextUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Input method implementation for Qwerty'ish keyboard.
 */
public class LatinIME extends InputMethodService
        implements CandidateWordContract.ICandidateWordView,
        BubbleHint.OnCommitBalloonHintListener,
        KeyboardView.OnKeyboardActionListener,
        NineKeysPopupWindow.PopupWinTextCommitListener,
        SkbSwitchBubbleHint.OnCommitVerticalBalloonHintListener, VoiceInputPopup.VoiceInputCallback {
    public KeyboardSwitcher mKeyboardSwitcher;
    private LatinKeyboardView mInputView;
    private MatrixCandidateView mCandidateViewMatrix;
    /**
     * Auto add space for commit or input Pinyin.
     */
    private AutoCommitSpaceClass mAutoAddSpace = new AutoCommitSpaceClass(this);
    private ColorFontAndDouTuPopupWindow mColorFontAndDouTuPopupWindow;
    /**
     * The cloud candidates controller.
     */
    private CloudCandidatesController mCloudCandidatesController;
    /**
     * whether the next back key press is passed on instead of showing the hint toast
     */
    private boolean mIfNeedBack;
    private EditWord mEditWord = new EditWord();
    private int mDeleteCount;
    private long mLastKeyTime;
    private CandidateViewContainer mCandidateViewContainer;
    private ComposingView mComposingView;

    private ComposingEditView mComposingEditView;
    private CloudCandidatePopupWindow mCloudCandidateWindow;
    private CandidateWordPresenter.CandidateState mCandidateState = CandidateWordPresenter.CandidateState.STATE_IDLE;
    private EditorInfo mEditorInfo = null;
    private Handler mHandler = new ActionHandler(this);

    /**
     * when delete input too long, should stop input
     */
    private boolean mLongDeleteInputStateStop = false;

    /**
     * Reads the text of the current input field on the task executor and returns it, or null when
     * there is no input connection or the read does not finish in time.
     */
    public String getInputtedText() {
        long getInputtedTextTime = SystemClock.elapsedRealtime();
        String content = null;
        InputConnection inputConnection = this.getCurrentInputConnection();
        if (inputConnection != null) {
            GetInputFieldTextCallable callable = new GetInputFieldTextCallable(inputConnection);

            FutureTask<String> task = new FutureTask<>(callable);
            TaskExecutor.getInstance().execute(task);
            try {
                // Waits at most 50 ms for the editor text so a slow or stalled editor cannot block
                // the input thread; on timeout, interruption or failure the method returns null,
                // so callers must accept null.
                content = task.get(50, TimeUnit.MILLISECONDS);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                Logger.error("LatinIME", "getInputtedText exception:" + e);
            }
        }

        Logger.debug("LatinIME", "getInputtedText() consume time:" + (SystemClock.elapsedRealtime() - getInputtedTextTime));
        return content;
    }

    /**
     * cursor positions recorded when composing text is submitted.
     */
    private List<Integer> mSubmitTextChangeCursorList = new ArrayList<Integer>();
    /**
     * the cached content need delete.
     */
    private StringBuffer mDelelteContentCache = new StringBuffer();
    /**
     * whether the composing view, rather than the composing edit view, shows the composing text.
     */
    private boolean mIsComposingView = true;

    /**
     * whether English input is committed directly instead of being composed.
     */
    private boolean shouldEditComposing = false;

    private boolean shouldHideCloudCandidate = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debug("LatinIME", "enter onKeyDown");

        // Captured hardware keys are consumed on key down; only delete acts here, the others act
        // on key up.
        if (isNeedCaptureInPhysicalkeyboard(keyCode, event)) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                handleDeleteOperate();
            }
            return true;
        } else if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && !mIfNeedBack
                && CandidateWordPresenter.CandidateState.STATE_INPUT == mCandidateState) {
            Toast toast = Toast.makeText(this, getString(R.string.toast_click_back_key_again), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            mIfNeedBack = true;
            return true;
        } else {
            mIfNeedBack = false;
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Logger.debug("LatinIME", "enter onKeyUp");

        // first judge if stop delete when inputing.
        mLongDeleteInputStateStop = false;

        if (isNeedCaptureInPhysicalkeyboard(keyCode, event)) {
            long eventTime = SystemClock.uptimeMillis();
            // if keyCode is non-delete or timeout, reset the delete count.
            if (keyCode != KeyEvent.KEYCODE_DEL || eventTime > mLastKeyTime + 200) {
                mDeleteCount = 0;
            }
            mLastKeyTime = eventTime;

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    mCandidateViewContainer.getCurrentShowCandidateView().scrollPageUp2();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    mCandidateViewContainer.getCurrentShowCandidateView().scrollPageDown();
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    handleKeyEnter();
                    break;
                case KeyEvent.KEYCODE_SPACE:
                    handleSpace();
                    break;
                default:
                    if (((KeyEvent.KEYCODE_A <= keyCode) && (KeyEvent.KEYCODE_Z >= keyCode))) {
                        if (isLimitInput()) {
                            Logger.warn("LatinIME", "onKeyUp the length of inputted text more than limit");
                            break;
                        }
                        // map the letter key code to its lower case character
                        handleQwertyKeyboardInput(keyCode + 68, null, -1, -1);
                    }
                    break;
            }
        } else {
            return super.onKeyUp(keyCode, event);
        }

        Logger.debug("LatinIME", "exit onKeyUp");
        return true;
    }

    /**
     * isNeedCaptureInPnysicalKeyboard
     *
     * @param keyCode keyCode
     * @param event event
     * @return true for Physical, false for others
     */
    private boolean isNeedCaptureInPhysicalkeyboard(int keyCode, KeyEvent event) {
        boolean isNeedCapture = true;

        // The do/while(false) block lets each early check break out with the decision set; the
        // first break leaves capture on only for the input state or for a letter with caps lock
        // off.
        do {
            if ((null == mInputView) || (null == mCandidateViewMatrix)) {
                isNeedCapture = false;
                break;
            }

            if (!mInputView.isShown() && !mCandidateViewMatrix.isShown()) {
                isNeedCapture = false;
                break;
            }

            if (null == mEditorInfo) {
                isNeedCapture = false;
                break;
            }

            // reject shift and ctrl combinations
            if (!mKeyboardSwitcher.isHardwareKeyEnabled() || event.isShiftPressed() || event.isCtrlPressed()) {
                isNeedCapture = false;
                break;
            }

            // While composing, every key is a capture candidate here, including shifted-off keys
            // such as delete and the arrows; outside input state only plain lower case letters are
            // captured.
            if (CandidateWordPresenter.CandidateState.STATE_INPUT == mCandidateState) {
                break;
            }

            if ((KeyEvent.KEYCODE_A <= keyCode) && (KeyEvent.KEYCODE_Z >= keyCode)) {
                if (event.isCapsLockOn()) {
                    isNeedCapture = false;
                    break;
                }
            } else {
                isNeedCapture = false;
                break;
            }
        } while (false);

        // This second check runs even when the first one accepted the key, so in input state only
        // letters, delete, space, enter and left/right are captured; every other key goes on to
        // the system.
        do {
            if (((KeyEvent.KEYCODE_A <= keyCode) && (KeyEvent.KEYCODE_Z >= keyCode))
                    || ((KeyEvent.KEYCODE_DEL == keyCode) || (KeyEvent.KEYCODE_SPACE == keyCode)
                    || (KeyEvent.KEYCODE_ENTER == keyCode))
                    || ((KeyEvent.KEYCODE_DPAD_LEFT == keyCode) || (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode))) {
                break;
            } else {
                isNeedCapture = false;
            }
        } while (false);

        return isNeedCapture;
    }

    public void submitComposingText(CharSequence text) {
        submitComposingText(text, true);
    }

    private void submitComposingText(CharSequence text, boolean addGap2SubmitList) {
        Logger.debug("longdelete", "submitComposingText-->text = " + text);
        InputConnection inputConnection = this.getCurrentInputConnection();
        if (inputConnection == null) {
            return;
        }

        // record the cursor position of the composing text
        int curSor = mEditWord.getConfirmedText().length() + mEditWord.getEditText().length();
        // The cursor position is recorded only when the composing text is shown inside the editor;
        // with the separate composing view the editor cursor does not move.
        if (addGap2SubmitList && !isNeedExtraComposingHandle()) {
            mSubmitTextChangeCursorList.add(curSor);
        }

        // When the composing view shows the text, the editor receives no composing text; otherwise
        // the text goes to the editor with its cursor placed after it.
        if (this.submitComposingText(text, inputConnection)) {
            //submit success.
            return;
        }
        CharSequence textBuffer = text;
        // Extra size and underline styling is applied only for packages that SmartUtils reports as
        // trusted; others get the plain text.
        if (SmartUtils.isTrusted(getTargetPackage())) {
            textBuffer = TextUtil.applySizeAndUnderline(this, text, true);
        }
        inputConnection.setComposingText(textBuffer, 1);
    }

    private void updateCloudCandidate() {
        boolean hasCloudCandidates = mCloudCandidatesController != null
                && mCloudCandidatesController.isCloudEnabled();
        // Only a pending message 1022 is dropped; nothing new is posted here.
        if (hasCloudCandidates && mHandler.hasMessages(1022)) {
            // remove previous update if any.
            mHandler.removeMessages(1022);
        }
    }

    /**
     * check if need to display composing.
     *
     * @return true for special input type, while false for others.
     */
    private boolean isNeedExtraComposingHandle() {
        // Returns true when the composing text is shown in the composing view instead of inside
        // the editor: when that display position is off in settings, for fields with an intention,
        // or for search fields; never without editor info and a package name.
        if (mEditorInfo == null) {
            return false;
        }
        if (TextUtils.isEmpty(mEditorInfo.packageName)) {
            return false;
        }
        if (!Settings.getInstance().isEditPyDisplayPos()) {
            return true;
        }
        if (isNeedCompsingViewApp()) {
            return true;
        }
        if (EditViewUtil.isSearchAction(mEditorInfo)) {
            return true;
        }
        return false;
    }

    /**
     * check whether the target field needs the composing view.
     *
     * @return true for compsingview set false editview
     */
    private boolean isNeedCompsingViewApp() {
        return SmartUtils.hasIntention(mEditorInfo.packageName, mEditorInfo.fieldId);
    }

    /**
     * update editor view with text.
     *
     * @param text text.
     */
    private boolean submitComposingText(CharSequence text, InputConnection inputConnection) {
        Logger.debug("LatinIME", "submitComposingText-->text = " + text);

        if (text == null || inputConnection == null || mComposingView == null) {
            return false;
        }
        // An empty text clears the word and the candidates, but the method still goes on, so an
        // empty composing string may still be shown.
        if (text.length() == 0) {
            resetEditWord();
            setSmartFlowerVisibilityByCursor();
            initCandidates(false, false, false, null);
        }
        if (null == mEditorInfo) {
            return false;
        }
        if (TextUtils.isEmpty(mEditorInfo.packageName)) {
            return false;
        }
        // judge if update the compose view
        if (!mKeyboardSwitcher.isSymbolKeyboard() && !mKeyboardSwitcher.isEmojiKeyboard()
                && isNeedExtraComposingHandle()) {
            if (mCandidateViewContainer != null && mCandidateViewContainer.isShown()) {
                try {
                    // The composing view and the composing edit view are alternatives, chosen by
                    // this flag.
                    if (mIsComposingView) {
                        mComposingView.showComposing(
                                mCandidateViewContainer, text.toString(), isFullscreenMode());
                    } else {
                        mComposingEditView.showComposing(
                                mCandidateViewContainer, text.toString(), isFullscreenMode());
                    }
                } catch (IllegalArgumentException e) {
                    Logger.debug("LatinIME", "submitComposingText, e = " + e.getMessage());
                }
            }
            return true;
        } else {
            return false;
        }
    }

    // update cloud candidates.
    private void showCloudCandidateView(String candidateText, String pinyin) {
        // ignore outdated candidates retrieving request.
        if (!TextUtils.equals(pinyin, getCurrentPinyin())) {
            mCloudCandidateWindow.hideCloudCandidateView();
            return;
        }

        if (mCandidateViewContainer == null) {
            return;
        }

        HWReportManager.getInstance().reportKeyboardEvent(606,
                mKeyboardSwitcher.getKeyboardMode());
        UMReportManager.getInstance().reportEvent105();

        try {
            // The colour font popup has priority, so the cloud popup is not shown over it; the
            // report calls above have still run.
            if (mColorFontAndDouTuPopupWindow != null && mColorFontAndDouTuPopupWindow.isShowing()) {
                Logger.info("LatinIME", "color font pop is showing");
                return;
            }
            mCloudCandidateWindow.showCloudCandidateView(mCandidateViewContainer, candidateText, isFullscreenMode());
        } catch (IllegalArgumentException e) {
            Logger.debug("LatinIME", "submitComposingText, e = " + e.getMessage());
        }
    }

    /**
     * Hide cloud candidate view.
     */
    public void dismissCloudCandidateView() {
        if (mCloudCandidateWindow != null && mCloudCandidateWindow.isShowing()) {
            mCloudCandidateWindow.hideCloudCandidateView();
        }
    }

    /**
     * get target edit view package name.
     *
     * @return package name, null for anonymous.
     */
    public String getTargetPackage() {
        return (null == mEditorInfo) ? null : mEditorInfo.packageName;
    }

    /**
     * submit the rsult text to the inputconnection.
     */
    private void submitResultText(CharSequence text) {
        if (text == null) {
            return;
        }

        InputConnection inputConnection = this.getCurrentInputConnection();
        if (inputConnection != null) {
            commitResultText(inputConnection, text.toString(), 1);
        }
        resetEditWord();
        updateEnterKey(false);
        updateParticipleKey();
    }

    public void finishComposingText() {
        InputConnection connection = getCurrentInputConnection();
        if (connection != null) {
            connection.finishComposingText();
        }
    }

    /**
     * Update shift key state.
     */
    private void updateShiftKeyState(String input) {
        if (!mKeyboardSwitcher.isAlphabetKeyboard() || null == mInputView) {
            // Skip updating Key if Keyboard is not Alphabet or null mInputView
            return;
        }
        if (mKeyboardSwitcher.isAutoUpperEnabled() && isNeedQwertyEnUpper(input)) {
            mInputView.setShifted(true);
        } else {
            if (mInputView.isShifted() && !mInputView.isShiftLocked()) {
                mInputView.setShifted(false);
            }
            if (mInputView.isCapsLock()) {
                mInputView.setCapsLock(false);
            }
        }
    }

    /**
     * Check whether inputted text is more than limit.
     */
    public boolean isLimitInput() {
        if (CandidateWordPresenter.CandidateState.STATE_INPUT != mCandidateState) {
            return false;
        }

        int committedLength = mEditWord.getCommittedLength();
        if (mKeyboardSwitcher.isQwertyKeyboard()) {
            if (mKeyboardSwitcher.isQwertyChineseKeyboard() && committedLength >= 20) {
                Logger.debug("LatinIME", "isLimitInput(QwertyChtKeyboard) the length of inputted text >= 20");
                return true;
            }
        } else if (mKeyboardSwitcher.isNineKeyKeyboard()) {
            if (committedLength >= 35) {
                // The check is 35 even though the message says 38.
                Logger.debug("LatinIME", "isLimitInput(9Keyboard) the length of inputted text >= 38");
                return true;
            }
        } else if (mKeyboardSwitcher.isNineKeyChineseKeyboard() && committedLength >= 20) {
            Logger.debug("LatinIME", "isLimitInput(9ChtKeyboard) the length of inputted text >= 20");
            return true;
        }

        return false;
    }

    private void handleKeyboardInput(int primaryCode, int[] keyCodes, int x, int y) {
        Logger.debug("enter check", "handleKeyboardInput-->");

        // check if text is more than limit
        if (isLimitInput()) {
            Logger.warn("LatinIME", "handleKeyboardInput the length of inputted text more than limit");
            return;
        }

        if (mKeyboardSwitcher.isCandidateMode()) {
            Logger.info("LatinIME", "in candidate mode, do not accept input");
            return;
        }

        setSmartFlowerVisibility(View.GONE);
        mDelelteContentCache.setLength(0);
        mLongDeleteInputStateStop = false;

        int keyboardTypeId = mKeyboardSwitcher.getKeyboardMode();
        HWReportManager.getInstance().reportKeyPath(String.valueOf((char) primaryCode),
                keyboardTypeId, 1);

        if (isEditableKeyboard()) {
            // input letter as T9,Qwerty
            handleQwertyKeyboardInput(primaryCode, keyCodes, x, y);
            updateShiftKeyState("");
        } else if (mKeyboardSwitcher.isNineKeyKeyboard() || mKeyboardSwitcher.isNineKeyChineseKeyboard()) {
            handle9KeyboardInput(primaryCode, keyCodes);
        } else {
            String content = String.valueOf((char) primaryCode);
            if (TextUtils.isEmpty(content)) {
                return;
            }
            if (mInputView.isShifted()) {
                content = content.toUpperCase(Locale.US);
            }

            // handle EN lowcase
            if (mKeyboardSwitcher.isEnglishKeyboard()) {
                setCandidateState(CandidateWordPresenter.CandidateState.STATE_INPUT);
                EnglishRecognitionWrapper.getInstance().setListener(mEnglishRecognitionListener);
                char newCode = (char) primaryCode;
                if (mInputView.isShifted()) {
                    newCode = Character.toUpperCase(newCode);
                }
                // In this mode English input is committed at once: the first letter ends composing
                // and is committed directly.
                if (shouldEditComposing) {
                    // only commit the first input, and exit comopsing at once.
                    exitEngComposing();
                    submitResultText(content);
                } else {
                    EnglishRecognitionWrapper.getInstance().appendChar(newCode);
                    // Not null-checked; it assumes a live input connection while the English
                    // keyboard is typing.
                    getCurrentInputConnection().setComposingText(
                            EnglishRecognitionWrapper.getInstance().getComposingText(), 1);
                }
            } else {
                submitResultText(content);
                // With caps lock the shift state is kept; otherwise the candidates are reset,
                // which also refreshes the shift state.
                if (mKeyboardSwitcher.isCapsLocked()) {
                    // After commit a letter, do not change to lowcase if capslock
                    updateShiftKeyState("");
                } else {
                    initCandidates(false, true, false, null);
                }
            }
        }
    }


    /**
     * handle Qwerty keyboard input
     */
    private void handleQwertyKeyboardInput(int primaryCode, int[] keyCodes, int x, int y) {
        Logger.debug("LatinIME", "enter handleQwertyKeyboardInput");
        // The first letter of a word starts input state: the word restarts from the text before
        // the cursor and the app is told by a private command that composing has begun.
        if (CandidateWordPresenter.CandidateState.STATE_INPUT != mCandidateState) {
            resetEditWord();
            mEditWord.setConfirmedText(getConfirmedTextBeforeCursor());
            // set the Enter key icon as the input state
            updateEnterKey(true);
            setCandidateState(CandidateWordPresenter.CandidateState.STATE_INPUT);
            Logger.debug("LatinIME", "handleQwertyKeyboardInput(), set CandidateState.STATE_INPUT");

            // notify app to that the composing text is begin.
            Bundle bundle = new Bundle();
            bundle.putBoolean("intelligent_composing", true);
            InputConnection conn = getCurrentInputConnection();
            if (conn != null) {
                conn.performPrivateCommand("com.huawei.hiime.INPUT_COMPOSING", bundle);
            }
        }
        // After the block above the state is always input, so this always clears the back hint
        // flag.
        mIfNeedBack = (CandidateWordPresenter.CandidateState.STATE_INPUT != mCandidateState);

        String text;
        // On a shifted alphabet keyboard the upper case form is both stored in the word and sent
        // to the recognizer.
        if (mKeyboardSwitcher.isAlphabetKeyboard() && mInputView.isShifted()) {
            text = String.valueOf((char) primaryCode).toUpperCase(Locale.US);
            mEditWord.appendChar(String.valueOf((char) primaryCode).toUpperCase(Locale.US).charAt(0), keyCodes, x, y);
        } else {
            mEditWord.appendChar((char) primaryCode, keyCodes, x, y);
            text = "" + (char) primaryCode;
        }

        // Qwerty keyboards pass each letter to the recognizer, whose listener updates the
        // candidates; other editable keyboards use the posted suggestion update.
        if (mKeyboardSwitcher.isQwertyKeyboard()) {
            dismissCloudCandidateView();
            QwertyRecognitionWrapper.getInstance().setListener(mQwertyRecognitionListener);
            shouldHideCloudCandidate = false;
            QwertyRecognitionWrapper.getInstance().inputLetter(text);
        } else {
            postUpdateSuggestions();
        }
        Logger.debug("LatinIME", "exit handleQwertyKeyboardInput");
    }

    private void handle9KeyboardInput(int primaryCode, int[] keyCodes) {
        Logger.debug("LatinIME", "enter handle9KeyboardInput");
        // Nine key input lifts the pinyin and candidate limits to 65535 before each key.
        mEditWord.setPinyinLimit(65535);
        mEditWord.setCandidateLimit(65535);
        if (CandidateWordPresenter.CandidateState.STATE_INPUT != mCandidateState) {
            resetEditWord();
            mEditWord.setConfirmedText(getConfirmedTextBeforeCursor());
            setCandidateState(CandidateWordPresenter.CandidateState.STATE_INPUT);
            // set the Enter key icon as the input state
            updateEnterKey(true);
            updateParticipleKey();
            Logger.debug("LatinIME", "handle9KeyboardInput(), set CandidateState.STATE_INPUT");
        }
        mIfNeedBack = (CandidateWordPresenter.CandidateState.STATE_INPUT != mCandidateState);
        dismissCloudCandidateView();
        mEditWord.appendChar((char) primaryCode, keyCodes, -1, -1);
        if (mKeyboardSwitcher.isNineKeyKeyboard()) {
            NineKeyRecognitionWrapper.getInstance().setListener(mNineKeyRecognitionListener);
            shouldHideCloudCandidate = false;
            // The nine key recognizer updates the candidates through its listener, so this branch
            // returns before the exit log.
            NineKeyRecognitionWrapper.getInstance().inputDigit((char) primaryCode);
            return;
        } else {
            postUpdateSuggestions();
        }
        Logger.debug("LatinIME", "exit handle9KeyboardInput");
    }

    private void handleEnter() {
        Logger.debug("enter check", "handleEnter-->");

        // in candidate state and has candidate text
        if (CandidateWordPresenter.CandidateState.STATE_INPUT == mCandidateState) {
            if (mKeyboardSwitcher.isQwertyKeyboard()) {
                QwertyRecognitionWrapper.getInstance().submit();
                return;
            } else if (mKeyboardSwitcher.isNineKeyInputMode()) {
                NineKeyRecognitionWrapper.getInstance().submit();
                return;
            } else if (mKeyboardSwitcher.isSymbolInputMode()) {
                finishComposingText();
                sendKeyChar('\n');
                changeCandidateState2Idle(true, mEditWord.getEditText(), false, true, false, true, null);
                return;
            }

            changeCandidateState2Idle(true, mEditWord.getEditText(), false, true, false, true, null);

        } else {
            // Outside input state enter caches the message, flushes search history for search
            // fields and sends a newline.
            cacheInputMessage(false, null, null);
            if (EditViewUtil.isSearchAction(mEditorInfo)) {
                InputTextCache.flushHistory(true);
            }
            sendKeyChar('\n');
        }
    }

    /**
     * handle cloud service click event
     *
     * @param word candidate word
     */
    private void handleCouldCandidateClicked(String word) {
        StringBuilder inputText = new StringBuilder();

        if (mEditWord != null) {
            String hzText = mEditWord.getHanZiText();
            if (!TextUtils.isEmpty(hzText)) {
                inputText.append(hzText);
            }
        }

        // 42 is the candidate type passed for a cloud word.
        handleCloudIMECandidateClick(new CandidateWord(word, 42), true);
        inputText.append(word);

        // return to main page after the click
        if (mKeyboardSwitcher.isCandidateMode()) {
            backMasterKeyboard();
        }

        changeCandidateState2Idle(true, inputText.toString(), false, false, false, true, null);
        updateParticipleKey();
        int keyboardTypeId = mKeyboardSwitcher.getKeyboardMode();
        ReportFirstChoiceRate.getInstance().recordChoice(607,
                keyboardTypeId);
        UMReportManager.getInstance().reportEvent106();
    }

    private void handleSpace() {
        if (CandidateWordPresenter.CandidateState.STATE_INPUT == this.mCandidateState) {
            List<CandidateWord> suggestions = mCandidateViewContainer.getSuggestions();
            // With no suggestions space does nothing in input state, so no space is typed while
            // composing.
            if (suggestions.isEmpty()) {
                return;
            }
            int selIndex = mCandidateViewContainer.getCurrentShowCandidateView().getSelectedIndex();
            // With no selection space takes the first candidate.
            if (selIndex == -1) {
                selIndex = 0;
            }

            handleCandidateClickOperate(selIndex, suggestions.get(selIndex));
            setCandidateSelectedIndex(-1);
            mAutoAddSpace.onCandidateCommitted();
        } else {
            CandidateWord candidateEmojiWord = null;
            if (mKeyboardSwitcher.isSpaceSuggestionMode()) {
                List<CandidateWord> suggestions = mCandidateViewContainer.getSuggestions();

                // the second candidate of type 26 is committed by space
                if (suggestions.size() >= 2 && suggestions.get(1).getType() == 26) {
                    candidateEmojiWord = suggestions.get(1);
                }
            }

            if (candidateEmojiWord != null) {
                handleCandidateClickOperate(1, candidateEmojiWord);
            } else {
                sendKeyChar(' ');
            }
            mAutoAddSpace.onSpaceCommitted();

            SmartCandidateCache.recordKeyHit(null, false);
        }
    }

}
