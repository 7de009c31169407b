package com.huawei.hiime;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.huawei.hiime.core.EnglishRecognitionWrapper;
import com.huawei.hiime.core.LocalCore;
import com.huawei.hiime.core.NineKeyRecognitionWrapper;
import com.huawei.hiime.core.QwertyRecognitionWrapper;
import com.huawei.hiime.ime.EditWord;
import com.huawei.hiime.ime.task.GetSelectedTextCallable;
import com.huawei.hiime.ime.task.GetTextAfterCursorCallable;
import com.huawei.hiime.manager.UserDictManager;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.candidate.FixedCandidate;
import com.huawei.hiime.model.handwrite.HandWriteManager;
import com.huawei.hiime.model.handwrite.HandWriteView;
import com.huawei.hiime.model.out.imagine.ImagineEngine;
import com.huawei.hiime.model.storage.cache.SmartCandidateCache;
import com.huawei.hiime.model.storage.prefs.KeyboardStatePref;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.presenter.CandidateWordContract;
import com.huawei.hiime.presenter.CandidateWordPresenter;
import com.huawei.hiime.report.HWReportManager;
import com.huawei.hiime.report.UMReportManager;
import com.huawei.hiime.ui.theme.ThemeManager;
import com.huawei.hiime.ui.view.BubbleHint;
import com.huawei.hiime.ui.view.CandidateViewContainer;
import com.huawei.hiime.ui.view.KeyboardView;
import com.huawei.hiime.ui.view.LatinKeyboardView;
import com.huawei.hiime.ui.view.NineKeysPopupWindow;
import com.huawei.hiime.ui.view.SkbSwitchBubbleHint;
import com.huawei.hiime.ui.view.VerticalCandidateView;
import com.huawei.hiime.ui.view.VoiceInputPopup;
import com.huawei.hiime.util.EditViewUtil;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SmartUtils;
import com.huawei.hiime.util.SystemUtil;
import com.huawei.hiime.util.TextUtil;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Input method implementation for Qwerty'ish keyboard.
 */
public class LatinIME extends InputMethodService implements CandidateWordContract.ICandidateWordView,
    BubbleHint.OnCommitBalloonHintListener, KeyboardView.OnKeyboardActionListener,
    NineKeysPopupWindow.PopupWinTextCommitListener, SkbSwitchBubbleHint.OnCommitVerticalBalloonHintListener,
    VoiceInputPopup.VoiceInputCallback {
    private ThemeManager mThemeManager;

    private LatinKeyboardView mInputView;

    private CandidateViewContainer mCandidateViewContainer;

    private VerticalCandidateView mCandidateViewVert;

    private boolean mEnterOnCreateInputView = false;

    private int mDeleteCount;

    private RelativeLayout mInputViewContainer;

    private RelativeLayout mHandWriteLayout;
    private HandWriteView mHandWriteView;
    private ImageView mWriteDelete;
    private ImageView mWriteZoom;
    public KeyboardSwitcher mKeyboardSwitcher;

    private boolean shouldHideCloudCandidate = false;

    /**
     * 缓存在TextView中光标左边一部分的文字区域
     */
    private TextBeforeCursorCache mTextBeforeCursorCache = new TextBeforeCursorCache();

    /**
     * 组合中字符串
     */
    private StringBuilder mStringBuilder = new StringBuilder();

    /**
     * 清除组合中字符
     */
    private boolean mClearFlag = true;
    /**
     * 调用getTextBeforeCursor方法前，判断光标前文字是否需要重新获取。
     */
    private boolean mShouldRefreshTextBeforeCursor = true;

    /**
     * 输入缓存成员
     */
    private EditWord mEditWord = new EditWord();

    /**
     * 是否是输入态
     */
    private CandidateWordPresenter.CandidateState mCandidateState = CandidateWordPresenter.CandidateState.STATE_IDLE;

    private VoiceInputPopup mVoiceInputPopup;

    private AutoCommitSpaceClass mAutoAddSpace = new AutoCommitSpaceClass(this);

    private EditorInfo mEditorInfo = null;

    /**
     * 想象
     */
    private ImagineEngine mImagineEngine = null;

    private HandWriteManager mHandWriteManager;

    /**
     * Resource
     */
    public Resources mResources;

    private Handler mHandler = new ActionHandler(this);

    private boolean mLongDeleteInputStateStop = false;
    private boolean mLongPressDeleteFlag = false;

    private boolean mIsNeedUpdateSuggestionWordAfterDelete = true;

    @Override
    public void onRelease(int primaryCode) {
        Keyboard keyboard = mInputView.getKeyboard();
        if (keyboard instanceof LatinKeyboard) {
            ((LatinKeyboard) keyboard).onKeyReleased();
        }
    }

    private void commitFirstCandidate() {
        if (!mEditWord.getInput().isEmpty()) {
            List<CandidateWord> suggests = mCandidateViewContainer.getSuggestions();
            if (EmptyUtil.isNotEmpty(suggests)) {
                CandidateWord w = suggests.get(0);
                if (w != null && w.getWord() != null) {
                    commitMixText(suggests, w);
                } else {
                    finishComposingText();
                }
            }
        }
        // This runs even when a candidate was committed or nothing was typed. The state always
        // ends finished, reset and idle, whatever branch was taken.
        finishComposingText();
        resetEditWord();
        setCandidateState(CandidateWordPresenter.CandidateState.STATE_IDLE);
    }

    private void commitMixText(List<CandidateWord> suggests, CandidateWord word) {
        StringBuilder mixText = new StringBuilder();
        if (!TextUtils.isEmpty(mEditWord.getPrefix())) {
            mixText.append(mEditWord.getPrefix());
        }
        // a single candidate of type 19 adds no text of its own
        if (1 == suggests.size() && 19 == word.getType()) {
            mixText.append("");
        } else {
            mixText.append(word.getWord().toString());
        }
        commitResultText(mixText.toString());
    }

    private void toggleDigit() {
        this.commitFirstCandidate();
        if (KeyboardStatePref.getInstance().isFullScreenHandWrite()) {
            exitFullScreenHandWrite(false);
        }
        if (mKeyboardSwitcher.isNineKeyChineseKeyboard()) {
            if (EditViewUtil.isQwertyPreferred(mEditorInfo)) {
                mKeyboardSwitcher.switchKeyboard(1052672);
            } else {
                mKeyboardSwitcher.switchKeyboard(11538432);
            }
        } else if (mKeyboardSwitcher.isFromHandWriteKeyboard()) {
            mKeyboardSwitcher.switchKeyboard(14684160);
        } else {
            mKeyboardSwitcher.switchKeyboard(1052672);
        }
        setSmartFlowerVisibility(View.VISIBLE);
        initVerticalCandidate();
        resetLastTextBeforeCursor();
        initCandidates(false, false, false, null);
    }

    private void switchToPureSymbolKeyBoard() {
        commitFirstCandidate();
        mKeyboardSwitcher.switchToPureSymbol();
        resetLastTextBeforeCursor();
        initCandidates(false, false, false, null);
    }

    private void toggleEmoji(int keyboardId) {
        mKeyboardSwitcher.switchKeyboard(keyboardId);
    }

    /**
     * the function : judge the inputview popupwindow is showing
     *
     * @return true if the input view's popup window is showing
     */
    public boolean isInputViewPopupWindowShowing() {
        if (mInputView != null) {
            return mInputView.isPopupWindowShowing();
        }
        return false;
    }

    public boolean isVoicePopupWindowShowing() {
        return mVoiceInputPopup.isShowing();
    }

    private void setInputViewHeight(int orientation) {
        ViewGroup.LayoutParams inputViewParams = mInputViewContainer.getLayoutParams();
        int fullHeight = orientation == Configuration.ORIENTATION_PORTRAIT
                ? SystemUtil.dpToPx(mThemeManager.getKeyboardDimenInfo().getPortraitHeight())
                : SystemUtil.dpToPx(mThemeManager.getKeyboardDimenInfo().getLandscapeHeight());
        inputViewParams.height = fullHeight;
        mInputViewContainer.setLayoutParams(inputViewParams);
    }

    private void clearResultText() {
        mStringBuilder.setLength(0);
        // setLength(0) already empties the builder, so this delete acts on an empty range.
        mStringBuilder.delete(0, mStringBuilder.length());
    }

    private void deleteResultText() {
        // The last char is removed from both buffers together, keeping them in step with a single
        // backspace. An empty or null cache cannot be trimmed, so the next read must fetch the
        // text again from the field.
        int index = mStringBuilder.length() - 1;
        if (index >= 0) {
            mStringBuilder.deleteCharAt(index);
        }
        if (mTextBeforeCursorCache.text != null) {
            index = mTextBeforeCursorCache.text.length() - 1;
            if (index >= 0) {
                mTextBeforeCursorCache.text.deleteCharAt(index);
            } else {
                mShouldRefreshTextBeforeCursor = true;
            }
        } else {
            mShouldRefreshTextBeforeCursor = true;
        }
    }

    private boolean isEditableKeyboard() {
        return mKeyboardSwitcher.isQwertyEnglishKeyboard() || mKeyboardSwitcher.isNineKeyEnglishKeyboard() ||
                mKeyboardSwitcher.isQwertyChineseKeyboard() || mKeyboardSwitcher.isNineKeyChineseKeyboard();
    }

    public void commitResultText(final String text) {
        commitResultText(getCurrentInputConnection(), text, 1);
    }

    /**
     * 提交组合后的字符串
     *
     * @param text 组合后的字符串
     */
    public boolean commitResultText(InputConnection ic, final String text, int newCursorPosition) {
        if (ic == null) {
            return false;
        }

        mClearFlag = false;
        // Once the composed-text buffer passes 40 chars it is trimmed to its last 15 before
        // appending. Example: 41 chars become 15, plus the new text. This keeps the buffer bounded
        // while still holding a short recent tail.
        if (mStringBuilder.length() > 40) {
            mStringBuilder.delete(0, mStringBuilder.length() - 15);
            mStringBuilder.append(text);
        } else {
            mStringBuilder.append(text);
        }
        // The cursor-text cache is held to its last 300 chars before the new text is appended. The
        // cleared flag records that older text was dropped, so the cache no longer mirrors the
        // whole field. This line assumes text is non-null.
        if (mTextBeforeCursorCache.text.length() > 300) {
            mTextBeforeCursorCache.text.delete(0, mTextBeforeCursorCache.text.length() - 300);
            mTextBeforeCursorCache.text.append(text);
            mTextBeforeCursorCache.cleared = true;
        } else {
            mTextBeforeCursorCache.text.append(text);
        }

        // The raw text, not the converted one, is what goes into both buffers above and into
        // SmartCandidateCache. Only the field itself receives the browser-converted form.
        CharSequence committingText = text;
        // 对于浏览器地址输入框特殊处理
        if (SmartUtils.isBrowserPackage(getTargetPackage())) {
            committingText = TextUtil.convertText(this, text, false);
        }

        boolean result = ic.commitText(committingText, newCursorPosition);

        // Learning is one-shot: the flag is turned off right after the first commit that sees it
        // enabled. A later commit learns nothing until something enables it again.
        if (UserDictManager.getInstance().getEnabled()) {
            if (committingText != null) {
                LocalCore.getInstance().learnWord(committingText.toString());
            }
            Logger.info("LatinIME", "reportWord-->commitResultText--false");
            UserDictManager.getInstance().setEnabled(false);
        }

        dismissCloudCandidateView();
        // The composing region is finished after every commit, so no underline is left on the
        // committed text.
        ic.finishComposingText();
        SmartCandidateCache.cacheText(text, false);
        return result;
    }

    @Override
    public void commitText(String inputText) {
        commitNumberAndLetter(inputText);
    }

    @Override
    public void onSubmitSymbols(CharSequence text) {
        String beforeCursorWord = mEditWord.getWord();

        if (text == null) {
            return;
        }

        // 禁止加点号小标点开头
        if (text.toString().equals("\'")
                && getCandidateState() == CandidateWordPresenter.CandidateState.STATE_INPUT
                && !mEditWord.canAcceptApostrophe()) {
            return;
        }

        // 禁止超长输入
        if (isLimitInput()) {
            Logger.warn("LatinIME", "onCommitSelect the length of inputted text more than limit");
            return;
        }

        if (!TextUtils.isEmpty(beforeCursorWord)
                && CandidateWordPresenter.CandidateState.STATE_INPUT == mCandidateState) {
            // 英文网址特殊处理
            if (mKeyboardSwitcher.isQwertyEnglishKeyboard() || mKeyboardSwitcher.isNineKeyEnglishKeyboard()) {
                if ("www".equals(beforeCursorWord)
                        && ".".equals(text)) {
                    mEditWord.addChar(text.charAt(0), null, -1, -1);
                    postUpdateSuggestions();
                    return;
                }

                if (TextUtil.isUrlLike(beforeCursorWord)) {
                    mEditWord.addChar(text.charAt(0), null, -1, -1);
                    postUpdateSuggestions();
                    return;
                }
            }
        }
        commitSymbolText(text.toString());
    }

    @Override
    public void submitDiscernText(CharSequence text) {
        if (text != null) {
            commitResultText(getCurrentInputConnection(), text.toString(), 1);
        }
    }

    @Override
    public void onPrepareShowVoiceInputPopup() {
        if (mCandidateState == CandidateWordPresenter.CandidateState.STATE_INPUT) {
            finishComposingText();
            commitBeforeDisCompoView();
            resetEditWord();

            // 由于先进行了清屏操作，需要重新显示标点
            boolean isWithLine = mKeyboardSwitcher.hasVerticalCandidateLine()
                    || mKeyboardSwitcher.hasVerticalSymbolLine();
            if (isWithLine) {
                initVerticalCandidate();
            }
            initCandidates(false, false, false, null);
        }
    }

    /**
     * 获取光标前的计词字符
     */
    public String getConfirmedTextBeforeCursor() {
        if (getCurrentInputConnection() == null) {
            return "";
        }
        CharSequence tcs = getCurrentInputConnection()
                .getTextBeforeCursor(65534, 0);
        if (tcs == null) {
            return "";
        } else {
            return tcs.toString();
        }
    }

    /**
     * 获取光标前的计词字符
     *
     * @param cursor 光标离字符串的位置
     */
    private String getConfirmedTextBeforeCursor(int cursor) {
        // This queries the editor twice and assumes a live connection. A null connection throws
        // here, unlike the public overload.
        if (getCurrentInputConnection()
                .getTextBeforeCursor(cursor, 0) == null) {
            return "";
        } else {
            return getCurrentInputConnection()
                    .getTextBeforeCursor(cursor, 0).toString();
        }
    }

    public String getTextAfterCursor(int length) {
        long startTime = SystemClock.elapsedRealtime();
        InputConnection inputConnection = getCurrentInputConnection();
        String result = "";
        if (inputConnection != null) {
            FutureTask<String> textAfterCursor =
                    new FutureTask<>(new GetTextAfterCursorCallable(inputConnection, length));
            TaskExecutor.getInstance().execute(textAfterCursor);
            try {
                // The read runs on TaskExecutor and waits at most 20 ms, so a slow editor cannot
                // stall the IME thread. On timeout, interrupt or failure the result stays "".
                result = textAfterCursor.get(20, TimeUnit.MILLISECONDS);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                Logger.error("LatinIME", "getTextAfterCursor exception:" + e);
            }
        }
        Logger.debug("LatinIME", "getTextAfterCursor() consume time:" + (SystemClock.elapsedRealtime() - startTime));
        return result;
    }

    public String getSelectedText() {
        long t = SystemClock.elapsedRealtime();
        String result = "";
        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection != null) {
            FutureTask<String> selectText =
                    new FutureTask<>(new GetSelectedTextCallable(inputConnection));
            TaskExecutor.getInstance().execute(selectText);
            try {
                // This uses the same 20 ms bound as getTextAfterCursor. Any failure yields ""
                // rather than null.
                result = selectText.get(20, TimeUnit.MILLISECONDS);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                Logger.error("LatinIME", "getSelectedText exception:" + e);
            }
        }
        Logger.debug("LatinIME", "getSelectedText() consume time:" + (SystemClock.elapsedRealtime() - t));
        return result;
    }

    public void resetEditWord() {
        resetEditWordAndCapitalized();
        dismissComposingView();
        dismissCloudCandidateView();
        // This is set after the dismiss, so cloud candidates stay hidden for the following input
        // as well.
        shouldHideCloudCandidate = true;
        if (mImagineEngine != null) {
            mImagineEngine.setText("");
        }
    }

    private void resetEditWordAndCapitalized() {
        if (mEditWord == null) {
            return;
        }
        mEditWord.clear();
        // When shifted, the next word starts capitalised. When unshifted with auto-capitalize off,
        // capitalisation is cleared. When unshifted with auto-capitalize on, the state already set
        // by clear() is left as it is.
        if (mKeyboardSwitcher.isEnglishKeyboard()) {
            // 首字母大写
            if (mInputView.isShifted()) {
                mEditWord.setCapitalizeState(1);
            } else if (!Settings.getInstance().isAutoCapitalize() &&
                    !(mInputView.isShifted())) {
                mEditWord.setCapitalizeState(0);
            }
        }
    }

    /**
     * 判断是否要大写
     *
     * @param inputtedText 上次输入的内容
     * @return true：大写； false：不需要大写
     */
    public boolean isNeedQwertyEnUpper(String inputtedText) {
        // 非英文键盘不支持大写
        if (mKeyboardSwitcher.isEnglishKeyboard() == false) {
            return false;
        }
        // 未开启自动大写或密码输入框时不支持
        int inputType = 0;
        if (mEditorInfo != null) {
            // Only the variation bits are compared, so password fields of any class are excluded
            // from auto-capitals.
            inputType = (mEditorInfo.inputType & InputType.TYPE_MASK_VARIATION);
        }
        if (!Settings.getInstance().isAutoCapitalize()
                || inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || inputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                || inputType == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
            return false;
        }

        // 第一次输入，或者清空了输入框
        if (TextUtils.isEmpty(inputtedText)) {
            return true;
        }

        int length = inputtedText.length();

        // 无数据时默认大写
        if (length <= 0) {
            return true;
        }

        // 最后一行剔除空格无内容时默认大写
        String lastLine = TextUtil.getLastLine(inputtedText);
        // The last line holds only spaces, so this is the start of a fresh line.
        if (!TextUtils.isEmpty(lastLine) && "".equals(lastLine.replace(" ", ""))) {
            return true;
        }

        // 最后一个字符是回车
        if (String.valueOf(inputtedText.charAt(length - 1)).hashCode() == '\n') {
            return true;
        }

        // 是标点符号
        String lastChar = String.valueOf(inputtedText.charAt(length - 1));
        // After a trailing space, capitalise only if the last non-space char ends a sentence (. ?
        // ! or ellipsis). Example: "Hi. " gives true, while "Hi " gives false. A last char that is
        // not a space never capitalises.
        if (" ".equals(lastChar)) {
            String inputTextAfterRemoveB = inputtedText.replace(" ", "");
            int len = inputTextAfterRemoveB.length();

            if (len > 0 &&
                    ".?!\u2026".contains(
                            String.valueOf(inputTextAfterRemoveB.charAt(len - 1)))) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    @Override
    public void showHorCandidateVieww() {
        mCandidateViewContainer.setVisibility(View.VISIBLE);
    }

    public void hideCandidateView() {
        mCandidateViewContainer.setVisibility(View.GONE);
    }

    public CandidateWordPresenter.CandidateState getCandidateState() {
        return mCandidateState;
    }

    private void setCandidateState(CandidateWordPresenter.CandidateState newState) {
        if (mCandidateState != newState) {
            // The recognisers are reset only on the step from input to idle. Other transitions
            // keep their state.
            if (newState == CandidateWordPresenter.CandidateState.STATE_IDLE &&
                    mCandidateState == CandidateWordPresenter.CandidateState.STATE_INPUT) {
                QwertyRecognitionWrapper.getInstance().reset();
                NineKeyRecognitionWrapper.getInstance().reset();
                EnglishRecognitionWrapper.getInstance().reset();
            }
            mCandidateState = newState;
            // Message 1021 is skipped on digit and symbol keyboards.
            if (!mKeyboardSwitcher.isDigitKeyboard() && !mKeyboardSwitcher.isSymbolKeyboard()) {
                mHandler.sendEmptyMessage(1021);
            }
        }
    }

    /**
     * 初始化竖排候选栏（非return key）
     */
    private void initVerticalCandidate() {
        mKeyboardSwitcher.getKeyboardType();
        if (mKeyboardSwitcher.isChineseKeyboard()) {
            mCandidateViewVert.setCandidateType(0);
            List<CandidateWord> list = FixedCandidate.getFixedCandidates(this, R.array.candidate_vertical_default_punctuation_chn, 0);
            mCandidateViewVert.setSuggestions(list, false, false, false);

        } else if (mKeyboardSwitcher.isDigitKeyboard()) {
            mCandidateViewVert.setCandidateType(0);
            List<CandidateWord> list = FixedCandidate.getFixedCandidates(this, R.array.candidate_vertical_default_punctuation_digit, 0);
            mCandidateViewVert.setSuggestions(list, false, false, false);

        }
    }

    @Override
    public void sendLongPressDeleteMsg(int repeat) {
        // Any pending repeat is removed first, so at most one long-press delete message (1000) is
        // queued at a time.
        mLongPressDeleteFlag = false;
        removeLongPressDeleteMsg();
        Message msg = mHandler.obtainMessage(1000);
        mHandler.sendMessageDelayed(msg, repeat);
    }

    @Override
    public void sendUpDeleteMsg() {
        removeLongPressDeleteMsg();
        Message msg = mHandler.obtainMessage(1008);
        // Report and refresh candidates only if the long press actually began deleting. The up
        // message 1008 is always sent.
        if (mLongPressDeleteFlag) {
            HWReportManager.getInstance().reportCount(312, 1);
            UMReportManager.getInstance().reportKey(-5,
                    mKeyboardSwitcher.getKeyboardType(), 1);
            mIsNeedUpdateSuggestionWordAfterDelete = true;
        }
        mHandler.sendMessage(msg);
        mLongPressDeleteFlag = false;
    }

    @Override
    public void removeLongPressDeleteMsg() {
        mHandler.removeMessages(1000);
        mLongDeleteInputStateStop = false;
    }

    public void enterHandWriteMode() {
        int orientation = mResources.getConfiguration().orientation;
        Logger.debug("LatinIME", "enter HandWrite Mode orientation:"
                + orientation + " settingsOrientation:" +
                KeyboardStatePref.getInstance().getOrientation());

        if (mHandWriteView != null) {
            updateWriteDeleteAndZoomLayoutParams();
            mWriteDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    handleDeleteOperate();
                    // A tap must not leave a long-press repeat running. The delete count and the
                    // auto-space state start over.
                    removeLongPressDeleteMsg();
                    mDeleteCount = 0;
                    mAutoAddSpace.reset();
                    HWReportManager.getInstance().reportEvent("delete", mKeyboardSwitcher.getKeyboardType(), 1);
                }
            });

            mWriteDelete.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View p1) {
                    sendLongPressDeleteMsg(0);
                    // Returning false lets the touch listener still receive ACTION_UP, which sends
                    // the up message that stops the repeat.
                    return false;
                }
            });

            mWriteDelete.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (dismissKeyboardSwitcher(false)) {
                            return true;
                        } else {
                            onPress(-5);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        final float x = event.getRawX();
                        final float y = event.getRawY();
                        int pos[] = new int[2];
                        v.getLocationOnScreen(pos);
                        // When the finger slides off the delete button, the repeat stops while the
                        // press continues.
                        if (!(x >= pos[0])
                                || !(x <= pos[0] + v.getWidth())
                                || !(y >= pos[1])
                                || !(y <= pos[1] + v.getHeight())) {
                            removeLongPressDeleteMsg();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        sendUpDeleteMsg();
                    }

                    return false;
                }
            });

            mWriteZoom.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View p1, MotionEvent p2) {
                    if (p2.getAction() == MotionEvent.ACTION_DOWN) {
                        // A tap that only dismisses the keyboard switcher is consumed, so no zoom
                        // click follows it.
                        return dismissKeyboardSwitcher(false);
                    }
                    return false;
                }
            });

            mWriteZoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mKeyboardSwitcher.isHandWriteKeyboard() == false) {
                        Logger.error("LatinIME", "current keyboard is not hand write keyboard");
                    } else {
                        onPress();
                        // The icon shows the action that is available next: the full-screen icon
                        // after exiting, the exit icon after entering.
                        if (KeyboardStatePref.getInstance().isFullScreenHandWrite()) {
                            HWReportManager.getInstance().reportEvent("ZoomIn", mKeyboardSwitcher.getKeyboardType(), 1);
                            mWriteZoom.setImageResource(R.drawable.ic_input_full_screen);
                            exitFullScreenHandWrite(true);
                        } else {
                            HWReportManager.getInstance().reportEvent("ZoomOut", mKeyboardSwitcher.getKeyboardType(), 1);
                            enterFullScreenHandWrite(true);
                            mWriteZoom.setImageResource(R.drawable.ic_input_exit_full_screen);
                        }
                        updateWriteDeleteAndZoomLayoutParams();
                    }
                }
            });

            if (KeyboardStatePref.getInstance().isFullScreenHandWrite()) {
                mWriteZoom.setImageResource(R.drawable.ic_input_exit_full_screen);
            } else {
                mWriteZoom.setImageResource(R.drawable.ic_input_full_screen);
            }

            mHandWriteView.setService(this);

            // The layout is rebuilt only when the orientation differs from the last one stored.
            // The stored value is then updated.
            if (orientation != KeyboardStatePref.getInstance().getOrientation()) {
                mHandWriteView.setChangeOrientation(true);
                mHandWriteView.resetLayout();
            }

            // 刷新全屏手写设置
            if (mHandWriteLayout != null) {
                mHandWriteLayout.setVisibility(View.VISIBLE);
            }

            KeyboardStatePref.getInstance().setOrientation(orientation);

            mHandWriteManager.initialize(this);
            mHandWriteManager.setWriteView(mHandWriteView);
            mHandWriteManager.start();
        }

        if (KeyboardStatePref.getInstance().isFullScreenHandWrite()) {
            // While the input view is still being created, full-screen entry is put off by 1 s
            // through message 1010. In the meantime a landscape height is used.
            if (mEnterOnCreateInputView) {
                Logger.debug("LatinIME", "enter Fullscreen HandwriteView soon later");
                setInputViewHeight(Configuration.ORIENTATION_LANDSCAPE);
                mHandler.sendEmptyMessageDelayed(1010, 1000);
            } else {
                enterFullScreenHandWrite(false);
            }
        }
    }

}
