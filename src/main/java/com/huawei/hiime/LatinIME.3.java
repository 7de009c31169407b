package com.huawei.hiime;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.galvovex.colorfont.util.ColorFontUtils;
import com.huawei.hianalytics.v2.HiAnalytics;
import com.huawei.hiime.core.LocalCore;
import com.huawei.hiime.core.NineKeyRecognitionWrapper;
import com.huawei.hiime.core.QwertyRecognitionWrapper;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.candidate.Suggest;
import com.huawei.hiime.model.candidate.multiLingual.MultiLingualEngine;
import com.huawei.hiime.model.handwrite.FullScreenHandWritePopup;
import com.huawei.hiime.model.handwrite.HandWriteManager;
import com.huawei.hiime.model.handwrite.HandWriteView;
import com.huawei.hiime.model.storage.prefs.GuidePref;
import com.huawei.hiime.model.storage.prefs.KeyboardStatePref;
import com.huawei.hiime.model.storage.prefs.MiscPref;
import com.huawei.hiime.mvvm.AppExecutors;
import com.huawei.hiime.presenter.CandidateWordContract;
import com.huawei.hiime.presenter.CandidateWordPresenter;
import com.huawei.hiime.ui.emotion.EmotionMainController;
import com.huawei.hiime.ui.symbol.SymbolViewController;
import com.huawei.hiime.ui.theme.CandidateKeyboardTheme;
import com.huawei.hiime.ui.theme.MatrixCandidateTheme;
import com.huawei.hiime.ui.theme.ThemeManager;
import com.huawei.hiime.ui.view.BubbleHint;
import com.huawei.hiime.ui.view.CandidateViewContainer;
import com.huawei.hiime.ui.view.CloudCandidatePopupWindow;
import com.huawei.hiime.ui.view.ComposingView;
import com.huawei.hiime.ui.view.InputView;
import com.huawei.hiime.ui.view.KeyboardView;
import com.huawei.hiime.ui.view.LatinKeyboardView;
import com.huawei.hiime.ui.view.MatrixCandidateView;
import com.huawei.hiime.ui.view.NineKeysPopupWindow;
import com.huawei.hiime.ui.view.SearchInputEmptyPopupWindow;
import com.huawei.hiime.ui.view.SkbSwitchBubbleHint;
import com.huawei.hiime.ui.view.VerticalCandidateView;
import com.huawei.hiime.ui.view.VoiceInputPopup;
import com.huawei.hiime.ui.view.guide.KeyboardPreferencesGuideController;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.IMEUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SmartUtils;
import com.huawei.hiime.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.List;

/**
 * Input method implementation for Qwerty'ish keyboard.
 */
public class LatinIME extends InputMethodService implements CandidateWordContract.ICandidateWordView,
    BubbleHint.OnCommitBalloonHintListener, KeyboardView.OnKeyboardActionListener,
    NineKeysPopupWindow.PopupWinTextCommitListener,
    SkbSwitchBubbleHint.OnCommitVerticalBalloonHintListener, VoiceInputPopup.VoiceInputCallback
{
    private Suggest mSuggest;

    private TextBeforeCursorCache mTextBeforeCursorCache = new TextBeforeCursorCache();

    private boolean mShouldRefreshTextBeforeCursor = true;

    public EmotionMainController mEmotionMainController;

    private int mImeOptions;

    private FullScreenHandWritePopup mFullScreenHandWritePopup;

    private CandidateWordPresenter.CandidateState mCandidateState = CandidateWordPresenter.CandidateState.STATE_IDLE;

    private EditorInfo mEditorInfo = null;

    private Handler mHandler = new ActionHandler(this);

    private ImageView mWriteDelete;

    private ImageView mWriteZoom;

    private int mDeleteCount;

    private boolean mLongPressDeleteFlag = false;

    private SymbolViewController mSymbolViewController;

    private ThemeManager mThemeManager;

    private SearchInputEmptyPopupWindow mSearchInputEmptyPopupWindow;

    private View mInitingView;

    private CloudCandidatePopupWindow mCloudCandidateWindow;

    private LinearLayout mOtherViewContainer;

    public KeyboardSwitcher mKeyboardSwitcher;

    private LatinKeyboardView mInputView;

    private RelativeLayout mInputViewContainer;

    // smart candidates guide view
    private KeyboardPreferencesGuideController mKeyboardPreferencesGuideController;

    // Contain other candidate views
    private CandidateViewContainer mCandidateViewContainer;

    // Handwriting
    private RelativeLayout mHandWriteLayout;

    private HandWriteView mHandWriteView;

    private HandWriteManager mHandWriteManager;

    // Cache smart associate candidates
    private List<CandidateWord> mSmartCandidatesList = new ArrayList<>();

    private ComposingView mComposingView;

    private View mCandidateViewMatrixParent;

    // Matrix candidate view used to show matrix candidates
    private MatrixCandidateView mCandidateViewMatrix;

    // Vertical candidate view used to show vertical smart, cloud candidates.
    private VerticalCandidateView mCandidateViewVert;

    // The View used to show root keyboard
    private InputView mRootKeyboardView = null;

    public void showSearchInputEmptyPopWindow() {
        if (mSearchInputEmptyPopupWindow == null) {
            return;
        }
        mSearchInputEmptyPopupWindow.show(mCandidateViewContainer, isFullscreenMode());
    }

    private void initHandWriteLayout() {
        mHandWriteLayout = (RelativeLayout) mInputViewContainer.findViewById(R.id.handlayout);
        mHandWriteView = (HandWriteView) mInputViewContainer.findViewById(R.id.hand_write_view);
        mWriteDelete = (ImageView) mInputViewContainer.findViewById(R.id.hand_write_del);
        mWriteZoom = (ImageView) mInputViewContainer.findViewById(R.id.hand_write_zoom);
    }

    public void setCandidateViewContainerBgColor(int color) {
        if (mCandidateViewContainer != null) {
            mCandidateViewContainer.setBackgroundColor(color);
        }
    }

    public void setCandidateViewVertVisibale(boolean visible) {
        if (mCandidateViewVert != null) {
            mCandidateViewVert.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setCandidateViewVerLayoutParams(RelativeLayout.LayoutParams params) {
        if (mCandidateViewVert != null) {
            mCandidateViewVert.setLayoutParams(params);
        }
    }

    public void showInitingView() {
        if (mInitingView != null) {
            // Visibility changes are posted to the main thread, so these may be called from any
            // thread; the change lands asynchronously.
            AppExecutors.getInstance(this).mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    mInitingView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void hideInitingView() {
        if (mInitingView != null) {
            AppExecutors.getInstance(this).mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    mInitingView.setVisibility(View.GONE);
                }
            });
        }
    }

    private void initCandidateView() {
        Logger.info("LatinIME", "enter initCandidateView");
        mCandidateViewContainer = (CandidateViewContainer) mRootKeyboardView.findViewById(R.id.candidate_layout_root);
        mInitingView = mRootKeyboardView.findViewById(R.id.view_in_init);
        // The loading overlay starts out matching the core's initialising state. Later changes go
        // through showInitingView and hideInitingView.
        if (LocalCore.getInstance().isInitializing()) {
            mInitingView.setVisibility(View.VISIBLE);
        } else {
            mInitingView.setVisibility(View.GONE);
        }
        setCandidatesViewHeight();
        mCandidateViewContainer.setBackgroundColor(mThemeManager.getHorizontalCandidateTheme().getBackgroundColor());
        mCandidateViewContainer.init(this, ChocolateApp.getInstance().getScreenWidth());
        // Keep the popups and the keyboard aligned with the candidate bar when it moves
        mCandidateViewContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                int oldRight, int oldBottom) {
                // The left, top, right and bottom values are the container's new bounds. The
                // keyboard moves by the change in top, while the popups take the absolute top.
                if (mCloudCandidateWindow != null) {
                    mCloudCandidateWindow.updatePosition(top, right);
                }
                if (mComposingView != null) {
                    mComposingView.updateTop(top);
                }
                if (mInputView != null) {
                    // Offsetting by top - oldTop keeps the shift relative: a move from 120 to 100
                    // shifts the keyboard by -20.
                    mInputView.offsetTop(top - oldTop);
                }
                // The full-screen handwriting popup is only re-laid out while it is showing, using
                // the container width (right - left).
                if (mFullScreenHandWritePopup != null && mFullScreenHandWritePopup.isShowing()) {
                    mFullScreenHandWritePopup.updateLayout(right - left, top);
                }
            }
        });
        // The candidate bar starts hidden; onStartInputView shows it.
        setCandidateViewShown(false);
        Logger.info("LatinIME", "exit initCandidateView");
    }

    private void initMatrixViews() {
        if (mInputViewContainer != null) {
            mCandidateViewMatrix = (MatrixCandidateView) mInputViewContainer.findViewById(R.id.candidatesMatrix);
            mCandidateViewMatrixParent = mInputViewContainer.findViewById(R.id.candidate_matrix_parent);
            mCandidateViewMatrix.setService(this);
            mCandidateViewMatrix.setFadingEdgeLength(0);
            // The matrix starts with garbage collection off, matching the toggle's "off" icon
            // state.
            mSuggest.setCollectGarbage(false);
            mKeyboardSwitcher.setCandidateMatrixParent(mCandidateViewMatrixParent);
            ImageView deleteButton = (ImageView) mInputViewContainer.findViewById(R.id.btn_del);
            deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press starts the repeated delete at count 0 and returns false so the
                    // normal click handling still runs.
                    sendLongPressDeleteMsg(0);
                    return false;
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A plain click ends any long-press repeat and resets the repeat counter
                    // before the next press.
                    mLongPressDeleteFlag = false;
                    handleDeleteOperate();
                    removeLongPressDeleteMsg();
                    mDeleteCount = 0;
                    // In the smart state, a delete with nothing being composed also collapses the
                    // candidates.
                    if (mCandidateState == CandidateWordPresenter.CandidateState.STATE_SMART) {
                        handleDeleteAfterUpOfNotInputState();
                        packUpCandidates();
                    }
                }
            });
            deleteButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        setVibrateAndSound(-5);
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        float rawX = event.getRawX();
                        float rawY = event.getRawY();
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        // Stop repeating delete once the finger leaves the button
                        if (!(rawX >= location[0]) || !(rawX <= location[0] + view.getWidth())
                            || !(rawY >= location[1]) || !(rawY <= location[1] + view.getHeight())) {
                            removeLongPressDeleteMsg();
                        }
                    }
                    // Returning false leaves the click and long-click listeners to fire as usual.
                    return false;
                }
            });
            final CandidateKeyboardTheme candidateKeyboardTheme =
                ChocolateApp.getInstance().getThemeManager().getCandidateKeyboardTheme();
            final ImageView toggleBtn = (ImageView) mInputViewContainer.findViewById(R.id.toggle_btn);
            toggleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setVibrateAndSound(5);
                    // Toggling flips collect-garbage and its icon. Turning it on also dismisses
                    // the cloud candidate window.
                    if (mSuggest.isCollectGarbage()) {
                        mSuggest.setCollectGarbage(false);
                        toggleBtn.setImageResource(candidateKeyboardTheme.getToggleOffIconRes());
                    } else {
                        mSuggest.setCollectGarbage(true);
                        dismissCloudCandidateView();
                        toggleBtn.setImageResource(candidateKeyboardTheme.getToggleOnIconRes());
                    }
                    // On Qwerty or nine-key keyboards only the recogniser's single-char mode
                    // follows the toggle. Otherwise, turning it off refreshes cloud candidates.
                    if (mKeyboardSwitcher.showQwertyKeyboard()) {
                        QwertyRecognitionWrapper.getInstance().setSingleCharMode(mSuggest.isCollectGarbage());
                        return;
                    }
                    if (mKeyboardSwitcher.showNineKeyboard()) {
                        NineKeyRecognitionWrapper.getInstance().setSingleCharMode(mSuggest.isCollectGarbage());
                        return;
                    }
                    if (!mSuggest.isCollectGarbage()) {
                        updateCloudCandidate();
                    }
                }
            });
            initMatrixViewStyle();
        }
    }

    private void initMatrixViewStyle() {
        float widthRatio = mThemeManager.getMatrixLayoutConfig().getMatrixWidthRatio();
        float height = mThemeManager.getMatrixLayoutConfig().getMatrixHeight();
        MatrixCandidateTheme theme = mThemeManager.getMatrixCandidateTheme();
        if (mCandidateViewMatrix != null) {
            // Matrix width is the screen width times the theme ratio, rounded: a 1080 px screen at
            // ratio 0.8 gives 864 px. Height comes from the theme in dp.
            mCandidateViewMatrix.setLayoutParams(new LinearLayout.LayoutParams(
                Math.round(ChocolateApp.getInstance().getScreenWidth() * widthRatio), SystemUtil.dpToPx(height)));
            mCandidateViewMatrix.setBackgroundColor(theme.getBackgroundColor());
        }
        View bottomView = mInputViewContainer.findViewById(R.id.candidatesMatrixBottom);
        if (bottomView != null) {
            bottomView.setBackgroundColor(theme.getBottomColor());
        }
    }

    private void createViewContainer() {
        if (mInputViewContainer != null) {
            mOtherViewContainer = (LinearLayout) mInputViewContainer.findViewById(R.id.view_container);
            mKeyboardSwitcher.setOtherViewContainer(mOtherViewContainer);
        }
    }

    public void destroyKeyboardPreferencesGuideController() {
        mKeyboardPreferencesGuideController = null;
    }

    private void initSymbolViewController() {
        mSymbolViewController = new SymbolViewController(this, mInputViewContainer.findViewById(R.id.symbol_layout),
            mCandidateViewContainer.findViewById(R.id.other_candidate_views));
    }

    public CandidateViewContainer getCandidateViewContainer() {
        return mCandidateViewContainer;
    }

    public RelativeLayout getInputViewContainer() {
        return mInputViewContainer;
    }

    public InputView getRootKeyboardView() {
        return mRootKeyboardView;
    }

    public void setOtherCandidatesViewVisibility(int visibility) {
        // mSymbolViewController must already exist; this method has no null check, unlike
        // isSymbolViewVisible.
        mSymbolViewController.setOtherCandidatesVisibility(visibility);
    }

    public void setSymbolViewVisibility(int visibility) {
        mSymbolViewController.setVisibility(visibility);
        if (!GuidePref.getInstance().isSymbolGuideShown()) {
            if (visibility == View.VISIBLE) {
                // Message 100 is only scheduled or cancelled until the symbol guide has been
                // shown. It fires 200 ms after the symbol view becomes visible, and hiding the
                // view cancels it.
                mHandler.sendEmptyMessageDelayed(100, 200L);
            } else {
                mHandler.removeMessages(100);
            }
        }
    }

    public boolean isSymbolViewVisible() {
        return mSymbolViewController != null && mSymbolViewController.isVisible();
    }

    public void setCandidatesViewVisibility(int visibility) {
        mCandidateViewContainer.findViewById(R.id.candidates_view_layout).setVisibility(visibility);
    }

    public void setSmartFlowerVisibility(int visibility) {
        if (mCandidateViewContainer != null) {
            mCandidateViewContainer.findViewById(R.id.candidate_right_left).setVisibility(visibility);
        }
    }

    public void removeOtherViewContainer() {
        mOtherViewContainer.removeAllViews();
    }

    public void exitHandWriteView() {
        // The HandWriteManager is detached only while the hand view is shown. The layout and the
        // full-screen popup are closed regardless.
        if (isHandViewShown()) {
            Logger.info("LatinIME", "exitHandWriteView(): unregister receiver");
            mHandWriteManager.setHandWriteView((HandWriteView) null);
            if (mHandWriteView != null) {
                mHandWriteView.clear();
            }
        }
        if (mHandWriteLayout != null) {
            mHandWriteLayout.setVisibility(View.GONE);
        }
        if (isFullScreenHandWritePopupShowing()) {
            exitFullScreenHandWrite(false);
        }
        Logger.info("LatinIME", "exitHandWriteView");
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        EditorInfo currentInputEditorInfo = getCurrentInputEditorInfo();
        // Skip fullscreen (extract) mode when the editor sets either of these two imeOptions bits;
        // any other editor gets the platform default.
        if (currentInputEditorInfo != null && ((currentInputEditorInfo.imeOptions & 0x2000000) != 0
            || (currentInputEditorInfo.imeOptions & 0x10000000) != 0)) {
            return false;
        }
        return super.onEvaluateFullscreenMode();
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        MobclickAgent.onPageStart("LatinIME");
        HiAnalytics.c("HuabanSoftKeyboard", null);
        mRootKeyboardView.setTouchable(true);
        if (mKeyboardPreferencesGuideController != null) {
            mKeyboardPreferencesGuideController.dismiss();
        }
        if (editorInfo == null) {
            Logger.error("LatinIME", "enter onStartInputView\uff0ceditorInfo is null");
        } else {
            Logger.info("LatinIME", "enter onStartInputView\uff0ceditorInfo packageName:" + editorInfo.packageName);
            Logger.debug("LatinIME",
                "enter onStartInputView\uff0ceditorInfo fieldName:" + editorInfo.fieldName + ", fieldID:"
                    + editorInfo.fieldId + ", inputType:" + editorInfo.inputType);
        }
        MultiLingualEngine.refresh();
        // Text before the cursor belongs to the previous editor, so the cache is dropped and
        // marked for refresh on every start.
        mShouldRefreshTextBeforeCursor = true;
        mTextBeforeCursorCache.clear();
        // Without the keyboard view nothing below can run, but the text cache is still cleared
        // first so a later start refreshes it.
        if (mInputView == null) {
            Logger.warn("LatinIME", "null == mInputView");
            return;
        }
        // A restart into the same field while the keyboard is shown keeps its current state. This
        // covers a clipboard candidate on display, or an editor whose inputType and imeOptions
        // both match the last one.
        if (mInputView.isShown() && restarting) {
            if (isShowClipboardCandidate()) {
                return;
            }
            // Both EditorInfo objects must be non-null for the match to count; a null on either
            // side falls through to a full re-initialisation.
            if (editorInfo != null && mEditorInfo != null && editorInfo.inputType == mEditorInfo.inputType
                && editorInfo.imeOptions == mEditorInfo.imeOptions) {
                Logger.debug("LatinIME", "restart edit text with same input type");
                return;
            }
        }
        setNeedProcess(true);
        setCandidateViewShown(true);
        updateSoftInputWindowLayoutParameters();
        if (editorInfo != null) {
            // mImeOptions keeps the last non-null value, while mEditorInfo below is overwritten
            // even with null.
            mImeOptions = editorInfo.imeOptions;
        }
        mEditorInfo = editorInfo;
        int keyboardType = KeyboardStatePref.getInstance().getKeyboardType();
        // A pending keyboard-mode change converts the stored keyboard type once and then clears
        // the flag, so later starts use the stored type as is.
        if (MiscPref.getInstance().isKeyboardModeChanged()) {
            keyboardType = IMEUtil.convertKeyboardType(keyboardType, mKeyboardSwitcher);
            MiscPref.getInstance().setKeyboardModeChanged(false);
        }
        // The keyboard is only re-initialised when an EditorInfo is present; with null the
        // switcher keeps its previous keyboard.
        if (editorInfo != null) {
            mKeyboardSwitcher.initKeyboard(editorInfo, keyboardType);
        }
        mInputView.resetState();
        mInputView.setProximityCorrectionEnabled(true);
        resetEditWord();
        mSmartCandidatesList.clear();
        mDeleteCount = 0;
        if (mCandidateViewContainer != null) {
            mCandidateViewContainer.init(this, ChocolateApp.getInstance().getScreenWidth());
        }
        initCandidates(true, false, false, null);
        initVerticalCandidate();
        removeLongPressDeleteMsg();
        setViewVisibilityInputMethod();
        resetToggleBtn();
        // Some target apps get their whole text taken over into the editor on start
        if (SmartUtils.shouldSelectAllOnStart(getTargetPackage())) {
            InputConnection currentInputConnection = getCurrentInputConnection();
            if (currentInputConnection != null) {
                // Selecting from 0 to Integer.MAX_VALUE covers the whole field whatever its
                // length. Non-empty selected text is then committed back through commitText.
                currentInputConnection.setSelection(0, Integer.MAX_VALUE);
                CharSequence selectedText = currentInputConnection.getSelectedText(0);
                if (!TextUtils.isEmpty(selectedText)) {
                    commitText(selectedText.toString());
                }
            }
        }
        setSmartFlowerVisibilityByCursor();
        // The color-font flag depends on the target package, so it is set only once both the
        // controller and the editor info exist.
        if (mEmotionMainController != null && mEditorInfo != null) {
            mEmotionMainController.setColorFontSupported(ColorFontUtils.a(mEditorInfo.packageName));
        }
        Logger.debug("LatinIME", "exit onStartInputView");
    }

    public void onPreferredKeyboardSelected(int keyboardType) {
        if (mEditorInfo != null) {
            mKeyboardSwitcher.initKeyboard(mEditorInfo, keyboardType);
        }
        if (mKeyboardSwitcher.isHandWriteKeyboard()) {
            mKeyboardSwitcher.updateKeyboardType(keyboardType);
        }
        initCandidates(true, false, false, null);
        initVerticalCandidate();
        setViewVisibilityInputMethod();
    }

    @Override
    public void updateInputViewShown() {
        super.updateInputViewShown();
        // The platform may recompute input view visibility; a GONE container gets the view
        // visibility for this input method reapplied.
        if (mInputViewContainer != null && mInputViewContainer.getVisibility() == View.GONE) {
            setViewVisibilityInputMethod();
        }
    }

    private boolean isShowClipboardCandidate() {
        // True only when the cache is non-empty and its first candidate has type 2. An empty list
        // gives false rather than an index error.
        return EmptyUtil.isNotEmpty(mSmartCandidatesList) && 2 == mSmartCandidatesList.get(0).getType();
    }

    @Override
    public void onFinishInput() {
        Logger.info("LatinIME", "enter onFinishInput");
        super.onFinishInput();
        // Composing, cloud and cached smart candidates are tied to the finished editor and are
        // discarded with it.
        dismissComposingView(true);
        dismissComposingEditView(true);
        dismissCloudCandidateView();
        clearSmartCandidateCache();
        MobclickAgent.onPageEnd("LatinIME");
        HiAnalytics.b("HuabanSoftKeyboard", null);
        Logger.info("LatinIME", "exit onFinishInput");
    }

    /**
     * Updates need the keyboard view, the matrix view and the editor info. At least one of these
     * must also hold: the keyboard or matrix is shown, there is no emotion controller, or the
     * emotion panel is shown.
     */
    private boolean isUpdateValid() {
        if (mInputView != null && mCandidateViewMatrix != null && ((mInputView.isShown()
            || mCandidateViewMatrix.isShown() || mEmotionMainController == null
            || mEmotionMainController.isShown()) && mEditorInfo != null)) {
            return true;
        }
        Logger.warn("LatinIME", "before enter onUpdateSelection. keyboard is not showing or some variable is null");
        return false;
    }
}
