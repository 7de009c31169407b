package com.huawei.hiime;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.huawei.hiime.core.EnglishRecognitionWrapper;
import com.huawei.hiime.core.NineKeyRecognitionWrapper;
import com.huawei.hiime.core.QwertyRecognitionWrapper;
import com.huawei.hiime.ime.EditWord;
import com.huawei.hiime.ime.LanguageProperties;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.candidate.Suggest;
import com.huawei.hiime.model.constant.KmxLanguage;
import com.huawei.hiime.model.handwrite.FullScreenHandWritePopup;
import com.huawei.hiime.model.storage.cache.SmartCandidateCache;
import com.huawei.hiime.model.storage.prefs.KeyboardStatePref;
import com.huawei.hiime.presenter.CandidateWordContract;
import com.huawei.hiime.presenter.CandidateWordPresenter;
import com.huawei.hiime.presenter.CandidateWordPresenter.CandidateState;
import com.huawei.hiime.report.ReportFirstChoiceRate;
import com.huawei.hiime.ui.anim.AnimationHelper;
import com.huawei.hiime.ui.theme.CandidateKeyboardTheme;
import com.huawei.hiime.ui.view.BubbleHint;
import com.huawei.hiime.ui.view.CandidateViewContainer;
import com.huawei.hiime.ui.view.KeyboardView;
import com.huawei.hiime.ui.view.LatinKeyboardView;
import com.huawei.hiime.ui.view.MatrixCandidateView;
import com.huawei.hiime.ui.view.NineKeysPopupWindow;
import com.huawei.hiime.ui.view.SkbSwitchBubbleHint;
import com.huawei.hiime.ui.view.VerticalCandidateView;
import com.huawei.hiime.ui.view.VoiceInputPopup;
import com.huawei.hiime.ui.view.guide.GuideController;
import com.huawei.hiime.util.CandidateWordUtil;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.RegexUtil;
import com.huawei.hiime.util.SystemUtil;
import com.huawei.hiime.util.TextUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Input method service that routes key actions, candidate selection, balloon hints, nine-key popup
 * commits and voice input into one editing state, with mCandidateState choosing how delete and
 * separator keys behave.
 */
public class LatinIME extends InputMethodService implements CandidateWordContract.ICandidateWordView,
        BubbleHint.OnCommitBalloonHintListener, KeyboardView.OnKeyboardActionListener,
        NineKeysPopupWindow.PopupWinTextCommitListener, SkbSwitchBubbleHint.OnCommitVerticalBalloonHintListener,
        VoiceInputPopup.VoiceInputCallback {

    private boolean mClearFlag = true;

    private LanguageSwitcher mLanguageSwitcher;

    private CandidateViewContainer mCandidateViewContainer;

    private MatrixCandidateView mCandidateViewMatrix;

    private EditWord mEditWord = new EditWord();

    private VerticalCandidateView mCandidateViewVert;

    private LatinKeyboardView mInputView;

    private CandidateState mCandidateState = CandidateState.STATE_IDLE;

    public KeyboardSwitcher mKeyboardSwitcher;

    private EditorInfo mEditorInfo = null;

    private Window mWindow;

    public Resources mResources;

    private long mStartTime;

    private boolean mLongDeleteInputStateStop = false;

    private boolean mLongPressDeleteFlag = false;

    private List<CandidateWord> mSmartCandidatesList = new ArrayList<CandidateWord>();

    private boolean mIsNeedUpdateSuggestionWordAfterDelete = true;

    private List<String> mTempUserDictCache = new ArrayList<>();

    private CandidateWordPresenter mCandidateWordPresenter;

    private FullScreenHandWritePopup mFullScreenHandWritePopup;

    private StringBuffer mDelelteContentCache = new StringBuffer();

    private Suggest mSuggest;

    private RelativeLayout mInputViewContainer;

    private View mKeyboardViewParent;

    private boolean shouldEditComposing = false;

    /**
     * Deletes one unit while composing; mIsNeedUpdateSuggestionWordAfterDelete starts true each
     * call and is cleared when the delete is ignored or handled by a short press.
     */
    private void handleDeleteOperateWhenInput() {
        String selectedText = getSelectedText();
        Logger.debug("LatinIME", "mEditWord.getEditText()=" + mEditWord.getEditText());
        // The selection is compared with the edit text before deleteChar changes it, so the check
        // sees the text as it was before this delete.
        final boolean editTextEqualComposing = TextUtil.isSameText(selectedText, mEditWord.getEditText());
        mIsNeedUpdateSuggestionWordAfterDelete = true;
        if (ignoreHandleDelete()) {
            mIsNeedUpdateSuggestionWordAfterDelete = false;
            return;
        }
        mEditWord.deleteChar(editTextEqualComposing);
        Logger.debug("LatinIME","--mEditWord.getEditText()="+mEditWord.getEditText());
        // After a delete, the pinyin and candidate limits are raised to Character.MAX_VALUE so the
        // shortened edit text is no longer held to a limit set by an earlier selection.
        mEditWord.setPinyinLimit(Character.MAX_VALUE);
        mEditWord.setCandidateLimit(Character.MAX_VALUE);
        // true while the English keyboard still holds composing text
         boolean isEmpty =false;
        // The English engine keeps its own composing text apart from mEditWord, so an empty edit
        // word alone does not mean composing has ended on that keyboard.
        if(mKeyboardSwitcher.isEnglishKeyboard() && EnglishRecognitionWrapper.getInstance().getComposingText().length() > 0){
            isEmpty = true;
        }
        // Only when both buffers are empty are all three recognition engines reset, so none of
        // them carries stale input into the next word.
        if (mEditWord.getEditText().isEmpty() && !isEmpty) {
            handleDeleteWhenInputEmpty();
            updateEnterKey(false);
            QwertyRecognitionWrapper.getInstance().reset();
            NineKeyRecognitionWrapper.getInstance().reset();
            EnglishRecognitionWrapper.getInstance().reset();
            setSmartFlowerVisibilityByCursor();
        } else {
            Logger.debug("longdelete", "handleDeleteOperateWhenInput-->mLongPressDeleteFlag = " + mLongPressDeleteFlag
                    + "; mEditWord.getEditText() = " + mEditWord.getEditText());
            // A long-press delete repeats quickly, so the Qwerty and nine-key engines drop
            // characters without running a new query; the suggestions are updated afterwards.
            if (mLongPressDeleteFlag) {
                if (mKeyboardSwitcher.isQwertyKeyboard()) {
                    QwertyRecognitionWrapper.getInstance().deleteWithoutQuery();
                } else if (mKeyboardSwitcher.isNineKeyKeyboard()) {
                    NineKeyRecognitionWrapper.getInstance().deleteWithoutQuery();
                    submitComposingText(mEditWord.getEditText(), true);
                } else if(mKeyboardSwitcher.isEnglishKeyboard()){
                    // When shouldEditComposing is set, English composing is ended and a real
                    // delete key event is sent instead of trimming the composing text, and the
                    // shared tail of this method is skipped.
                    if(shouldEditComposing){
                        exitEngComposing();
                        sendDelteEvent();
                        return;
                    }
                    EnglishRecognitionWrapper.getInstance().deleteChar();
                    String composingText = EnglishRecognitionWrapper.getInstance().getComposingText();
                    // The composing text is set again from the engine after each delete so the
                    // editor shows exactly what the English engine holds; the cursor goes to the
                    // end (newCursorPosition 1).
                    getCurrentInputConnection().setComposingText(composingText,1);
                }else {
                    submitComposingText(mEditWord.getEditText(), true);
                }
            } else {
                // A single delete lets the engine's own delete call drive the suggestion update,
                // so the flag is cleared to avoid a second update.
                mIsNeedUpdateSuggestionWordAfterDelete = false;
                if (mKeyboardSwitcher.isQwertyKeyboard()) {
                    QwertyRecognitionWrapper.getInstance().deleteLetter();
                } else if (mKeyboardSwitcher.isNineKeyKeyboard()) {
                    NineKeyRecognitionWrapper.getInstance().deleteDigit();
                } else if(mKeyboardSwitcher.isEnglishKeyboard()){
                    if(shouldEditComposing){
                        exitEngComposing();
                        sendDelteEvent();
                        return;
                    }
                    EnglishRecognitionWrapper.getInstance().deleteChar();
                    String composingText = EnglishRecognitionWrapper.getInstance().getComposingText();
                    getCurrentInputConnection().setComposingText(composingText,1);
                    int len = composingText.length();
                } else{
                    updateSuggestionsAndEditWord(true, false, true);
                }
            }
        }
    }

    /**
     * Deletes outside composing. Confirmed characters removed one by one are gathered in
     * mDelelteContentCache so a word just added to mTempUserDictCache can be taken back if it is
     * deleted whole.
     */
    private void handleDeleteOperateWhenNotInput() {
        if (!mEditWord.getEditText().isEmpty()) {
            Logger.debug("LatinIME", "reset Edit Word.");
            resetEditWord();
        }
        String lastWord = getConfirmedTextBeforeCursor(1);
        if (!TextUtils.isEmpty(mDelelteContentCache)) {
            // The character before the cursor is put in front of the cached text, because deleting
            // moves backwards and each removed character comes before the ones already cached.
            lastWord = lastWord + mDelelteContentCache.toString();
            Logger.debug("LatinIME", "delete content cache is " + lastWord);
            mDelelteContentCache.setLength(0);
            mDelelteContentCache.append(lastWord);
        }
        if (null != mDelelteContentCache && null != mTempUserDictCache && mTempUserDictCache.size() >= 1) {
            // The cache is compared with the last user-dictionary entry only when it holds one
            // regex match and no more than 8 chars. On a match that entry is removed and the cache
            // is emptied.
            if (RegexUtil.findAllMatches(mDelelteContentCache.toString()).size() == 1 && mDelelteContentCache.length() <= 8) {
                if (mDelelteContentCache.toString().equals(mTempUserDictCache.get(mTempUserDictCache.size() - 1))) {
                    mTempUserDictCache.remove(mTempUserDictCache.size() - 1);
                    mDelelteContentCache.setLength(0);
                }
            }
        }
        // mClearFlag is cleared before the delete key event is sent.
        mClearFlag = false;
        sendDelteEvent();
    }

    /**
     * Returns true only when a real delete key event was sent, which is in the non-input state.
     * While a long-delete stop is active, nothing is done and false is returned.
     */
    private boolean handleDeleteOperate() {
        if (mLongDeleteInputStateStop) {
            Logger.debug("LatinIME", "handleDeleteOperate return");
            return false;
        }
        boolean isSendDelteEvent = false;
        if (CandidateState.STATE_INPUT == mCandidateState) {
            handleDeleteOperateWhenInput();
        } else {
            // The key hit is recorded with a null key, so a delete counts as a hit without any
            // character.
            SmartCandidateCache.recordKeyHit(null, false);
            handleDeleteOperateWhenNotInput();
            isSendDelteEvent = true;
            if (ReportFirstChoiceRate.getInstance().getChoiceMade()) {
                ReportFirstChoiceRate.getInstance().setCandidatePending(false);
            }
        }
        // The cursor is flagged as at the start of a line when no confirmed text is left before
        // it, whichever branch ran.
        if (mCandidateViewContainer != null && (getConfirmedTextBeforeCursor() == null || getConfirmedTextBeforeCursor().isEmpty())) {
            mCandidateViewContainer.setCursorToBeginInLine(true);
        }
        if(TextUtils.isEmpty(mEditWord.getEditText())){
            dismissComposingView();
        }
        Logger.debug("LatinIME", "exit handleDeleteOperate");
        return isSendDelteEvent;
    }

    public void clearCurrentInputText(){
        InputConnection ic = getCurrentInputConnection();
        if(ic == null){
            return ;
        }
        // Character.MAX_VALUE (65535) is used on both sides to clear the whole field around the
        // cursor, for text up to that length on each side.
        ic.deleteSurroundingText(Character.MAX_VALUE,Character.MAX_VALUE);
    }

    /**
     * The stored result text is removed before the delete key event is sent.
     */
    public void sendDelteEvent() {
        deleteResultText();
        sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
    }

    private void handleDeleteAfterUpOfNotInputState() {
        mSmartCandidatesList.clear();
        // A sub-keyboard opened from the smart candidate state goes back to its master keyboard
        // before the candidates are built again.
        if (mKeyboardSwitcher.isSubKeyboard() && CandidateState.STATE_SMART == mCandidateState) {
            backMasterKeyboard();
            mCandidateViewContainer.updateCandidateState();
        }
        initCandidates(false, true, true, null);
    }

    private void handleZero() {
        // The pending first candidate is committed before the zero label, so the digit follows the
        // word instead of replacing it.
        commitFirstCandidate();
        submitResultText(getBaseContext().getResources().getString(R.string.label_zero_key));
        if (mKeyboardSwitcher.isChineseKeyboard() || mKeyboardSwitcher.isChineseSymbolKeyboard()) {
            initVerticalCandidate();
        }
    }

    private void handleLanguage() {
        // A return of -1 means no local keyboard can be used; all state is left as it was, so no
        // candidate is committed and no handwriting is exited.
        int ret = mKeyboardSwitcher.selectLanguageKeyboard(mEditorInfo);
        if (ret == -1) {
            Logger.error("LatinIME", "switch keyboard,No Local keyboard available!!!");
            return;
        }
        SmartCandidateCache.recordKeyHit(null, false);

        // Pending composing is committed and full-screen handwriting is closed before the language
        // changes, so text from the old language never passes into the new one.
        resetLastTextBeforeCursor();
        commitFirstCandidate();
        if (KeyboardStatePref.getInstance().isFullScreenHandwrite()) {
            exitFullScreenHandWrite(false);
        }
        commitBeforeDisCompoView();
        changeLanguage(ret);
    }

    private void handleSymbols() {
        if (mFullScreenHandWritePopup != null && mFullScreenHandWritePopup.isShowing()) {
            exitFullScreenHandWrite(false);
        }
        if (mEditWord.getEditText().isEmpty()) {
            handleSymbolsKeyboard();
        } else {
            handleSymbolKeyboardExt();
        }
    }

    private void handleSymbolsMore() {
        if (mEditWord.getEditText().isEmpty()) {
            handleMoreSymbolsKeyboard();
        } else {
            handleMoreSymbolsQwertyKeyboard();
        }
    }

    private void handleKeySymbolSet() {
        commitFirstCandidate();
        mKeyboardSwitcher.switchSymbolKeyboard(mEditorInfo);
        initCandidates(false, false, false, null);
    }

    /**
     * Separator key on the Chinese keyboards. While composing on the nine-key layout it adds a '1'
     * separator digit; otherwise it commits the top candidate and shows the default separator
     * candidates.
     */
    private void handleKeyChineseWordSep(final int[] keyCodes) {
        Logger.debug("LatinIME", "handleKeyChineseWordSep-->");
        if (!mKeyboardSwitcher.isChineseKeyboard() && !mKeyboardSwitcher.isChineseSymbolKeyboard()) {
            Logger.debug("LatinIME", "handleKeyChineseWordSep-->1");
            return;
        }
        if (mKeyboardSwitcher.isChineseKeyboard()) {
            Logger.debug("LatinIME", "handleKeyChineseWordSep-->2");
            // In landscape the separator always extends the input; in portrait it does so only in
            // the input state.
            if (SystemUtil.isLandscape() || (!SystemUtil.isLandscape() && CandidateState.STATE_INPUT == mCandidateState)) {
                Logger.debug("LatinIME", "handleKeyChineseWordSep-->2-1");
                if (mEditWord != null && !TextUtils.isEmpty(mEditWord.getEditText())) {
                    Logger.debug("LatinIME", "handleKeyChineseWordSep-->2-2");
                    // If the nine-key engine cannot take more input, the key is ignored, so the
                    // edit word and the engine keep the same length.
                    if (!(NineKeyRecognitionWrapper.getInstance().canExtendInput())) {
                        return;
                    }
                    if (mKeyboardSwitcher.isChineseKeyboard()) {
                        // The separator is added to both mEditWord and the nine-key engine so the
                        // two buffers stay matched.
                        mEditWord.appendChar('1', keyCodes, -1, -1);
                        NineKeyRecognitionWrapper.getInstance().inputDigit('1');
                    }
                    return;
                }
            }
        }
        Logger.debug("LatinIME", "handleKeyChineseWordSep--3");
        boolean isCommitDefStr = true;
        if (mEditWord != null && !TextUtils.isEmpty(mEditWord.getEditText())) {
            List<CandidateWord> list = mCandidateViewContainer.getSuggestions();
            if (EmptyUtil.isNotEmpty(list)) {
                CandidateWord cw = list.get(0);
                if (cw != null && cw.getText() != null) {
                    StringBuilder builder = new StringBuilder();
                    if (!TextUtils.isEmpty(mEditWord.getHanZiText())) {
                        builder.append(mEditWord.getHanZiText());
                    }
                    // The committed text is the Hanzi already chosen followed by the top
                    // candidate; for example, Hanzi "你" and candidate "好" commit "你好".
                    commitResultText(builder.append(cw.getText().toString()).toString());
                    initVerticalCandidate();
                    isCommitDefStr = false;
                }
            }
        }
        finishComposingText();
        cacheInputMessage(false, null, null);
        resetEditWord();
        updateParticipleKey();
        updateEnterKey(false);
        String defaultKey = "";
        if (mKeyboardSwitcher.isPureKeyboard()) {
            defaultKey = mResources.getString(R.string.word_segment_key_default_candidate_pure);
        } else {
            defaultKey = mResources.getString(R.string.word_segment_key_default_candidate);
        }
        // The default candidate string holds one candidate per line. When a candidate was just
        // committed, they are added hidden instead of shown.
        String[] defaultKeys = defaultKey.split("\n");
        List<CandidateWord> defaultCands = new ArrayList<CandidateWord>();
        for (String defKey : defaultKeys) {
            CandidateWord cand = new CandidateWord(defKey, 0);
            cand.setVisible(isCommitDefStr);
            defaultCands.add(cand);
        }
        setSuggestions(defaultCands, false, false, false);
        setCandidateState(CandidateState.STATE_IDLE);
    }

    private void handleKeySymbolExpression() {
        commitEditWordText();
        if (!mKeyboardSwitcher.isSymbolExpressionShown()) {
            toggleEmoji(4194304);
        } else {
            handleSymbolsKeyboard();
        }
        updateEnterKey(false);
    }

    /**
     * Commits the Hanzi text plus the top candidate if one exists, then always ends composing and
     * resets the edit word, so the next keyboard starts empty.
     */
    private void commitEditWordText() {
        if (!mEditWord.getEditText().isEmpty()) {
            List<CandidateWord> list = mCandidateViewContainer.getSuggestions();
            if (EmptyUtil.isNotEmpty(list)) {
                CandidateWord cw = list.get(0);
                if (cw != null && cw.getText() != null) {
                    StringBuilder builder = new StringBuilder();
                    if (!TextUtils.isEmpty(mEditWord.getHanZiText())) {
                        builder.append(mEditWord.getHanZiText());
                    }
                    commitResultText(builder.append(cw.getText().toString()).toString());
                } else {
                    finishComposingText();
                }
            }
        }
        finishComposingText();
        resetEditWord();
    }

    private void handleKeyPatternExpression() {
        commitEditWordText();
        if (!mKeyboardSwitcher.isPatternExpressionShown()) {
            toggleEmoji(5242880);
        } else {
            handleSymbolsKeyboard();
        }
        updateEnterKey(false);
    }

    private void handleShift() {
        if (GuideController.getInstance().showShiftKeyGuide(mKeyboardSwitcher.getCurrentKeyCode())) {
            return;
        }

        if (mKeyboardSwitcher.isShiftEnabled()) {
            // Two shift presses within 500 ms toggle shift; if 500 ms or more have passed since
            // the last press, shift is locked instead. The timestamp is updated on every press.
            if ((System.currentTimeMillis() - mStartTime) >= 500) {
                mInputView.lockShift();
            } else {
                mInputView.toggleShift();
            }
            mStartTime = System.currentTimeMillis();
        }

        if (mKeyboardSwitcher.isShiftKeyboard()) {
            mCandidateWordPresenter.requestCandidateWords(553718016, new ImeInfo(0, false, mInputView.getCapsType(), getConfirmedTextBeforeCursor(), null, null, mEditorInfo), null);
        }
    }

    private void handleAlt() {
        if (mKeyboardSwitcher.isAltKeyboard()) {
            mInputView.toggleAlt();
        }
    }

    public boolean isCurrentChineseSimplified() {
        return LanguageProperties.toKmxLanguage(mLanguageSwitcher.getCurrentLocale()) == KmxLanguage.CS_LANG_CHS;
    }

    public boolean isCurrentChineseTraditional() {
        return LanguageProperties.toKmxLanguage(mLanguageSwitcher.getCurrentLocale()) == KmxLanguage.CS_LANG_CHT;
    }

    public boolean isCurrentChineseLanguage() {
        return isCurrentChineseSimplified() || isCurrentChineseTraditional();
    }

    private void enableWindowTouchable() {
        Logger.debug("LatinIME", "enter enableWindowTouchable()");
        if (mWindow != null) {
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        Logger.debug("LatinIME", "exit enableWindowTouchable()");
    }

    private void disableWindowTouchable() {
        Logger.debug("LatinIME", "enter disableWindowTouchable()");
        if (mWindow != null) {
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        Logger.debug("LatinIME", "exit disableWindowTouchable()");
    }


    /**
     * Symbol and Qwerty keyboards cannot load more candidates into the matrix view.
     */
    private boolean isCurrentModeSupportGetMoreCandidate() {
        return !(mKeyboardSwitcher.isSymbolKeyboard() || mKeyboardSwitcher.isQwertyKeyboard());
    }

    public void changeCandidatesModeToggleBtnShowState(boolean isShow) {
        final ImageView toggleBtn = (ImageView) mInputViewContainer.findViewById(R.id.toggle_btn);
        // Returns early when the button is already shown as requested; isShown also depends on the
        // parent views being visible.
        if (isShow == toggleBtn.isShown()) {
            return;
        }
        if (isShow) {
            toggleBtn.setVisibility(View.VISIBLE);
        } else {
            toggleBtn.setVisibility(View.GONE);
        }
    }

    /**
     * expand the candidates.
     */
    public void expandCandidates() {
        Logger.debug("LatinIME", "enter expandCandidates");
        boolean changeToggleBtnImage = false;
        final ImageView toggleBtn = (ImageView) mInputViewContainer.findViewById(R.id.toggle_btn);
        // In the smart state the matrix shows the cached smart list; in the input state it shows
        // the current suggestions with leading special words removed. Both need at least one
        // suggestion.
        if (CandidateState.STATE_SMART == mCandidateState && mCandidateViewContainer.getSuggestions().size() > 0) {
            mKeyboardSwitcher.setKeyboardMode(6291456);
            toggleBtn.setVisibility(View.GONE);
            if (mSmartCandidatesList != null && !mSmartCandidatesList.isEmpty()) {
                mCandidateViewMatrix.setCandidatesFull(mSmartCandidatesList, false, isCurrentModeSupportGetMoreCandidate(), false, false);
            } else {
                Logger.error("LatinIME", "expandCandidates(), mSmartCandidatesList is empty");
            }
            setSuggestions(null, 2);
        } else if (CandidateState.STATE_INPUT == mCandidateState && mCandidateViewContainer.getSuggestions().size() > 0) {
            final CandidateKeyboardTheme candidateKeyboardTheme = ChocolateApp.getInstance().getThemeManager().getCandidateKeyboardTheme();
            toggleBtn.setImageResource(candidateKeyboardTheme.getTotalCandidatesIcon());
            if (mKeyboardSwitcher.getCurrentLanguage() == KmxLanguage.CS_LANG_CHS && !mKeyboardSwitcher.isSymbolKeyboard()) {
                toggleBtn.setVisibility(View.VISIBLE);
                changeToggleBtnImage = true;
            } else if (mKeyboardSwitcher.isQwertyKeyboard()) {
                toggleBtn.setVisibility(View.VISIBLE);
                changeToggleBtnImage = true;
            } else if(mKeyboardSwitcher.isChineseKeyboard()){
                toggleBtn.setVisibility(View.VISIBLE);
                changeToggleBtnImage = true;
            }
            else {
                toggleBtn.setVisibility(View.GONE);
            }
            mKeyboardSwitcher.setKeyboardMode(6291456);
            List<CandidateWord> candt = CandidateWordUtil.removeLeadingSpecialWord(mCandidateViewContainer.getSuggestions());
            mCandidateViewMatrix.setCandidatesFull(candt, false, isCurrentModeSupportGetMoreCandidate(), changeToggleBtnImage, false);
            int keyboardMode = mKeyboardSwitcher.getKeyboardMode();
            int type = mCandidateViewVert.getCandidateType();
            // The vertical candidate list is kept in the bar only for these two keyboard modes and
            // candidate type 1; otherwise the bar is cleared while the matrix is open.
            if ((keyboardMode == 301993984
                    || keyboardMode == 838864896) && type == 1) {
                setSuggestions(mCandidateViewVert.getSuggestions(), false, false, false);
            } else {
                setSuggestions(null, false, false, false);
            }
        }
        // The keyboard parent is made visible before it is animated, so the translate animation
        // has a visible view to move.
        mKeyboardViewParent.setVisibility(View.VISIBLE);
        AnimationHelper.startTranslateAnimation(mKeyboardViewParent, 0f, 0f, 0f, 1f, new AnimationEndListener());
        updateCloudCandidate();
        Logger.debug("LatinIME", "exit expandCandidates");
    }

    /**
     * pack up the candidates.
     */
    public void packUpCandidates() {
        if (mKeyboardSwitcher.getCurrentLanguage() == KmxLanguage.CS_LANG_CHS) {
            // For Simplified Chinese, the toggle is reset when the suggester reports garbage
            // collection, and its icon is set back to the full-candidates icon.
            if (mSuggest.isCollectGarbage()) {
                resetToggleBtn();
            }
            final CandidateKeyboardTheme candidateKeyboardTheme = ChocolateApp.getInstance().getThemeManager().getCandidateKeyboardTheme();
            final ImageView toggleBtn = (ImageView) mInputViewContainer
                    .findViewById(R.id.toggle_btn);
            toggleBtn.setImageResource(candidateKeyboardTheme.getTotalCandidatesIcon());
        }
        if (mKeyboardSwitcher.isQwertyKeyboard()) {
            resetToggleBtn();
            // Single-character mode is turned off so the engines return to normal phrase
            // candidates once the matrix closes.
            QwertyRecognitionWrapper.getInstance().setSingleCharMode(false);
        } else if (mKeyboardSwitcher.isNineKeyKeyboard()) {
            resetToggleBtn();
            NineKeyRecognitionWrapper.getInstance().setSingleCharMode(false);
        }
        int curKeyboardMode = mKeyboardSwitcher.getKeyboardMode();
        switch (curKeyboardMode) {
            // These two modes return with non-empty input kept; all other modes return as if the
            // edit word were empty.
            case 276828160:
            case 277876736:
                handleGoBackNoEmpty();
                break;
            default:
                handleGoBackEmpty();
                break;
        }
        // The enter key is updated for the input state only after the go-back handling has set the
        // candidate state again.
        updateEnterKey(getCandidateState() == CandidateState.STATE_INPUT ? true : false);
    }

    private void backMasterKeyboard() {
        resetToggleBtn();
        // The keyboard mode is taken from the switcher's saved previous state, so that state must
        // be saved before a sub-keyboard is entered.
        mKeyboardSwitcher.setKeyboardMode(mKeyboardSwitcher.getPreviousState().keyboardMode);
    }

    public void onBackFromEmotionKeyboard() {
        hideEmotionView();
        if (mKeyboardSwitcher != null) {
            if (mKeyboardSwitcher.canGoBack()) {
                handleGoBack();
            }
        }
    }

    public void onBackFromFunnyChatView() {
        hideFunnyChatView();
        if (mKeyboardSwitcher != null) {
            if (mKeyboardSwitcher.canGoBack()) {
                handleGoBack();
            }
        }
    }

    public void onBackFromSearchResultView() {
        hideSearchResultView();
        if (mKeyboardSwitcher != null) {
            if (mKeyboardSwitcher.canGoBack()) {
                handleGoBack();
            }
        }
    }

    /**
     * The branch depends on the edit word, not on the keyboard mode as in packUpCandidates.
     */
    public void handleGoBack() {
        if (mEditWord.getEditText().isEmpty()) {
            handleGoBackEmpty();
        } else {
            handleGoBackNoEmpty();
        }
    }
}
