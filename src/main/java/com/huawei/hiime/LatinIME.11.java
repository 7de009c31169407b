package com.huawei.hiime;

import android.content.Intent;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.huawei.hiime.cloud.CloudCandidatesController;
import com.huawei.hiime.core.EnglishRecognitionWrapper;
import com.huawei.hiime.core.NineKeyRecognitionWrapper;
import com.huawei.hiime.core.QwertyRecognitionWrapper;
import com.huawei.hiime.core.cloud.NetworkManager;
import com.huawei.hiime.ime.EditWord;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.candidate.Suggest;
import com.huawei.hiime.model.handwrite.HandWriteView;
import com.huawei.hiime.model.handwrite.StrokeMgr;
import com.huawei.hiime.model.out.contentsensor.DialogText;
import com.huawei.hiime.model.storage.prefs.KeyboardStatePref;
import com.huawei.hiime.presenter.CandidateWordContract;
import com.huawei.hiime.presenter.CandidateWordPresenter;
import com.huawei.hiime.report.HWReportManager;
import com.huawei.hiime.ui.emotion.EmotionMainController;
import com.huawei.hiime.ui.funnyChat.FunnyChatViewController;
import com.huawei.hiime.ui.search.SearchResultViewController;
import com.huawei.hiime.ui.theme.ThemeManager;
import com.huawei.hiime.ui.view.BubbleHint;
import com.huawei.hiime.ui.view.CandidateViewContainer;
import com.huawei.hiime.ui.view.HorizontalCandidateView;
import com.huawei.hiime.ui.view.KeyboardView;
import com.huawei.hiime.ui.view.LatinKeyboardView;
import com.huawei.hiime.ui.view.MatrixCandidateView;
import com.huawei.hiime.ui.view.NineKeysPopupWindow;
import com.huawei.hiime.ui.view.SkbSwitchBubbleHint;
import com.huawei.hiime.ui.view.VoiceInputPopup;
import com.huawei.hiime.ui.view.guide.GuideController;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.RegexUtil;
import com.huawei.hiime.util.SmartUtils;
import com.huawei.hiime.util.SystemUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LatinIME extends InputMethodService implements BubbleHint.OnCommitBalloonHintListener,
        KeyboardView.OnKeyboardActionListener, NineKeysPopupWindow.PopupWinTextCommitListener,
        SkbSwitchBubbleHint.OnCommitVerticalBalloonHintListener,
        CandidateWordContract.ICandidateWordView, VoiceInputPopup.VoiceInputCallback {
    private static LatinIME mLatinIME;

    private CandidateViewContainer mCandidateViewContainer;

    private MatrixCandidateView mCandidateViewMatrix;

    private CandidateWordPresenter mCandidateWordPresenter;

    private CloudCandidatesController mCloudCandidatesController;

    private int mDeleteCount;

    public EmotionMainController mEmotionMainController;

    public FunnyChatViewController mFunnyChatViewController;

    private HandWriteView mHandWriteView;

    private long mHandwriteRegStart;

    private LatinKeyboardView mInputView;

    private RelativeLayout mInputViewContainer;

    private int mOrientation;

    public SearchResultViewController mSearchResultViewController;

    private Suggest mSuggest;

    private ThemeManager mThemeManager;

    private ImageView mWriteDelete;

    private ImageView mWriteZoom;

    public KeyboardSwitcher mKeyboardSwitcher;

    private EditWord mEditWord = new EditWord();

    private CandidateWordPresenter.CandidateState mCandidateState = CandidateWordPresenter.CandidateState.STATE_IDLE;

    private EditorInfo mEditorInfo = null;

    private Handler mHandler = new ActionHandler(this);

    private boolean mLongPressDeleteFlag = false;

    private List<CandidateWord> mCandidateWords = new ArrayList<CandidateWord>();

    private boolean mIsNeedProcess = true;

    private boolean mIsNeedUpdateSuggestionWordAfterDelete = true;

    private boolean mIsSwipeMode = false;

    private String mLastTextBeforeCursor = null;

    private boolean shouldHideCloudCandidate = false;

    /**
     * Landscape uses the same padding on both axes. In portrait, the vertical padding depends on
     * full-screen handwriting. The zoom button gets half of each value as both padding and
     * top-left margin.
     */
    private void updateWriteDeleteAndZoomLayoutParams() {
        int paddingHorizontal;
        int paddingVertical;
        Resources resources = getResources();
        boolean isFullScreen = KeyboardStatePref.getInstance().isFullScreenHandwrite();
        if (SystemUtil.isLandscape()) {
            float margin = resources.getFraction(R.fraction.hand_write_inner_button_padding_horizontal_landscape, 1, 1);
            paddingHorizontal = SystemUtil.scaleForLandscape(margin);
            paddingVertical = paddingHorizontal;
        } else {
            if (isFullScreen) {
                float margin2 = resources.getFraction(R.fraction.hand_write_inner_button_padding_vertical_full, 1, 1);
                paddingVertical = SystemUtil.scaleForPortrait(margin2);
            } else {
                float margin3 = resources.getFraction(R.fraction.hand_write_inner_button_padding_vertical, 1, 1);
                paddingVertical = SystemUtil.scaleForPortrait(margin3);
            }
            float margin4 = resources.getFraction(R.fraction.hand_write_inner_button_padding_horizontal, 1, 1);
            paddingHorizontal = SystemUtil.scaleForLandscape(margin4);
        }
        if (this.mWriteDelete != null) {
            this.mWriteDelete.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        }
        if (this.mWriteZoom != null) {
            int marginHor = paddingHorizontal / 2;
            int marginVer = paddingVertical / 2;
            this.mWriteZoom.setPadding(marginHor, marginVer, marginHor, marginVer);
            RelativeLayout.LayoutParams paramZoom = (RelativeLayout.LayoutParams) this.mWriteZoom.getLayoutParams();
            // Rule 0 is RelativeLayout.LEFT_OF, cleared so that the margins position the zoom
            // button.
            paramZoom.removeRule(0);
            paramZoom.setMargins(marginHor, marginVer, 0, 0);
            this.mWriteZoom.setLayoutParams(paramZoom);
        }
    }

    public boolean isHandViewShown() {
        if (this.mHandWriteView != null) {
            return this.mHandWriteView.isShown();
        }
        return false;
    }

    /**
     * Copies pointCount x/y pairs, so getData must hold at least 2 * pointCount values. Every
     * point is also formatted into a debug string.
     */
    public void startRecog() {
        this.mHandwriteRegStart = System.currentTimeMillis();
        Logger.error("LatinIME", "HandWrite startRecog");
        short[] strokeData = StrokeMgr.getInstance().getData();
        int pointCount = StrokeMgr.getInstance().getPointCount();
        StringBuffer strBuffer = new StringBuffer();
        // Holds interleaved x,y values. For example, 3 points take 6 shorts.
        short[] strokeData2 = new short[pointCount * 2];
        strBuffer.append("(");
        for (int i = 0; i < pointCount * 2; i++) {
            strokeData2[i] = strokeData[i];
            if (i % 2 == 0) {
                strBuffer.append(((int) strokeData[i]) + ",");
            } else {
                strBuffer.append(((int) strokeData[i]) + "),(");
            }
        }
        Logger.debug("LatinIME", "HandWrite" + ("识别点阵" + strBuffer.toString()));
    }

    private void setCandidateListState(List<CandidateWord> candidates) {
        if (EmptyUtil.isEmpty(candidates)) {
            return;
        }
        int len = candidates.size();
        for (int i = 0; i < len; i++) {
            candidates.get(i).setSelected(true);
        }
    }

    /**
     * Candidates whose text matches the full pattern are dropped. The first remaining result
     * becomes the composing text.
     */
    private void handleWriteResult(String[] results) {
        String firstResult = null;
        Logger.debug("LatinIME", "handWriteResult duration: " + (System.currentTimeMillis() - this.mHandwriteRegStart));
        if (results == null) {
            return;
        }
        if (results.length == 0) {
            return;
        }
        for (String word : results) {
            // The fullwidth yen sign is mapped to the regular yen sign before filtering and
            // display.
            if (TextUtils.equals("￥", word)) {
                word = "¥";
            }
            if (!RegexUtil.matchesFullPatternV(word)) {
                if (firstResult == null) {
                    firstResult = word;
                }
                CandidateWord candidateWord = new CandidateWord();
                candidateWord.setText((CharSequence) word);
                this.mCandidateWords.add(candidateWord);
            }
        }
        if (firstResult != null) {
            getCurrentInputConnection().setComposingText(firstResult, 1);
        }
        setSuggestions(this.mCandidateWords, false, false, false);
        // mCandidateWords is a shared scratch list, so it is cleared after handing it to
        // setSuggestions. This stops results from piling up across recognitions. setSuggestions
        // must not keep the reference.
        this.mCandidateWords.clear();
        setCandidateState(CandidateWordPresenter.CandidateState.STATE_INPUT);
        updateEnterKey(true);
    }

    @Override
    public void onTrimMemory(int level) {
        Logger.warn("LatinIME", "System app onTrimMemory: level = " + level);
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        Logger.warn("LatinIME", "System app onLowMemory,this process may be killed.");
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("LatinIME", "LatinIME onStartCommand");
        // 1 is START_STICKY, so the system restarts the service after it is killed.
        return 1;
    }

    public boolean isNeedProcess() {
        return this.mIsNeedProcess;
    }

    public void setNeedProcess(boolean needProcess) {
        this.mIsNeedProcess = needProcess;
    }

    public Handler getHandler() {
        return this.mHandler;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public EditWord getEditWord() {
        return this.mEditWord;
    }

    private void setViewVisibilityInputMethod() {
        if (isPreferencesGuideViewShown()) {
            Logger.debug("LatinIME", "guide view is shown hide input view");
            return;
        }
        // The candidate container is sized to the theme keyboard height scaled for portrait. This
        // is skipped entirely while the preferences guide is shown.
        setCandidatesViewVisibility(0);
        this.mInputViewContainer.setVisibility(0);
        int candidateViewHeight = SystemUtil.scaleForPortrait(this.mThemeManager.getKeyboardDimenInfo().getKeyboardHeight());
        ViewGroup.LayoutParams candidateViewParam = this.mCandidateViewContainer.getLayoutParams();
        candidateViewParam.height = candidateViewHeight;
        this.mCandidateViewContainer.setLayoutParams(candidateViewParam);
    }

    public EditorInfo getEditorInfo() {
        return this.mEditorInfo;
    }

    /**
     * Swipe mode is not entered while composing, and swipeFinish ignores it in that state too.
     */
    public void swipeStart() {
        if (this.mCandidateState == CandidateWordPresenter.CandidateState.STATE_INPUT) {
            return;
        }
        this.mIsSwipeMode = true;
    }

    public void swipeFinish() {
        if (this.mCandidateState == CandidateWordPresenter.CandidateState.STATE_INPUT) {
            return;
        }
        // Candidates are fetched and the swipe event reported only once per swipe that started
        // outside input state.
        if (this.mIsSwipeMode) {
            getCandidate();
            this.mIsSwipeMode = false;
            HWReportManager.getInstance().reportEvent(311, 1);
        }
    }

    public void resetToggleBtn() {
        if (this.mKeyboardSwitcher.isQwertyKeyboard()) {
            QwertyRecognitionWrapper.getInstance().setSingleCharMode(false);
        }
        this.mSuggest.setCollectGarbage(false);
    }

    private void handleUpdateArrow() {
        if (this.mCandidateViewContainer != null) {
            this.mCandidateViewContainer.updateCandidateState();
        }
    }

    /**
     * While composing, the engine of the current keyboard re-queries after delete is released.
     * This happens only if the flag allows it.
     */
    private void handleUpDelete() {
        if (CandidateWordPresenter.CandidateState.STATE_INPUT == this.mCandidateState) {
            if (this.mIsNeedUpdateSuggestionWordAfterDelete) {
                if (this.mKeyboardSwitcher.isQwertyKeyboard()) {
                    QwertyRecognitionWrapper.getInstance().queryCandidates();
                } else if (this.mKeyboardSwitcher.is9KeyKeyboard()) {
                    NineKeyRecognitionWrapper.getInstance().requestCandidates();
                } else if (this.mKeyboardSwitcher.isEnglishKeyboard()) {
                    EnglishRecognitionWrapper.getInstance().refresh();
                } else {
                    updateSuggestionsAndEditWord(true, false, true);
                }
            }
            return;
        }
        handleDeleteAfterUpOfNotInputState();
    }

    private void handleUpdateCouldCandidate() {
        boolean is9Key = this.mKeyboardSwitcher.is9KeyKeyboard();
        boolean isQwerty = this.mKeyboardSwitcher.isQwertyKeyboard();
        if (!this.mCloudCandidatesController.isCloudEnabled()) {
            return;
        }
        // A 9-key pinyin limit other than 65535 means a limit is set. In that case the query is
        // sent with a null pinyin and the length checks are skipped.
        if (is9Key && this.mEditWord != null && this.mEditWord.getPinyinLimit() != 65535) {
            this.mCloudCandidatesController.queryCandidates(2, null);
            return;
        }
        if (!checkNeedCloudQuery(is9Key, isQwerty)) {
            dismissCloudCandidateView();
            return;
        }
        String pinyinStr = getCurrentPinyin();
        if (TextUtils.isEmpty(pinyinStr)) {
            return;
        }
        // Mode 0 covers the non-9-key, non-QWERTY keyboards. Those never reach queryCandidates.
        int inputMode = 0;
        if (!is9Key) {
            inputMode = isQwerty ? 1 : 0;
        } else {
            inputMode = 2;
        }
        Logger.debug("LatinIME", "cloud candidate:" + inputMode + ",is9Key:" + is9Key + ",isQwertyCn:" + isQwerty);
        if (inputMode != 0) {
            this.mCloudCandidatesController.queryCandidates(inputMode, pinyinStr);
        }
    }

    /**
     * Returns null unless the edit word has exactly one original segment. Multi-segment input
     * therefore does not get a cloud query.
     */
    private String getCurrentPinyin() {
        String pinyinStr = null;
        List<String> pinyinList = this.mEditWord != null ? this.mEditWord.getOriginalSegments() : null;
        if (pinyinList != null && pinyinList.size() == 1) {
            pinyinStr = pinyinList.get(0);
        }
        return pinyinStr;
    }

    /**
     * Callers pass the keyboard flags. For QWERTY, currentPinyin must not be null here, or
     * length() throws. For other keyboards spl stays -1, so the check always fails.
     */
    private boolean checkNeedCloudQuery(boolean is9Key, boolean isQwerty) {
        int spl = -1;
        String currentPinyin = getCurrentPinyin();
        if (is9Key) {
            spl = this.mEditWord.getEditText().length();
        } else if (isQwerty) {
            spl = currentPinyin.length();
        }
        // Minimum input length before querying. For example, "ab" is rejected with the default
        // threshold of 3 but accepted in single-char mode, where the threshold is 2.
        int threshold = 3;
        if (this.mKeyboardSwitcher.isSingleCharInput()) {
            threshold = 2;
        }
        if (spl < threshold) {
            Logger.debug("LatinIME", "checkNeedCloudQuery: spl = " + spl + "; threshold = " + threshold + "; not conform no need to do cloud query");
            return false;
        }
        return true;
    }

    private void handleShowCloudCandidate(Message msg) {
        if (!isInputViewShown()) {
            return;
        }
        int pos = -1;
        String word = "";
        String pinyin = "";
        Map<String, String> cloudData = (HashMap<String, String>) msg.obj;
        if (cloudData != null) {
            word = cloudData.get("word");
            pinyin = cloudData.get("pinyin");
        }
        Logger.debug("LatinIME", "handleShowCloudCandidatee:  msg.what = " + msg.what + "; msg.arg1 = " + msg.arg1 + "; msg.arg2 = " + msg.arg2);
        if (TextUtils.isEmpty(word) || this.mEditWord.getEditText().isEmpty()) {
            dismissCloudCandidateView();
            return;
        }
        boolean isMatrixCandidateView = this.mKeyboardSwitcher.isSingleCharInput();
        List<CandidateWord> candidateList = isMatrixCandidateView ? this.mCandidateViewMatrix.getSuggestions() : this.mCandidateViewContainer.getSuggestions();
        boolean isEquals = false;
        boolean isExists;
        // arg1 chooses between the cloud view (1) and an insert position in the list (2, 3)
        switch (msg.arg1) {
            case 1:
                isExists = false;
                break;
            case 2:
                pos = 0;
                isExists = true;
                break;
            case 3:
                pos = 1;
                isExists = true;
                break;
            default:
                isExists = true;
                break;
        }
        int totalCandidateSize = candidateList.size();
        int i = 0;
        // Scans for a candidate with the same display text as the cloud word. Reaching the end
        // without a match sets isEquals, so the cloud word gets inserted at pos.
        while (true) {
            if (i >= totalCandidateSize) {
                isEquals = true;
                break;
            }
            CandidateWord temp = candidateList.get(i);
            if (temp == null || !TextUtils.equals(temp.getDisplayText(), word)) {
                i++;
                continue;
            }
            // A duplicate that sits after the insert position is removed, so that the cloud copy
            // placed at pos is the only one. A duplicate at or before pos is left in place, and
            // nothing is inserted.
            if (i > pos) {
                isEquals = true;
            }
            if (isEquals) {
                candidateList.remove(i);
                Logger.debug("LatinIME", "current same candidate is behind cloud candidate remove it.");
            }
            Logger.debug("LatinIME", "Already exists same candidate word");
            isExists = true;
            break;
        }
        if (!isExists) {
            showCloudCandidateView(word, pinyin);
        } else {
            dismissCloudCandidateView();
        }
        // pos stays -1 for arg1 values 1 and default. For those, insertCloudCandidate adds
        // nothing, because it accepts only positions 0, 1 and 2.
        if (isEquals) {
            int tempPos = pos;
            if (tempPos >= 0 && candidateList.size() > tempPos) {
                CandidateWord currentPosCandidate = candidateList.get(tempPos);
                // Candidates of type 39 keep their slot, and the cloud word moves one position
                // later. For example, pos 0 becomes 1 when the first candidate is of that type.
                if (currentPosCandidate != null && currentPosCandidate.getType() == 39) {
                    Logger.debug("LatinIME", "add cloud candidate,meet Emoji,add to next position");
                    pos++;
                }
            }
            insertCloudCandidate(candidateList, pos, pinyin, word, isMatrixCandidateView);
        }
    }

    private void handleCloudCandidateResult(String pinyin, List<String> cloudCandidate) {
        String forCloudCandidate = "";
        if (this.shouldHideCloudCandidate) {
            dismissCloudCandidateView();
            return;
        }
        List<CandidateWord> candidatesList = this.mKeyboardSwitcher.isSingleCharInput() ? this.mCandidateViewMatrix.getSuggestions() : this.mCandidateViewContainer.getSuggestions();
        boolean isExistsTheSame2 = false;
        if (cloudCandidate != null) {
            // Only the first three cloud results are checked. The loop stops at the first one that
            // has no duplicate among the visible candidates, and that result is the one shown.
            for (int i = 0; i < cloudCandidate.size() && i < 3; i++) {
                forCloudCandidate = cloudCandidate.get(i);
                int totalCandidateSize = candidatesList.size();
                HorizontalCandidateView mHorizontalCandidateView = this.mCandidateViewContainer.getCurrentShowCandidateView();
                int z = 0;
                while (true) {
                    // Comparison covers at most the first 10 local candidates. It also stops at
                    // the first candidate whose measured width exceeds the horizontal view, since
                    // later entries are treated as off-screen.
                    if (z >= totalCandidateSize || z >= 10) {
                        break;
                    }
                    CandidateWord temp = candidatesList.get(z);
                    if (temp.getParam() == null || temp.getParam().getWidth() <= mHorizontalCandidateView.getWidth()) {
                        if (temp != null) {
                            Logger.debug("LatinIME", "handleCloudCandidateResult-->textCloud = " + forCloudCandidate + "; " + temp.getDisplayText());
                        }
                        // isExistsTheSame2 ends true only when the scan advanced past at least one
                        // candidate without finding a match. With an empty candidate list it stays
                        // false, and the cloud view is dismissed.
                        if (temp == null || !TextUtils.equals(temp.getDisplayText(), forCloudCandidate)) {
                            z++;
                            isExistsTheSame2 = true;
                        } else {
                            Logger.debug("LatinIME", "Already exists same candidate word");
                            isExistsTheSame2 = false;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (isExistsTheSame2) {
                    break;
                }
            }
        }
        boolean isExistsTheSame3 = isExistsTheSame2;
        if (isExistsTheSame3 && NetworkManager.isCloudResultValid()) {
            // On the 9-key keyboard the cloud view appears only for a new composition; otherwise
            // it is dismissed.
            if (!this.mKeyboardSwitcher.is9KeyKeyboard() || NineKeyRecognitionWrapper.getInstance().isNewComposition()) {
                // The shown text is the pinyin argument with the cloud word appended, while the
                // label passed along is the current single-segment pinyin.
                String candidate = pinyin + forCloudCandidate;
                showCloudCandidateView(candidate, getCurrentPinyin());
            } else {
                dismissCloudCandidateView();
            }
        } else {
            dismissCloudCandidateView();
        }
    }

    private void insertCloudCandidate(List<CandidateWord> candidatesList, int cloudPosition, String forCloudQuery, String forCloudCandidate, boolean isMatrixCandidateView) {
        // Only the first three slots are accepted. Any other position, including -1, leaves the
        // list and the views untouched.
        if (cloudPosition == 0 || cloudPosition == 1 || cloudPosition == 2) {
            Logger.debug("LatinIME", "Add cached cloud IME directly into suggestions. position = " + cloudPosition);
            CandidateWord cloudCandidate = new CandidateWord(forCloudCandidate, 42);
            cloudCandidate.setSelected(true);
            cloudCandidate.setLabel((CharSequence) forCloudQuery);
            // If the list is shorter than the target position, List.add would throw, so the word
            // falls back to the front. For example, with an empty list, position 1 becomes 0.
            if (candidatesList.size() < cloudPosition) {
                Logger.debug("LatinIME", "candidatesList.size < cloudPosition, insert cloudCandidate to position 0.");
                cloudPosition = 0;
            }
            candidatesList.add(cloudPosition, cloudCandidate);
            if (isMatrixCandidateView) {
                this.mCandidateViewMatrix.setCandidates(candidatesList);
            } else {
                setSuggestions(candidatesList, false, false, false);
            }
        }
    }

    private void insertCloudCandidate(String cloudCandidate) {
        if (this.mKeyboardSwitcher.isSingleCharInput()) {
            return;
        }
        boolean isExistsTheSame = false;
        List<CandidateWord> candidatesList = this.mCandidateViewContainer.getSuggestions();
        int totalCandidateSize = candidatesList.size();
        HorizontalCandidateView mHorizontalCandidateView = this.mCandidateViewContainer.getCurrentShowCandidateView();
        int z = 0;
        // Same visible-window scan as in handleCloudCandidateResult. A match means the word is
        // already on screen, so nothing is inserted. An empty list also inserts nothing.
        while (true) {
            if (z >= totalCandidateSize || z >= 10) {
                break;
            }
            CandidateWord temp = candidatesList.get(z);
            if (temp.getParam() == null || temp.getParam().getWidth() <= mHorizontalCandidateView.getWidth()) {
                if (temp != null) {
                    Logger.debug("LatinIME", "handleCloudCandidateResult-->textCloud = " + cloudCandidate + "; " + temp.getDisplayText());
                }
                if (temp != null && TextUtils.equals(temp.getDisplayText(), cloudCandidate)) {
                    isExistsTheSame = false;
                    Logger.debug("LatinIME", "Already exists same candidate word");
                    break;
                }
                z++;
                isExistsTheSame = true;
            } else {
                break;
            }
        }
        if (!isExistsTheSame) {
            return;
        }
        CandidateWord candidate = new CandidateWord(cloudCandidate, 42);
        candidate.setSelected(true);
        // The cloud word always goes to the front here, unlike the positional insert used for
        // cached results.
        candidatesList.add(0, candidate);
        setSuggestions(candidatesList, false, false, false);
        dismissCloudCandidateView();
    }

    private boolean isEmotionKeyBoard() {
        return this.mEmotionMainController != null && this.mEmotionMainController.isShowing();
    }

    private boolean isFunnyChatShowing() {
        return this.mFunnyChatViewController != null && this.mFunnyChatViewController.isShowing();
    }

    private boolean isSearchResultShowing() {
        return this.mSearchResultViewController != null && this.mSearchResultViewController.isShowing();
    }

    private void handleLongPressDelete() {
        // When the slide-delete guide is shown, no delete happens and no repeat is scheduled.
        if (GuideController.getInstance().showSlideDeleteGuide(this.mCandidateState, this.mKeyboardSwitcher.getKeyboardType())) {
            return;
        }
        // Repeat interval in milliseconds while delete is held. After more than 10 successful
        // deletes it shortens from 70 to 50 to speed up.
        int longDeleteSpeed = 70;
        Logger.debug("longdelete", "handleLongPressDelete-->mDeleteCount = " + this.mDeleteCount);
        this.mLongPressDeleteFlag = true;
        if (handleDeleteOperate()) {
            this.mDeleteCount++;
            if (this.mDeleteCount > 10) {
                longDeleteSpeed = 50;
            }
        }
        // Message 1000 re-enters this method, so deletion repeats until the message is removed
        // elsewhere.
        Message msg = this.mHandler.obtainMessage(1000);
        this.mHandler.sendMessageDelayed(msg, longDeleteSpeed);
    }

    public void invalidateKeyboardView() {
        if (this.mInputView == null) {
            return;
        }
        Keyboard keyboard = this.mInputView.getKeyboard();
        if (keyboard instanceof LatinKeyboard) {
            LatinKeyboard mLatinKeyboard = (LatinKeyboard) keyboard;
            // Uses the static instance rather than this, so mLatinIME must already be set when the
            // view is invalidated.
            mLatinKeyboard.setImeOptions(mLatinIME.getImeOptions());
            mLatinKeyboard.setCandidateMode(mLatinIME.getCandidateState() == CandidateWordPresenter.CandidateState.STATE_INPUT);
            this.mInputView.invalidateAllKeys();
        }
    }

    @Override
    public void onVoice() {
        initVoice();
    }

    @Override
    public void onDeleteReset() {
        handleReset();
    }

    public void requestSmartCandidates(DialogText.Dialogue dia, String str, String avatarTitle) {
        this.mCandidateWordPresenter.requestSmartCandidates(dia, str, avatarTitle);
    }

    public int getCurrentOrientation() {
        return this.mOrientation;
    }

    @Override // com.huawei.hiime.presenter.CandidateWordContract.ICandidateWordView
    public void onCandidateWordsUpdate(ImeInfo info, CandidateWordPresenter.CandidateState candidateState, int candidateStartPos, List<CandidateWord> candidates) {
        Logger.debugWithCode("LatinIME", info.getCode(), "updateCandidates textBeforeCursor length : " + (info.getTextBeforeCursor() == null ? 0 : info.getTextBeforeCursor().length()));
        // The result is dropped when the text before the cursor differs from the value the request
        // was made for. This keeps stale suggestions from overwriting newer input.
        if (!TextUtils.equals(info.getTextBeforeCursor(), this.mLastTextBeforeCursor)) {
            Logger.errorWithCode("LatinIME", info.getCode(), "onCandidateWordsUpdate text before cursor has changed, ignore.");
            return;
        }
        String currentPackageName = this.mEditorInfo == null ? null : this.mEditorInfo.packageName;
        // The result is also dropped when the focused app changed, or when the user is composing,
        // because the input candidates own the strip then.
        if (!TextUtils.equals(currentPackageName, SmartUtils.getPackageName(info))) {
            Logger.errorWithCode("LatinIME", info.getCode(), "onCandidateWordsUpdate package name has changed, ignore.");
        } else if (CandidateWordPresenter.CandidateState.STATE_INPUT == this.mCandidateState) {
            Logger.errorWithCode("LatinIME", info.getCode(), "onCandidateWordsUpdate candidate state is input, ignore.");
        } else {
            onCandidateWordsUpdate(CandidateWordPresenter.ResponseCode.SUCCESS, candidateState, candidateStartPos, false, candidates);
        }
    }

}
