package com.huawei.hiime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.galvovex.colorfont.util.ColorFontUtils;
import com.huawei.hiime.activity.LocationRemindActivity;
import com.huawei.hiime.ime.task.TextExtractionListener;
import com.huawei.hiime.ime.task.TextExtractionRunnable;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.bean.UpdateSelectionArgs;
import com.huawei.hiime.model.candidate.Suggest;
import com.huawei.hiime.model.out.contentsensor.DialogText;
import com.huawei.hiime.model.storage.cache.SmartCandidateCache;
import com.huawei.hiime.model.storage.prefs.GuidePref;
import com.huawei.hiime.model.storage.prefs.KeyboardStatePref;
import com.huawei.hiime.presenter.CandidateWordContract;
import com.huawei.hiime.presenter.CandidateWordPresenter;
import com.huawei.hiime.ui.anim.AnimationHelper;
import com.huawei.hiime.ui.theme.CandidateKeyboardTheme;
import com.huawei.hiime.ui.view.BubbleHint;
import com.huawei.hiime.ui.view.CandidateViewContainer;
import com.huawei.hiime.ui.view.ColorFontAndDouTuPopupWindow;
import com.huawei.hiime.ui.view.InputView;
import com.huawei.hiime.ui.view.KeyboardView;
import com.huawei.hiime.ui.view.LatinKeyboardView;
import com.huawei.hiime.ui.view.MatrixCandidateView;
import com.huawei.hiime.ui.view.NineKeysPopupWindow;
import com.huawei.hiime.ui.view.SkbSwitchBubbleHint;
import com.huawei.hiime.ui.view.VoiceInputPopup;
import com.huawei.hiime.ui.view.guide.GuideController;
import com.huawei.hiime.util.EditViewUtil;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LatinIME extends InputMethodService implements CandidateWordContract.ICandidateWordView,
        BubbleHint.OnCommitBalloonHintListener, KeyboardView.OnKeyboardActionListener, NineKeysPopupWindow.PopupWinTextCommitListener, SkbSwitchBubbleHint.OnCommitVerticalBalloonHintListener, VoiceInputPopup.VoiceInputCallback {
    private static final String TAG = "LatinIME";

    public Resources mResources;
    private LatinKeyboardView mInputView;
    private RelativeLayout mInputViewContainer;
    /**
     * 根布局
     */
    private InputView mRootKeyboardView = null;
    private CandidateViewContainer mCandidateViewContainer;
    public KeyboardSwitcher mKeyboardSwitcher;
    private MatrixCandidateView mCandidateViewMatrix;
    private View mKeyboardViewParent;
    private View mCandidateViewMatrixParent;
    private CandidateWordPresenter mCandidateWordPresenter;
    private CandidateWordPresenter.CandidateState mCandidateState = CandidateWordPresenter.CandidateState.STATE_IDLE;
    private Suggest mSuggest;
    private ColorFontAndDouTuPopupWindow mColorFontAndDouTuPopupWindow;
    private int mImeOptions;
    private EditorInfo mEditorInfo = null;
    private Handler mHandler = new ActionHandler(this);
    private List<CandidateWord> mSmartCandidatesList = new ArrayList<>();
    private boolean mEnterOnCreateInputView = false;
    private String mLastTextBeforeCursor = null;
    private String mLastFullText = null;
    private boolean mIgnoreUpdateSelection = false;
    private boolean mIsFullScreenByVoice = false;
    private boolean mIsComposingView = true;
    private boolean mIsHardwareAcceleratedDrawingEnabled = enableHardwareAcceleration();

    @Override
    public void onCandidateWordsUpdate(CandidateWordPresenter.ResponseCode code,
                                       CandidateWordPresenter.CandidateState updateState, int directLike, boolean isHighlight,
                                       List<CandidateWord> words) {
        boolean b = !EmptyUtil.isEmpty(words);
        Logger.debug(TAG, "onCandidateWordsUpdate code: " + code + ", word size: " +
                (b ? words.size() : null) +
                ", animation type: " + directLike);
        // Any non-success code goes to the handler as message 11, which shows a toast, clears the
        // suggestions and may open the location prompt; the words list is not used in that case.
        if (CandidateWordPresenter.ResponseCode.SUCCESS != code) {
            Message msg = mHandler.obtainMessage(11);
            msg.obj = code;
            mHandler.sendMessage(msg);
            return;
        }

        // Smart results that come back empty are dropped, so the last smart candidates stay on
        // screen instead of being wiped.
        if (updateState == CandidateWordPresenter.CandidateState.STATE_SMART) {
            if (!b) {
                return;
            }
            // A smart list whose first word has type 1 is dropped when the target field is an
            // unsupported edit view.
            if (1 == words.get(0).getType() && EditViewUtil.isUnsupportedEditView(mEditorInfo)) {
                return;
            }
        }

        // This flag is set before the visibility check, so it holds even when the update is then
        // dropped because the input view is hidden.
        mIgnoreUpdateSelection = isHighlight;
        if (!isInputViewShown()) {
            Logger.error(TAG, "onCandidateWordsUpdate input view has hidden, ignore.");
            // The cursor text is reset here so that the next extraction is not taken as unchanged
            // and skipped, which would leave the hidden view's candidates stale.
            resetLastTextBeforeCursor();
            return;
        }
        // The switch to idle is posted to the handler, so it runs before the message 1 queued
        // below and the state is idle when the words are applied.
        if (updateState == CandidateWordPresenter.CandidateState.STATE_IDLE
                && mCandidateState != updateState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    changeCandidateState2Idle(false, null, false, false,
                            false, false, null);
                }
            });
        } else {
            setCandidateState(updateState);
        }
        // Candidate words always reach the view through message 1 on the handler thread. The
        // presenter callback may come from another thread.
        Message msg = Message.obtain(mHandler, 1);
        msg.obj = words;
        msg.arg1 = directLike;
        msg.sendToTarget();
        Logger.info(TAG, "onCandidateWordsUpdate send update candidate words msg.");
    }

    private void startLoadingCandidate() {
        if (null != mCandidateViewContainer) {
            mCandidateViewContainer.onLoadingStart();
        }
    }

    private void stopLoadingCandidate() {
        if (null != mCandidateViewContainer) {
            mCandidateViewContainer.onLoadingStop();
        }
    }

    private void initCandidates(final boolean isBeginKey,
                                final boolean needCacheMsg, final boolean isDeleteKey, Message commitMsg) {
        initCandidates(isBeginKey, needCacheMsg, isDeleteKey, null, commitMsg);
    }

    private void initCandidates(final boolean isBeginKey,
                                final boolean needCacheMsg,
                                final boolean isDeleteKey,
                                final String candidateWord, final Message commitMsg) {
        Logger.info(TAG, "initCandidates. isStart=" + isBeginKey);
        if (isBeginKey) {
            resetLastTextBeforeCursor();
        }

        // While the first suggestion is hidden, the state is left alone so the current candidates
        // are kept.
        if (isCandidateNeedRefresh()) {
            setCandidateState(CandidateWordPresenter.CandidateState.STATE_IDLE);
        }
        // Text extraction runs on the fixed executor. The listener below then runs on that
        // executor's thread, not on the handler thread.
        final TextExtractionRunnable textExtractionRunnable = new TextExtractionRunnable(getCurrentInputConnection(), isBeginKey, new TextExtractionListener() {
            @Override
            public void onTextExtracted(int requestId, String textBeforeCursor, String textAfterCursor, DialogText dialogueTexts) {
                if (TextUtils.isEmpty(textBeforeCursor)) {
                    Logger.infoWithCode(TAG, requestId, "textBeforeCursor length : 0");
                }

                // A request with the same text before the cursor is skipped unless the keyboard
                // switcher asks for a refresh. Resetting mLastTextBeforeCursor to null forces the
                // next request.
                if (TextUtils.equals(textBeforeCursor, mLastTextBeforeCursor)
                        && !mKeyboardSwitcher.needRefreshCandidate()) {
                    Logger.infoWithCode(TAG, requestId, "textBeforeCursor is not changed, ignore get candidate words.");
                    return;
                }
                updateShiftKeyState(textBeforeCursor);

                String allTextBeforeAndAfterRequestCandidate = getFullText(requestId, textBeforeCursor, textAfterCursor);

                // The input is cached and commitMsg is sent before the refresh check below, so
                // both happen even when no candidates are requested.
                doCacheInputMessage(requestId, textBeforeCursor, allTextBeforeAndAfterRequestCandidate);

                // A hidden first suggestion is made visible again and no new request is made.
                if (!isCandidateNeedRefresh()) {
                    List<CandidateWord> list = mCandidateViewContainer.getSuggestions();
                    list.get(0).setVisible(true);
                    return;
                }

                // The old value is kept for the cursor-move guide check. It has to be read before
                // mLastTextBeforeCursor is overwritten.
                String oldTextBeforeCursor = mLastTextBeforeCursor;
                mLastTextBeforeCursor = textBeforeCursor;
                mCandidateWordPresenter.requestCandidateWords(mKeyboardSwitcher.getCurrentKeyboardId(),
                        new ImeInfo(requestId, isBeginKey, mInputView.getCapsType(),
                                textBeforeCursor, allTextBeforeAndAfterRequestCandidate, candidateWord,
                                mEditorInfo), dialogueTexts);

                doCursorMoveGuideAnimation(textBeforeCursor, allTextBeforeAndAfterRequestCandidate, oldTextBeforeCursor, isBeginKey);
            }

            private void doCacheInputMessage(int requestId, String textBeforeCursor, String allTextBeforeAndAfterRequestCandidate) {
                if (needCacheMsg) {
                    Logger.debugWithCode(TAG, requestId, "do cache input msg.");
                    LatinIME.this.cacheInputMessage(isDeleteKey, textBeforeCursor, allTextBeforeAndAfterRequestCandidate);
                }
                // commitMsg is sent only after the cache step, so its handler sees the cached
                // input.
                if (commitMsg == null) {
                    return;
                }
                mHandler.sendMessage(commitMsg);
                Logger.debugWithCode(TAG, requestId, "send specified msg after cache msg.");
            }
        });
        TaskExecutor.getInstance().executeFixed(textExtractionRunnable);
    }

    @NonNull
    private String getFullText(int requestId, String textBeforeCursor, String textAfterCursor) {
        StringBuilder allTextBeforeAndAfterRequestCandidateSB = new StringBuilder();
        if (!TextUtils.isEmpty(textBeforeCursor)) {
            Logger.debugWithCode(TAG, requestId, "textBeforeCursor length : " + textBeforeCursor.length());
            allTextBeforeAndAfterRequestCandidateSB.append(textBeforeCursor);
        }
        if (!TextUtils.isEmpty(textAfterCursor)) {
            Logger.debugWithCode(TAG, requestId, "textAfterCursor length : " + textAfterCursor.length());
            allTextBeforeAndAfterRequestCandidateSB.append(textAfterCursor);
        }
        return allTextBeforeAndAfterRequestCandidateSB.toString();
    }

    /**
     * True when there are no suggestions, when the first one is null, or when the first one is
     * visible. Only a hidden first suggestion blocks a refresh.
     */
    private boolean isCandidateNeedRefresh() {
        List<CandidateWord> words = mCandidateViewContainer.getSuggestions();
        if (EmptyUtil.isEmpty(words)) {
            return true;
        }
        CandidateWord candidateWord = words.get(0);
        if (candidateWord == null) {
            return true;
        }
        return candidateWord.isVisible();
    }

    private void updateCandidateWords(List<CandidateWord> wordList, int directLike) {
        // In the input state the words are discarded, and message 3 stops the loading indicator.
        if (mCandidateState == CandidateWordPresenter.CandidateState.STATE_INPUT) {
            Logger.info(TAG, "is in input state don not update candidate");
            mHandler.sendEmptyMessage(3);
            return;
        }
        if (mCandidateState == CandidateWordPresenter.CandidateState.STATE_SMART) {
            // A copy of the smart list is kept, so later changes to wordList do not touch it.
            mSmartCandidatesList.clear();
            mSmartCandidatesList.addAll(wordList);
        }
        setSuggestions(wordList, directLike);

        // For this keyboard id, the matrix candidate view gets the same words as well.
        if (mKeyboardSwitcher.getCurrentKeyboardId() == 6291456) {
            if (null != mCandidateViewMatrix) {
                mCandidateViewMatrix.setCandidatesWithFlag(wordList, false);
            }
        }
    }

    private void resetLastTextBeforeCursor() {
        mLastTextBeforeCursor = null;
    }

    private void clearSmartCandidateCache() {
        SmartCandidateCache.setSessionKey(null);
        SmartCandidateCache.clearPendingSuggestions();
        SmartCandidateCache.setCurrentDialogue((DialogText.Dialogue) null);
    }

    private void doCursorMoveGuideAnimation(String textBeforeCursor, String allTextBeforeAndAfterRequestCandidate, String oldTextBeforeCursor, boolean isBeginKey) {
        if (!GuidePref.getInstance().isCursorMoveGuided()) {
            if (isVoicePopupWindowShowing()) {
                return;
            }
            // Message 101 is sent when the text before the cursor changed length but the full text
            // stayed the same, as when the cursor moves over existing text. Typing changes the
            // full text, so it does not count.
            if (!isBeginKey && oldTextBeforeCursor != null && textBeforeCursor != null && oldTextBeforeCursor.length() != textBeforeCursor.length()
                    && !TextUtils.isEmpty(allTextBeforeAndAfterRequestCandidate) && TextUtils.equals(mLastFullText, allTextBeforeAndAfterRequestCandidate)) {
                mHandler.sendEmptyMessage(101);
            }
            // The full text is recorded only while the guide has not yet been shown.
            mLastFullText = allTextBeforeAndAfterRequestCandidate;
        }
    }

    public boolean isHardwareAcceleratedDrawingEnabled() {
        return mIsHardwareAcceleratedDrawingEnabled;
    }

    public void requestSymbolKeyboardCandidateWords() {
        // Clearing this makes the next extraction request candidates even if the text did not
        // change.
        mLastTextBeforeCursor = null;
        // Symbol candidates are requested with request id 0 and no text, so they do not depend on
        // the field content.
        mCandidateWordPresenter.requestCandidateWords(mKeyboardSwitcher.getCurrentKeyboardId(),
                new ImeInfo(0, false, mInputView.getCapsType(),
                        null, null, null, mEditorInfo), null);
    }

    @Override
    public void swipeUp() {
        // do nothing
    }

    @Override
    public void swipeDown() {
        // do nothing
    }

    public void initVoice() {
    }

    public void handWriteToVoice() {
        if (mKeyboardSwitcher != null
                && mKeyboardSwitcher.isHandWriteKeyboard() && mIsFullScreenByVoice) {
            exitFullScreenHandWrite(true);
        }
    }

    public void voiceToHandWrite() {
        // The full-screen-by-voice flag is cleared only on the way back to handwriting. The
        // reverse switch leaves it set.
        if (mKeyboardSwitcher != null
                && mKeyboardSwitcher.isHandWriteKeyboard() && mIsFullScreenByVoice) {
            enterFullScreenHandWrite(true);
            mIsFullScreenByVoice = false;
        }
    }

    private void exitSingleModeIfNeeded() {
        // Leaving single mode puts the toggle button back to the total-candidates icon from the
        // current theme.
        if (mSuggest.isCollectGarbage()) {
            mSuggest.setCollectGarbage(false);
            CandidateKeyboardTheme theme = ChocolateApp.getInstance().getThemeManager().getCandidateKeyboardTheme();
            ImageView multipleOrSingleImageView = (ImageView) mInputViewContainer.findViewById(R.id.toggle_btn);
            multipleOrSingleImageView.setImageResource(theme.getTotalCandidatesIcon());
        }
    }

    public void handleSymbolPureKbGoBack(Keyboard.Key key) {
        if (null == key) {
            return;
        }

        // On the single-quote keyboard only the "'" key goes back. On the pure symbol keyboard,
        // any label in the pure_mode_symbol_kb_back array goes back.
        if (mKeyboardSwitcher.isSingleQuoteKeyboard()) {
            if ("'".equals(key.label)) {
                handleGoBack();
            }
        } else if (mKeyboardSwitcher.isPureSymbolKeyboard()) {
            String[] keyLabels = mResources.getStringArray(R.array.pure_mode_symbol_kb_back);
            for (String str : keyLabels) {
                if (str.equals(key.label)) {
                    handleGoBack();
                    return;
                }
            }
        }
    }

    public LatinKeyboardView getInputView() {
        return mInputView;
    }

    public int getImeOptions() {
        return mImeOptions;
    }

    @Override
    public View onCreateExtractTextView() {
        View view = super.onCreateExtractTextView();
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    public void onKeyboardSwitch(int fromKeyboard, int toKeyboard) {
        // A switch to the same keyboard, or before the switcher exists, is ignored.
        if (null == mKeyboardSwitcher || fromKeyboard == toKeyboard) {
            return;
        }

        Logger.debug(TAG, "onKeyboardSwitch from " + fromKeyboard + " to " + toKeyboard);
        // Leaving a keyboard cancels any pending message 1010 for the full-screen handwriting
        // switch.
        removeFullscreenHandWriteMessage();
    }

    public void removeFullscreenHandWriteMessage() {
        if (null != mKeyboardSwitcher &&
                mKeyboardSwitcher.isHandWriteKeyboard()) {
            mHandler.removeMessages(1010);
        }
    }

    private void doUpdateEmptySmartCandidates(CandidateWordPresenter.ResponseCode code) {
        String hintMsg = null;
        switch (code) {
            case NO_NETWORK:
                hintMsg = this.getString(R.string.network_error);
                break;
            case EMPTY:
                hintMsg = this.getString(R.string.server_empty);
                break;
            case FAIL:
                hintMsg = this.getString(R.string.server_error);
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(hintMsg)) {
            Toast.makeText(this, hintMsg, Toast.LENGTH_LONG).show();
        }
        // The suggestions are cleared for every non-success code, including codes that show no
        // toast.
        setSuggestions(null, 2);

        // LOCATION_OFF shows no toast. It opens the location reminder activity instead.
        if (CandidateWordPresenter.ResponseCode.LOCATION_OFF == code) {
            startActivity(new Intent(LatinIME.this, LocationRemindActivity.class));
        }

    }

    private void showColorFontView(String firstWord) {
        if (null == firstWord) {
            return;
        }
        ColorFontAndDouTuPopupWindow colorFontAndDouTuPopupWindow = mColorFontAndDouTuPopupWindow;
        if (null == colorFontAndDouTuPopupWindow) {
            return;
        }
        boolean isWeChat = isWeChatInput();
        // Color fonts are shown only when the setting is on, the field is a WeChat chat field, and
        // the view is composing.
        if (KeyboardStatePref.getInstance().isColorFontState() && isWeChat && mIsComposingView) {
            colorFontAndDouTuPopupWindow.showColorFontView(mCandidateViewContainer, firstWord, isFullscreenMode());
        }
    }

    public boolean isWeChatInput() {
        boolean isWeChat = false;
        boolean isChatRoom = false;
        if (null != mEditorInfo) {
            isWeChat = ColorFontUtils.isWeChat(mEditorInfo.packageName);
            // The chat field is matched by its exact imeOptions value, so any change to the flags
            // means no match.
            isChatRoom = (mEditorInfo.imeOptions == 1140850694);
        }
        return isWeChat && isChatRoom;
    }

    /**
     * The window is not touchable while the animation runs. At the end, the panel that is not used
     * is hidden and touch is turned back on.
     */
    private class AnimationEndListener implements AnimationHelper.IMEAnimationListener {
        @Override
        public void onAnimationEnd() {
            Logger.debug(TAG, "enter AnimationEndListener.onAnimationEnd()");
            if (mKeyboardSwitcher.isMatrixCandidateMode()) {
                mKeyboardViewParent.setVisibility(View.GONE);
                // The guide is shown the first time matrix mode is used and dismissed when leaving
                // it.
                if (!GuidePref.getInstance().isSwitchCandidateWordModeGuided()) {
                    // 第一次使用矩阵输入显示引导条
                    GuideController.getInstance().showCandidateWordModeGuide();
                }
            } else {
                mCandidateViewMatrixParent.setVisibility(View.GONE);
                GuideController.getInstance().dismissGuide();
            }
            enableWindowTouchable();
            mRootKeyboardView.setTouchable(true);
            Logger.debug(TAG, "exit AnimationEndListener.onAnimationEnd()");
        }

        @Override
        public void onAnimationStart() {
            Logger.debug(TAG, "enter AnimationEndListener.onAnimationStart()");
            disableWindowTouchable();
            Logger.debug(TAG, "exit AnimationEndListener.onAnimationStart()");
        }
    }

    /**
     * The handler holds the service through a weak reference so queued messages do not keep it
     * alive. Messages that arrive after it is collected are dropped.
     */
    private static class ActionHandler extends Handler {
        WeakReference<LatinIME> latinIMEWeakReference = null;

        public ActionHandler(LatinIME ime) {
            latinIMEWeakReference = new WeakReference<LatinIME>(ime);
        }

        @Override
        public void handleMessage(Message msg) {
            LatinIME latinIME = latinIMEWeakReference.get();
            if (null == latinIME) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // Message 1 must carry a List of CandidateWord in obj and the animation type
                    // in arg1, as onCandidateWordsUpdate sends it.
                    List<CandidateWord> wordList = (List<CandidateWord>) msg.obj;
                    latinIME.updateCandidateWords(wordList, msg.arg1);
                    break;
                case 2:
                    latinIME.startLoadingCandidate();
                    break;
                case 3:
                    latinIME.stopLoadingCandidate();
                    break;
                case 1000:
                    latinIME.handleLongPressDelete();
                    break;
                case 1008:
                    latinIME.handleUpDelete();
                    break;
                case 9:
                    Bundle data = msg.getData();
                    // Message 9 needs a Bundle with "text" and "delayMillis".
                    latinIME.commitTextOneByOne(data.getString("text"), data.getLong("delayMillis"));
                    break;
                case 1010:
                    handleFullscreenMsg(latinIME);
                    break;
                case 4:
                    if (null != msg.obj && msg.obj instanceof UpdateSelectionArgs) {
                        latinIME.onUpdateSelectionInternal((UpdateSelectionArgs) msg.obj);
                    }
                    break;
                case 11:
                    // Message 11 must carry a ResponseCode in obj.
                    latinIME.doUpdateEmptySmartCandidates((CandidateWordPresenter.ResponseCode) msg.obj);
                    break;
                case 1020:
                    latinIME.setNeedProcess(true);
                    break;
                case 1021:
                    latinIME.handleUpdateArrow();
                    break;
                case 1022:
                    latinIME.handleUpdateCouldCandidate();
                    break;
                case 1023:
                    latinIME.handleShowCloudCandidate(msg);
                    break;
                default:
                    // Ids not handled above, the guide messages 100 to 102, are handled here, and
                    // any other id is ignored.
                    handleOtherMsg(msg, latinIME);
                    break;
            }
        }

        private void handleOtherMsg(Message msg, LatinIME latinIME) {
            switch (msg.what) {
                case 101:
                    // The cursor-move guide is not shown over the emotion keyboard, the funny chat
                    // view or search results.
                    if (!latinIME.isEmotionKeyBoard() && !latinIME.isFunnyChatShowing() && !latinIME.isSearchResultShowing()) {
                        GuideController.getInstance().showCursorMoveGuide(latinIME.mCandidateState, latinIME.mKeyboardSwitcher);
                    }
                    break;
                case 100:
                    GuideController.getInstance().showSymbolLockGuide();
                    break;
                case 102:
                    GuideController.getInstance().showLanguageKeyGuide(latinIME.getKeyboardSwitcher().getCurrentKeyboardId());
                    break;
                default:
                    break;
            }
        }

        private void handleFullscreenMsg(LatinIME latinIME) {
            if (null != latinIME.mKeyboardSwitcher &&
                    latinIME.mKeyboardSwitcher.isHandWriteKeyboard()) {
                latinIME.enterFullScreenHandWrite(false);
                // The create-input-view flag is cleared only when full-screen handwriting is
                // actually entered.
                latinIME.mEnterOnCreateInputView = false;
            }
        }
    }

    class NetworkChangeReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only connectivity broadcasts refresh the voice key icon; a null action is ignored.
            if (action != null
                    && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                invalidateVoiceKeyIcon();
            }
        }
    }
}
