package com.huawei.hiime;

import android.inputmethodservice.InputMethodService;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import com.huawei.hiime.core.EnglishRecognitionWrapper;
import com.huawei.hiime.core.NineKeyRecognitionWrapper;
import com.huawei.hiime.core.QwertyRecognitionWrapper;
import com.huawei.hiime.ime.EditWord;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.storage.cache.InputTextCache;
import com.huawei.hiime.model.storage.cache.SmartCandidateCache;
import com.huawei.hiime.model.storage.prefs.GuidePref;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.presenter.CandidateWordContract;
import com.huawei.hiime.presenter.CandidateWordPresenter.CandidateState;
import com.huawei.hiime.ui.view.BubbleHint;
import com.huawei.hiime.ui.view.CandidateViewContainer;
import com.huawei.hiime.ui.view.ComposingView;
import com.huawei.hiime.ui.view.KeyboardView;
import com.huawei.hiime.ui.view.LatinKeyboardView;
import com.huawei.hiime.ui.view.NineKeysPopupWindow;
import com.huawei.hiime.ui.view.SkbSwitchBubbleHint;
import com.huawei.hiime.ui.view.VerticalCandidateView;
import com.huawei.hiime.ui.view.VoiceInputPopup;
import com.huawei.hiime.ui.view.guide.GuideController;
import com.huawei.hiime.util.EditViewUtil;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.KeyClickEffectUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.RegexUtil;
import com.huawei.hiime.util.TextUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * T9键盘,全键盘中英文输入法主程序
 */
public class LatinIME extends InputMethodService
        implements CandidateWordContract.ICandidateWordView, BubbleHint.OnCommitBalloonHintListener,
        KeyboardView.OnKeyboardActionListener, NineKeysPopupWindow.PopupWinTextCommitListener,
        SkbSwitchBubbleHint.OnCommitVerticalBalloonHintListener,
        VoiceInputPopup.VoiceInputCallback {
    private static final String TAG = "LatinIME";

    /** 候选框容器,用于容纳融合关联和正常模式下的候选*/
    private CandidateViewContainer mCandidateViewContainer;

    private LatinKeyboardView mInputView;

    /** 自动添加空格类*/
    private AutoCommitSpaceClass mAutoAddSpace = new AutoCommitSpaceClass(this);

    /** 候选状态变量*/
    private CandidateState mCandidateState = CandidateState.STATE_IDLE;

    /** 输入框输入选项*/
    private int mImeOptions;

    /** 编辑对象*/
    private EditWord mEditWord = new EditWord();

    /** 键盘切换器*/
    public KeyboardSwitcher mKeyboardSwitcher;

    /** 是否需要刷新光标前文本*/
    private boolean mShouldRefreshTextBeforeCursor = true;
    private VerticalCandidateView mCandidateViewVert;

    /** 主键盘状态下垂直候选的默认状态*/
    private boolean mIsDefaultVerticalState;

    private ComposingView mComposingView;
    private EditorInfo mEditorInfo = null;

    private List<Integer> mSubmitTextChangeCursorList = new ArrayList<Integer>();

    /**
     * 临时用户词缓存
     */
    private List<String> mTempUserDictCache = new ArrayList<String>();

    /**
     * 是否隐藏云候选
     */
    private boolean shouldHideCloudCandidate = false;

    /**
     * handleCandidateClickDefault关于其他特殊逻辑处理
     *
     * @param candi candi
     * @return boolean
     */
    private boolean handleSmartCandidateClick(final CandidateWord candi) {
        // A verification-code candidate wins over a clipboard candidate; the clipboard handler
        // runs only when the first one declines.
        if (onVerifyCodeCandidateWordClick(candi)) {
            return true;
        }
        return onClipBoardCandidateWordClick(candi);
    }

    /***
     * handleCandidateClickDefault关于其他特殊逻辑处理
     *
     * @param candi candi
     * @return boolean
     */
    private boolean handleCustomizedCandidateClick(final CandidateWord candi) {
        // Order matters: the first handler that returns true consumes the click and the rest are
        // never consulted.
        if (onPrefixMatchCandidateWordClick(candi)) {
            return true;
        }
        if (handleCandidateClickBrowser(candi)) {
            return true;
        }
        // Type 31 commits its display text. A leading "." is dropped when the confirmed text
        // already ends in ".", so "abc." plus ".com" commits "com" and the result reads "abc.com".
        if (31 == candi.getType()) {
            String displayStr = candi.getDisplayText().toString();
            String inputStr = getConfirmedTextBeforeCursor();
            if (!TextUtils.isEmpty(inputStr) && inputStr.endsWith(".") && !TextUtils.isEmpty(displayStr)
                    && displayStr.startsWith(".")) {
                displayStr = displayStr.replaceFirst("\\.", "");
            }
            commitResultText(displayStr);
            initCandidates(false, false, false, null);
            return true;
        }

        // Types 21 through 25 inclusive share one path: commit the display text verbatim and reset
        // the candidates.
        if (candi.getType() >= 21 && candi.getType() <= 25) {
            commitResultText(candi.getDisplayText().toString());
            initCandidates(false, false, false, null);
            return true;
        }

        // Type 19 also clears any showing composing view and empties the edit word, so no stale
        // pinyin survives the commit.
        if (19 == candi.getType()) {
            commitResultText(candi.getDisplayText().toString());
            if (mComposingView != null && mComposingView.isShowing()) {
                mComposingView.setComposingText((String) null);
                dismissComposingView();
            }
            mEditWord.clear();
            initCandidates(false, true, false, null);
            return true;
        }
        // This repeats the browser check made above. Since that earlier call already returned
        // false for this candidate, this one only matters if that handler's result can change
        // between the two calls.
        if (handleCandidateClickBrowser(candi)) {
            return true;
        }

        if (handleCandidateClickEmailPrefix(candi)) {
            return true;
        }

        if (handleClickAssociateCandidate(candi)) {
            return true;
        }

        // False tells the caller that no customized handler consumed the click and default
        // handling should continue.
        return false;
    }

    /**
     * 缓存输入信息
     *
     * @param forceCommit forceCommit
     * @param textBeforeCursor 光标前文本
     * @param textAfterCursor 已输入文本
     */
    private void cacheInputMessage(boolean forceCommit, String textBeforeCursor, String textAfterCursor) {
        Logger.debug(TAG, "cacheInputMessage in.");
        // Nothing is cached unless the intelligent switch is on, the editor has a package name,
        // the IME is not composing, no symbol keyboard is shown, and the editor is not sensitive.
        if (!Settings.getInstance().isIntelligentEnabled()) {
            Logger.debug(TAG, "cacheInputMessage intelligent switch is off.");
            return;
        }
        if (mEditorInfo == null || TextUtils.isEmpty(mEditorInfo.packageName)) {
            Logger.debug(TAG, "cacheInputMessage editor info is invalid.");
            return;
        }
        if (CandidateState.STATE_INPUT == mCandidateState) {
            Logger.debug(TAG, "cacheInputMessage input state, ignore.");
            return;
        }

        if (mKeyboardSwitcher.isSymbolKeyboardShown()) {
            return;
        }
        if (EditViewUtil.isSensitiveEditor(mEditorInfo)) {
            return;
        }
        // Passing two nulls asks this method to read both texts itself. If only one is null, it is
        // passed through to the cache as null.
        if (textBeforeCursor == null && textAfterCursor == null) {
            textAfterCursor = getInputtedText();
            textBeforeCursor = getConfirmedTextBeforeCursor();
        }
        InputTextCache.cache(mEditorInfo, textBeforeCursor, textAfterCursor, forceCommit);
    }

    /**
     * 输入候选与类型状态不匹配
     *
     * @param candi candidate
     * @return true if not match otherwise false
     */
    private boolean isCandidateNotInputType(final CandidateWord candi) {
        // True only for a non-null candidate that is not an input candidate while composing.
        // Callers use this to drop clicks that do not match the composing state.
        return null != candi && mCandidateState == CandidateState.STATE_INPUT && !candi.isInputCandidate();
    }

    /**
     * 判断中、英键盘，是否全键盘、或者九键符号输入模式
     *
     * @return 全键盘或者符号页面，返回true
     */
    private boolean isQwertyCnAnd9keyCandidateClickOperate() {
        boolean isCnQwerty = (mKeyboardSwitcher.isPinyinQwertyMode()
                || mKeyboardSwitcher.isPinyinNineKeyMode()
                || mKeyboardSwitcher.isNineKeySymbolMode()
                ||mKeyboardSwitcher.isPinyinMoreMode());
        boolean isEnQwerty = (mKeyboardSwitcher.isEnglishQwertyMode()
                || mKeyboardSwitcher.isEnglishSymbolMode()
                || mKeyboardSwitcher.isEnglishNineKeyMode() || mKeyboardSwitcher.isEnglishMoreMode());
        return isCnQwerty || isEnQwerty;
    }

    /**
     * 处理全键盘场景下候选词点击操作
     *
     * @param candi：候选词内容
     */
    private void handleQwertyCnAnd9keyCandidateClickOperateNoInput(CandidateWord candi){
        Logger.debug(TAG, "handleQwertyCnAnd9keyCandidateClickOperate(), CandidateState.STATE_INPUT != mCandidateState"
                + " add changeCursorIndex = " + (mEditWord.getConfirmedText().length() + mEditWord.getInputText()
                .length()));
        commitResultText(candi.getCommitText().toString());
        initCandidates(false, true, false, candi.getCommitText().toString(), null);
        if (mKeyboardSwitcher.isMasterKeyboard()) {
            backMasterKeyboard();
        }
        Logger.debug(TAG, "exit handleQwertyCnAnd9keyCandidateClickOperate");
    }
    private void handleQwertyCnAnd9keyCandidateClickOperateNoInput(String ontHandString){
        Logger.debug(TAG, "handleQwertyCnAnd9keyCandidateClickOperate(), CandidateState.STATE_INPUT != mCandidateState"
                + " add changeCursorIndex = " + (mEditWord.getConfirmedText().length() + mEditWord.getInputText()
                .length()));
        commitResultText(ontHandString);
        initCandidates(false, true, false, ontHandString, null);
        if (mKeyboardSwitcher.isMasterKeyboard()) {
            backMasterKeyboard();
        }
        Logger.debug(TAG, "exit handleQwertyCnAnd9keyCandidateClickOperate");
    }
    private boolean isCloudInserted() {
        if (mKeyboardSwitcher.isMasterKeyboard()) {
            return false;
        }
        List<CandidateWord> list = mCandidateViewContainer.getSuggestions();
        // 首个候选是否为云候选
        return null != list && list.size() > 0 && list.get(0).getType() == 42;
    }

    /**
     * 处理全键盘和九键候选词点击操作
     *
     * @param index 候选位置
     * @param candi 候选词
     */
    private void handleQwertyCnAnd9keyCandidateClickOperate(int index, final CandidateWord candi) {
        Logger.debug(TAG, "enter handleQwertyCnAnd9keyCandidateClickOperate type:" + candi.getType());
        // Type 39 candidates sit one slot after their logical index, so the index is shifted back
        // by one before it is stored and used.
        if (candi.getType() == 39) {
            index--;
        }
        // 65535 marks "no pinyin selected" while a word candidate is chosen; the vertical handler
        // does the reverse for the candidate index.
        mEditWord.setPinyinIndex(65535);
        mEditWord.setCandidateIndex(index);
        if (isCandidateNotInputType(candi)) {
            return;
        }

        SmartCandidateCache.record(String.valueOf(candi.getCommitText()), true);

        int curIndex;

        // 非输入状态时直接上屏
        if (CandidateState.STATE_INPUT != mCandidateState) {
            handleQwertyCnAnd9keyCandidateClickOperateNoInput(candi);
            return;
        }

        InputConnection ic = getCurrentInputConnection();
        if (null == ic) {
            return;
        }
        // Every return after this point, including the recognizer early returns below, leaves the
        // batch edit unclosed. Only the path that reaches the end of this method, and the
        // submit-failure branch in the helper, call endBatchEdit.
        ic.beginBatchEdit();

        // For a cloud candidate (type 42), the consumed length is its spelling length. If there is
        // no spelling, the current pinyin length is used, and 0 if both are empty.
        if (candi.getType() == 42) {
            CharSequence str = candi.getSpelling();
            if (!TextUtils.isEmpty(str)) {
                curIndex = str.length();
            } else {
                String curPinyin = getCurrentPinyin();
                if (!TextUtils.isEmpty(curPinyin)) {
                    curIndex = curPinyin.length();
                } else {
                    Logger.error(TAG, "handleQwertyCnAnd9keyCandidateClickOperate：getCurrentPinyin is null");
                    curIndex = 0;
                }
            }
        } else if (mKeyboardSwitcher.isQwertyMode()) {
            Logger.debug(TAG, "handleQwertyCnAnd9keyCandidateClickOperate index:" + index);
            int idx = index;
            // A cloud candidate in slot 0 shifts local results right by one, so the recognizer
            // index is reduced to match. For example, index 3 becomes recognizer index 2.
            if (index > 0 && isCloudInserted()) {
                idx = index - 1;
            }
            QwertyRecognitionWrapper.getInstance().selectCandidate(idx);
            return;
        } else if (mKeyboardSwitcher.isNineKeyMode()) {
            int idx = index;
            if (index > 0 && isCloudInserted()) {
                idx = index - 1;
            }
            NineKeyRecognitionWrapper.getInstance().selectCandidate(idx);
            return;
        } else {
            curIndex = 0;
        }
        boolean comsert = false;
        // Types 0, 42 and 39 go through submitCandidate. Other types use submitWord, and when that
        // produces text, the cursor offset is recorded for later cursor changes.
        if (candi.getType() == 0 || candi.getType() == 42 || candi.getType() == 39) {
            if (handleQwertyCnAnd9keyCandidateClickOperateSubmitNoneEmoji(candi, curIndex)) {
                return;
            }
        } else {
            String result = mEditWord.submitWord(curIndex, candi.getDisplayText().toString());
            if (!TextUtils.isEmpty(result)) {
                int cursorIndex = mEditWord.getConfirmedText().length() + mEditWord.getInputText().length();
                // An offset of 0 is never recorded.
                if (cursorIndex > 0) {
                    mSubmitTextChangeCursorList.add(cursorIndex);
                }
                commitResultText(result);
                comsert = true;
            }
        }
        handleQwertyCnAnd9keyCandidateClickOperateOther(candi, comsert);
        ic.endBatchEdit();
        Logger.debug(TAG, "exit handleQwertyCnAnd9keyCandidateClickOperate");
    }

    private boolean handleQwertyCnAnd9keyCandidateClickOperateSubmitNoneEmoji(CandidateWord candi,int curIndex){
        Logger.debug(TAG, "enter handleQwertyCnAnd9keyCandidateClickOperateSubmitNoneEmoji");
        //提交非表情非连续表情符号
        InputConnection ic = getCurrentInputConnection();
        if (null == ic) {
            return true;
        }
        String submitCandidate = candi.getSubmitText();
        if (TextUtils.isEmpty(submitCandidate)) {
            submitCandidate = candi.getDisplayText().toString();
        }
        //提交结果
        boolean submit = mEditWord.submitCandidate(submitCandidate, curIndex);
        // If submitCandidate fails while input remains, the first suggestion (with any prefix
        // text) is committed in its place, then composing is finished and everything is reset.
        // Returning true tells the caller to stop.
        if (!submit) {
            Logger.warn(TAG, "mEditWord.submitCandidate false");
            if (!mEditWord.getInputText().isEmpty()) {
                List<CandidateWord> mCandidates = mCandidateViewContainer.getSuggestions();
                if (EmptyUtil.isNotEmpty(mCandidates)) {
                    CandidateWord firstCandi = mCandidates.get(0);
                    if(firstCandi!=null&&firstCandi.getDisplayText()!=null) {
                        StringBuilder mOuputValueBuilder = new StringBuilder();
                        if (!TextUtils.isEmpty(mEditWord.getPrefixText())) {
                            mOuputValueBuilder.append(mEditWord.getPrefixText());
                        }
                        mOuputValueBuilder.append(firstCandi.getDisplayText().toString());
                        commitResultText(mOuputValueBuilder.toString());
                    }
                } else {
                    finishComposingText();
                }
            }
            finishComposingText();
            ic.endBatchEdit();
            resetEditWord();
            initCandidates(false, true, false, null);
            return true;
        }

        return false;
    }

    private void handleQwertyCnAnd9keyCandidateClickOperateOther(CandidateWord candi,boolean comsert){
        String curPinyin = mEditWord.getPinyin();

        // Composing continues when a committed word leaves input behind, or when the input no
        // longer equals the pinyin. Otherwise the remaining input is committed and the state
        // returns to idle.
        boolean mostCand = (comsert && !mEditWord.getInputText().isEmpty())
                || (!mEditWord.getInputText().equals(curPinyin));

        if (mostCand && EmptyUtil.isNotEmpty(mEditWord.getSegments())) {
            mEditWord.setStartIndex(0);
            if(comsert){
                updateSuggestionsAndEditWord(false, false, false);
            }else{
                updateSuggestionsAndEditWord();
            }
        } else {
            dismissComposingView();
            if (mKeyboardSwitcher.isQwertyMode()) {
                mEditWord.finishInput();
            }
            // At most 8 characters of the input are carried as context into the next candidate
            // lookup.
            String cursorAppend = TextUtil.truncate(mEditWord.getInputText(), 8);

            //短词加入临时用户词缓存
            if (candi.getSource() == 0) {
                String inputStr = mEditWord.getInputText();
                List<String> shortWord = RegexUtil.splitWords(inputStr);
                if (1 == shortWord.size() && inputStr.length() <= 8) {
                    mTempUserDictCache.add(inputStr);
                }
            }

            commitResultText(mEditWord.getInputText());
            updateEnterKey(false);

            // keyboardCheck is never read.
            LatinKeyboard keyboardCheck = null;
            Keyboard keyboard = mInputView.getKeyboard();
            if (keyboard instanceof LatinKeyboard) {
                ((LatinKeyboard) keyboard).setShiftedKeys(null);
            }

            if (mKeyboardSwitcher.isMasterKeyboard()) {
                resetToggleBtn();
                setCandidateState(CandidateState.STATE_IDLE);
                packUpCandidates();
            }
            resetEditWord();

            initCandidates(false, true, false, cursorAppend, null);
            if (mKeyboardSwitcher.isPinyinQwertyMode() || mKeyboardSwitcher.isPinyinNineKeyMode()) {
                initVerticalCandidate();
                updateParticipleKey();
            }
            mEditWord.resetSelection();
            mEditWord.resetState();
        }
    }

    private void handleQwertyEnCandidateClickOperate(CandidateWord candi) {
        Logger.debug(TAG, "enter handleQwertyEnCandidateClickOperate");
        if(candi==null){
            return;
        }
        String textBeforeCursor = getConfirmedTextBeforeCursor();
        // For type 41, the part of the display text from the apostrophe on is matched against the
        // text before the cursor. That many trailing characters become the composing region, so
        // committing replaces them.
        if (!TextUtils.isEmpty(textBeforeCursor) && 41 == candi.getType()) {
            String apostropheStr = TextUtil.getSegment(candi.getDisplayText().toString(), "'");
            if (!TextUtils.isEmpty(apostropheStr)) {
                InputConnection ic = getCurrentInputConnection();
                if (null != ic) {
                    int length = textBeforeCursor.length();
                    ic.setComposingRegion(length - apostropheStr.length(), length);
                }
            }
        }

        if (TextUtils.isEmpty(textBeforeCursor)) {
            setSuggestions(null, false, false, false);
        }

        String en = RegexUtil.getTrailingEnglish(textBeforeCursor);

        // The trailing English word is made the composing region so the committed candidate
        // replaces it rather than being appended. Type 54 candidates skip this and are inserted
        // after the word.
        if (!TextUtils.isEmpty(en) && candi.getType() != 54) {
            InputConnection ic = getCurrentInputConnection();
            if (null != ic) {
                int length = textBeforeCursor.length();
                ic.setComposingRegion(length - en.length(), length);
            }

        }

        changeCandidateState2Idle(true, candi.getCommitText().toString(), false, true, false, true, null);
        EnglishRecognitionWrapper.getInstance().reset();
        // Type 1 candidates do not enable the automatic space that follows other English commits.
        if (candi.getType() != 1) {
            mAutoAddSpace.enableAutoSpace();
        }
        //缓存输入信息
        cacheInputMessage(false, null, null);
        Logger.debug(TAG, "exit handleQwertyEnCandidateClickOperate");
    }

    /**
     * 直接处理的情况
     * 九键符号点击
     * @param candi
     * @return
     */
    private boolean handleVertCandidateClickOperateDirect(CandidateWord candi) {
        if (mKeyboardSwitcher.isPinyinQwertyMode()
                || mKeyboardSwitcher.isPinyinNineKeyMode()
                || mKeyboardSwitcher.isVoiceMode()) {
            // In default vertical state, when idle, or when the only suggestion is type 19, the
            // vertical item is committed as a symbol rather than selecting a pinyin.
            if (mIsDefaultVerticalState==true || CandidateState.STATE_INPUT != mCandidateState
                    || mCandidateViewContainer.getSuggestions().size() == 1 && mCandidateViewContainer.getSuggestions()
                    .get(0).getType() == 19) {
                commitSymbolText(candi.getDisplayText().toString(), false);
                return true;
            }
        }
        return false;
    }

    /**
     * 处理九键字母键盘上垂直候选键点击
     *
     * @param index  index
     * @param candi candidate

     */
    public void handleVertCandidateClickOperate(int index, final CandidateWord candi) {
        if(candi==null){
            return;
        }
        if(handleVertCandidateClickOperateDirect(candi)){
            return;
        }
        if (null == mEditWord) {
            Logger.error(TAG, "mEditWord is null");
            return;
        }
        if (mKeyboardSwitcher.isPinyinQwertyMode() || mKeyboardSwitcher.isPinyinNineKeyMode()
                || mKeyboardSwitcher.isNineKeySymbolMode()) {
            mEditWord.setPinyinIndex(index);
            // This is the mirror of the word-candidate path: the pinyin index is set and the
            // candidate index is marked unset with 65535.
            mEditWord.setCandidateIndex(65535);
            NineKeyRecognitionWrapper.getInstance().selectPinyin(index);
        }
    }

    /**
     * 显示智能候选
     *
     * @param list
     */
    private void showSmartCandidate(List<CandidateWord> list) {
        if (EmptyUtil.isEmpty(list)) {
            initCandidates(false, false, false, null);
        } else {
            setSuggestions(list, 2);
        }
    }
    private void processPinyin() {
        if (NineKeyRecognitionWrapper.getInstance().getPinyinList() == null
                || NineKeyRecognitionWrapper.getInstance().getPinyinList().size() == 0) {
            initVerticalCandidate();
        }
    }
    /**
     * 更新竖直候选
     *
     * @param list 候选集合
     */
    private void updatePinyin(final List<CandidateWord> list) {
        if (mKeyboardSwitcher.isMasterKeyboard()) {
            setSuggestions(list, false, false, false);
        } else {
            // The vertical column shows pinyin only while the recognizer has a non-empty pinyin
            // list; otherwise it falls back to its default contents.
            if (null != NineKeyRecognitionWrapper.getInstance().getPinyinList()
                    && NineKeyRecognitionWrapper.getInstance().getPinyinList().size() != 0) {
                mCandidateViewVert.setCandidateType(1);
                mCandidateViewVert.updateCandidates(list, false, false, false);

            } else {
                initVerticalCandidate();
            }
        }
    }

    @Override
    public void swipeRight() {
        if (mCandidateState == CandidateState.STATE_INPUT) {
            return;
        }
        // The cursor moves right only when there is text after it. The composing region is then
        // collapsed to an empty span at the new position, one past the old text before the cursor.
        String afterText = getTextAfterCursor(2);
        if (!TextUtils.isEmpty(afterText)) {
            InputConnection ic = getCurrentInputConnection();
            if (null != ic) {
                mShouldRefreshTextBeforeCursor = true;
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
                String beforeText = getConfirmedTextBeforeCursor();
                if (!TextUtils.isEmpty(beforeText)) {
                    int length = beforeText.length() + 1;
                    ic.setComposingRegion(length, length);
                }
            }
        }
        clearResultText();
    }

    @Override
    public void swipeLeft() {
        if (mCandidateState == CandidateState.STATE_INPUT) {
            return;
        }
        String beforeText = getConfirmedTextBeforeCursor();
        if (!TextUtils.isEmpty(beforeText)) {
            InputConnection ic = getCurrentInputConnection();
            if (null != ic) {
                mShouldRefreshTextBeforeCursor = true;
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
                String cursorBeforeText = getConfirmedTextBeforeCursor();
                if (!TextUtils.isEmpty(cursorBeforeText)) {
                    // The empty composing region is placed one character before the end of the
                    // text read after the key event.
                    int length = cursorBeforeText.length() - 1;
                    ic.setComposingRegion(length, length);
                }
            }
        }
        clearResultText();
    }

    /**
     * 变化语言
     * @param keyboardMode keyboardMode
     */
    private void changeLanguage(final int keyboardMode) {
        // Composing is finished and the edit word reset before the null-editor check, so a
        // language change always drops pending input even without an editor.
        finishComposingText();
        resetEditWord();
        if (mEditorInfo == null) {
            return;
        }
        if (mCandidateState == CandidateState.STATE_INPUT) {
            setCandidateState(CandidateState.STATE_IDLE);
        }
        mKeyboardSwitcher.switchTo(keyboardMode, mImeOptions);

        initCandidates(false, false, false, null);
        initVerticalCandidate();
    }

    /**
     * 处理清空操作,需要将文本内容一次性清空掉
     */
    public void handleReset() {
        Logger.debug("cloudcandidate", "handleReset-->");
        // The cloud candidate is flagged hidden on every reset, even when there is no input to
        // clear.
        shouldHideCloudCandidate = true;

        if (null == mEditWord || mEditWord.getInputText().length() == 0 || GuideController
                .getInstance().isGuiding()) {
            //编辑串为空或者当前正处于引导状态，则不进行处理
        } else {
            GuidePref.getInstance().recordResetUsed();
            // The edit word is reset before its input text is read, so the composing text
            // submitted is the already-reset input.
            resetEditWord();
            submitComposingText(mEditWord.getInputText());
            resetLastTextBeforeCursor();
            initCandidates(false, false, false, null);

            if (mKeyboardSwitcher.isPinyinQwertyMode() || mKeyboardSwitcher.isPinyinNineKeyMode()) {
                initVerticalCandidate();
            }

            updateEnterKey(false);
            updateParticipleKey();
            setSmartFlowerVisibilityByCursor();
            if (mKeyboardSwitcher.isQwertyMode()) {
                Logger.debug("cloudcandidate", "handleReset-->1");
                QwertyRecognitionWrapper.getInstance().reset();
            } else if (mKeyboardSwitcher.isNineKeyMode()) {
                Logger.debug("cloudcandidate", "handleReset-->2");
                NineKeyRecognitionWrapper.getInstance().reset();
            } else if (mKeyboardSwitcher.isEnglishMode()) {
                EnglishRecognitionWrapper.getInstance().reset();
            }
        }
        // English mode always resets its recognizer and returns to idle, even when the branch
        // above did nothing.
        if (mKeyboardSwitcher.isEnglishMode()) {
            EnglishRecognitionWrapper.getInstance().reset();
            initCandidates(false, false, false, null);
            changeCandidateState2Idle(true, "", false, true, false, true, null);
        }
    }


    private void handleSymbolKeyboardExt() {

        setCandidateState(CandidateState.STATE_INPUT);
        int keyboardMode = -1;
        // 需要兼做符号盘切换
        if (mKeyboardSwitcher.isSymbolMode() || mKeyboardSwitcher.isSymbolKeyboardShown()) {
            keyboardMode = 276828160;
        } else {
            keyboardMode = 538972240;
        }
        mKeyboardSwitcher.switchTo(keyboardMode, mImeOptions);
        //更新回车键
        updateEnterKey(true);
    }

    private void handleSymbolsKeyboard() {

        finishComposingText();
        commitBeforeDisCompoView();
        resetEditWord();
        // 符号状态不影响切换的目标键盘
        if (!mKeyboardSwitcher.isSymbolMode()) {
            // The return value is discarded, so this call has no effect on the target keyboard.
            mKeyboardSwitcher.isSymbolKeyboardShown();
        }

        setCandidateState(CandidateState.STATE_IDLE);
        mKeyboardSwitcher.switchTo(1052672);

        initVerticalCandidate();
        initCandidates(false, false, false, null);
        mCandidateViewContainer.reset();

    }

    private void handleMoreSymbolsKeyboard() {
        int keyboardMode = -1;
        // 兼做更多符号切换
        if (mKeyboardSwitcher.isSymbolMode() || mKeyboardSwitcher.isSymbolKeyboardShown()) {
            keyboardMode = 271585360;
        } else {
            keyboardMode = 540020816;
        }
        mKeyboardSwitcher.switchTo(keyboardMode, mImeOptions);
        initCandidates(false, false, false, null);
    }


    /**
     * T9英文全键盘，符号盘，更多符号在全键盘之间切换
     */
    private void handleMoreSymbolsQwertyKeyboard() {
        int keyboardMode = -1;
        // 兼做更多符号切换
        if (mKeyboardSwitcher.isSymbolMode() || mKeyboardSwitcher.isSymbolKeyboardShown()) {
            keyboardMode = 277876736;
        } else {
            keyboardMode = 540020816;
        }
        mKeyboardSwitcher.switchTo(keyboardMode, mImeOptions);
        //更新回车键
        updateEnterKey(true);
    }

    /**
     * Each full or half variant switches to a fixed target mode. When none of the four checks
     * match, nothing happens.
     */
    private void handleFullAddHalf() {
        if (mKeyboardSwitcher.isFullQwerty()) {
            mKeyboardSwitcher.switchTo(538972240);
        } else if (mKeyboardSwitcher.isHalfQwerty()) {
            mKeyboardSwitcher.switchTo(270536784);
        } else if (mKeyboardSwitcher.isFullNineKey()) {
            mKeyboardSwitcher.switchTo(540020816);
        } else if (mKeyboardSwitcher.isHalfNineKey()) {
            mKeyboardSwitcher.switchTo(271585360);
        }
    }

    // On key pressed event.
    @Override
    public void onPress(int keyCode) {
        setVibrateAndSound(keyCode);
    }

    public void setVibrateAndSound(int keyCode) {
        KeyClickEffectUtil.playClickEffect(keyCode);
    }

    // onPress
    public void onPress() {
        // Keycode 0 is used for presses that have no key code of their own.
        onPress(0);
    }

}
