package com.huawei.hiime;

import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputConnection;
import android.widget.RelativeLayout;

import com.galvovex.colorfont.manager.ColorFontManager;
import com.huawei.hiime.cloud.CloudCandidatesController;
import com.huawei.hiime.model.background.BackgroundMgr;
import com.huawei.hiime.model.candidate.Suggest;
import com.huawei.hiime.model.handwrite.FullScreenHandWritePopup;
import com.huawei.hiime.model.handwrite.HandWriteManager;
import com.huawei.hiime.model.handwrite.HandWriteView;
import com.huawei.hiime.model.handwrite.MonitorScreenTouchPopup;
import com.huawei.hiime.model.out.imagine.ImagineEngine;
import com.huawei.hiime.model.storage.SettingsChangeObserver;
import com.huawei.hiime.presenter.CandidateWordContract;
import com.huawei.hiime.presenter.CandidateWordPresenter;
import com.huawei.hiime.ui.RoundCornerScreenAdapter;
import com.huawei.hiime.ui.emotion.EmotionMainController;
import com.huawei.hiime.ui.funnyChat.FunnyChatViewController;
import com.huawei.hiime.ui.search.SearchResultViewController;
import com.huawei.hiime.ui.theme.ThemeManager;
import com.huawei.hiime.ui.view.BubbleHint;
import com.huawei.hiime.ui.view.CandidateViewContainer;
import com.huawei.hiime.ui.view.CloudCandidatePopupWindow;
import com.huawei.hiime.ui.view.ColorFontAndDouTuPopupWindow;
import com.huawei.hiime.ui.view.ComposingEditView;
import com.huawei.hiime.ui.view.ComposingView;
import com.huawei.hiime.ui.view.InputView;
import com.huawei.hiime.ui.view.KeyboardView;
import com.huawei.hiime.ui.view.LatinKeyboardView;
import com.huawei.hiime.ui.view.NineKeysPopupWindow;
import com.huawei.hiime.ui.view.SearchInputEmptyPopupWindow;
import com.huawei.hiime.ui.view.SkbSwitchBubbleHint;
import com.huawei.hiime.ui.view.VerticalCandidateView;
import com.huawei.hiime.ui.view.VoiceInputPopup;
import com.huawei.hiime.ui.view.guide.GuideController;
import com.huawei.hiime.ui.view.guide.KeyboardPreferencesGuideController;
import com.huawei.hiime.util.IMEUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SystemUtil;
import com.umeng.commonsdk.UMConfigure;
import java.util.Locale;

/**
 * 键盘输入服务管理类.
 */
public class LatinIME extends InputMethodService implements CandidateWordContract.ICandidateWordView,
        BubbleHint.OnCommitBalloonHintListener, KeyboardView.OnKeyboardActionListener,
        NineKeysPopupWindow.PopupWinTextCommitListener, SkbSwitchBubbleHint.OnCommitVerticalBalloonHintListener,
        VoiceInputPopup.VoiceInputCallback {

    private MyOrientationDetector mOrientationDetector;

    // keyboard ui
    private InputView mRootKeyboardView = null;

    private View mKeyboardViewParent;

    private LatinKeyboardView mInputView;

    private CandidateViewContainer mCandidateViewContainer;

    private VerticalCandidateView mCandidateViewVert;

    private RelativeLayout mInputViewContainer;

    private boolean mKeyboardIsQwertyLayout = true; // Toggle between numeric/qwerty keyboard layout

    private LanguageSwitcher mLanguageSwitcher;

    public KeyboardSwitcher mKeyboardSwitcher;

    private RelativeLayout mHandWriteLayout;

    private HandWriteView mHandWriteView;

    // 撰写提示框
    private ComposingView mComposingView;

    // 撰写编辑框
    private ComposingEditView mComposingEditView;

    // 是否处于撰写提示框状态（而非编辑框）
    private boolean mIsComposingView = true;

    // 云候选弹出框
    private CloudCandidatePopupWindow mCloudCandidateWindow;

    // 斗图，彩字弹窗
    private ColorFontAndDouTuPopupWindow mColorFontAndDouTuPopupWindow;

    // 搜索空输入内容提示框
    private SearchInputEmptyPopupWindow mSearchInputEmptyPopupWindow;

    private Suggest mSuggest;

    // 当前系统locale
    private String mSystemLocale;

    // 主题管理
    private ThemeManager mThemeManager;

    private ImagineEngine mImagineEngine = null;

    private CandidateWordPresenter mCandidateWordPresenter;

    // 云候选控制
    private CloudCandidatesController mCloudCandidatesController;

    private VoiceInputPopup mVoiceInputPopup;

    private MonitorScreenTouchPopup mScreenTouchPopup;

    private HandWriteManager mHandWriteManager;

    private FullScreenHandWritePopup mFullScreenHandWritePopup;

    public EmotionMainController mEmotionMainController;

    public FunnyChatViewController mFunnyChatViewController;

    public SearchResultViewController mSearchResultViewController;

    private KeyboardPreferencesGuideController mKeyboardPreferencesGuideController;

    private RoundCornerScreenAdapter mRoundCornerScreenAdapter;

    private int mNavigationBarHeight;

    // 保存当前的横竖屏状态
    private int mOrientation;

    private Window mWindow;

    private Handler mHandler = new ActionHandler(this);

    // 记录是否已进入onCreateInputView.
    private boolean mEnterOnCreateInputView = false;

    public Resources mResources;

    @Override
    public void onCreate() {
        Logger.info("LatinIME", "enter LatinIME onCreate, version = " + SystemUtil.getVersionName());
        super.onCreate();

        Dialog dialog = getWindow();
        if (dialog != null) {
            mWindow = dialog.getWindow();
        }

        initContext(this);
        mResources = this.getResources();

        Configuration configuration = mResources.getConfiguration();
        mThemeManager = ChocolateApp.getInstance().getThemeManager();
        mHandWriteManager = HandWriteManager.getInstance();
        mOrientation = configuration.orientation;
        Logger.info("LatinIME", "onCreate(),orientation:" + configuration.orientation);

        // 系统横竖屏状态和当前的主题不一致.
        if (mThemeManager.getThemeType() != configuration.orientation) {
            Logger.info("LatinIME", "orientation changed");
            ChocolateApp.getInstance().updateScreenSize();
            mThemeManager.reload();
        }
        // Runs whether or not a reload happened, so window sizes are always set from the current
        // theme.
        mThemeManager.setWindowDimension2();

        // Initialize keyboard
        mLanguageSwitcher = LanguageSwitcher.getInstance();

        SettingsChangeObserver observer = SettingsChangeObserver.getInstance();
        observer.register();
        // The processor is set after registering, so a settings change in between finds no
        // processor.
        observer.setProcessor(mSettingChangeProcessor);

        IMEUtil.init(true);

        // refresh languages setting
        mLanguageSwitcher.refreshLanguages();
        // The keyboard switcher gets the language switcher only after the languages are refreshed,
        // so it starts with the current list.
        mKeyboardSwitcher = new KeyboardSwitcher(LatinIME.this);
        mKeyboardSwitcher.setLanguageSwitcher(mLanguageSwitcher);
        mSystemLocale = configuration.locale.toString();
        mLanguageSwitcher.setUserLocale(configuration.locale);

        // initialize candidate words
        String localeCode = mLanguageSwitcher.getCurrentLanguageCode();
        // With no keyboard language chosen, suggestions fall back to the system locale string.
        if (localeCode == null) {
            localeCode = configuration.locale.toString();
        }
        initSuggest(localeCode);
        mCandidateWordPresenter = new CandidateWordPresenter(this);

        mImagineEngine = ChocolateApp.getInstance().getImagineEngine();

        BackgroundMgr.getInstance().updateDict();
        mCloudCandidatesController = new CloudCandidatesController(this);
        mCloudCandidatesController.setResultHandler(mHandler);

        mRoundCornerScreenAdapter = new RoundCornerScreenAdapter(this);

        mOrientationDetector = new MyOrientationDetector(this);

        ColorFontManager.a().a(new ColorFontManager.InitListener() {
            @Override
            public void inited() {

            }
        });
        Logger.info("LatinIME", "exit LatinIME onCreate");
    }

    /**
     * Builds the suggestion engine while the resources carry the keyboard's language, so anything
     * it loads from resources follows that language rather than the system one. The previous
     * locale is put back right after, so the rest of the service keeps the system language.
     */
    private void initSuggest(String localeCode) {
        Resources orig = getResources();
        Configuration conf = orig.getConfiguration();
        Locale saveLocale = conf.locale;
        // The code is used as a bare language tag; a value such as "zh_CN" becomes a language
        // named that way with no separate country part.
        conf.locale = new Locale(localeCode);
        // 临时切换到键盘的语言
        orig.updateConfiguration(conf, null);
        // Suggest is taken as a shared instance, so the locale swap only matters if this call is
        // the first to build it.
        mSuggest = Suggest.getInstance();
        // 切回系统的语言
        conf.locale = saveLocale;
        orig.updateConfiguration(conf, null);
    }

    @Override
    public void onUnbindInput() {
        Logger.debug("LatinIME", "enter onUnbindInput");
        if (isInputViewShown()) {
            Logger.debug("LatinIME", "onUnbindInput(), requestHideSelf");
            dismissComposingView();
            dismissCloudCandidateView();

            // Hides only while the input view is shown; the composing and cloud popups are closed
            // first so none stays on screen after the window goes.
            requestHideSelf(0);
            super.hideWindow();
        }

        // 通知输入框关闭智能撰写状态
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            final Bundle bundle = new Bundle();
            bundle.putBoolean("intelligent_composing", false);
            ic.performPrivateCommand("com.huawei.hiime.INPUT_COMPOSING", bundle);
        }
    }

    /**
     * 强制更新语音输入图标.
     */
    public void invalidateVoiceKeyIcon() {
        if (null != mInputView) {
            mInputView.invalidateVoiceKey();
        }
        if (null != mVoiceInputPopup && mVoiceInputPopup.isShowing()) {
            mVoiceInputPopup.onNetworkChanged();
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug("LatinIME", "enter onDestroy");
        // True drops the emotion controller entirely; a configuration change passes false and
        // keeps it.
        destroyEmotionMainController(true);
        destroyFunnyChatController();
        if (mCloudCandidatesController != null) {
            mCloudCandidatesController.release();
        }
        // destroy preferences guide
        destroyKeyboardPreferencesGuideController();
        if (mHandler != null) {
            // Null removes every pending message and callback, so no queued cloud result reaches
            // the service after it is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
        // Clears the context set in onCreate.
        initContext(null);
        SettingsChangeObserver.getInstance().unregister();
        if (mHandWriteView != null) {
            mHandWriteView.endStroke();
            mHandWriteView.reset();
        }

        // 退出全屏手写键盘
        dismissFullScreenHandWritePopup();
        dismissComposingView(true);
        dismissComposingEditView(true);
        GuideController.getInstance().dismissGuide();

        if (mVoiceInputPopup != null) {
            if (mVoiceInputPopup.isShowing()) {
                mVoiceInputPopup.hide();
            }
            mVoiceInputPopup.release();
        }
        Logger.debug("LatinIME", String.format("unint failed"));
        // Called without a null check; it relies on onCreate having built the presenter.
        mCandidateWordPresenter.unregisterClipListener();
        if (mRoundCornerScreenAdapter != null) {
            mRoundCornerScreenAdapter.unregisterObserver();
            mRoundCornerScreenAdapter = null;
        }
        super.onDestroy();
        Logger.debug("LatinIME", "exit onDestroy");
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // The view state is torn down before the new configuration is applied, so strokes, the
        // full screen hand write popup and the preferences guide don't carry over into the resized
        // layout.
        destroyEmotionMainController(false);
        destroyKeyboardPreferencesGuideController();
        if (mHandWriteView != null) {
            mHandWriteView.endStroke();
            mHandWriteView.reset();
        }

        if (isFullScreenHandWritePopupShowing()) {
            exitFullScreenHandWrite(false);
        }
        Logger.debug("LatinIME", "enter onConfigurationChanged");
        Logger.debug("LatinIME", "onConfigurationChanged(),orientation:" + configuration.orientation);
        setCandidateState(CandidateWordPresenter.CandidateState.STATE_IDLE);
        resetLastTextBeforeCursor();
        // The language switcher hears about a locale change only when the system locale string
        // actually differs from the one saved.
        String lang = configuration.locale.toString();
        if (!TextUtils.equals(lang, mSystemLocale)) {
            mSystemLocale = lang;
            if (mLanguageSwitcher != null) {
                mLanguageSwitcher.setUserLocale(configuration.locale);
            }
        }

        // 键盘响应横竖屏切换
        if (configuration.orientation != mOrientation) {
            mOrientation = configuration.orientation;
            finishComposingText();
        }

        // Screen size, window dimensions and keyboards are reset before the theme reloads, then
        // the superclass handles the change.
        ChocolateApp.getInstance().updateScreenSize();
        mThemeManager.setWindowDimension2();
        mKeyboardSwitcher.resetKeyboards();
        dismissComposingView();
        dismissCloudCandidateView();

        if (mVoiceInputPopup != null) {
            if (mVoiceInputPopup.isShowing()) {
                mVoiceInputPopup.hide();
            }
            // The voice popup is released, not only hidden; initInputViews builds a new one.
            mVoiceInputPopup.release();
        }
        mThemeManager.reload();
        super.onConfigurationChanged(configuration);
        if (GuideController.getInstance().isGuideShowing()) {
            GuideController.getInstance().dismissGuide();
        }
        Logger.debug("LatinIME", "exit onConfigurationChanged");
    }

    /**
     * needHideView true also clears the field, so a later show call does nothing until
     * onCreateInputView makes a new controller.
     */
    private void destroyEmotionMainController(boolean needHideView) {
        if (mEmotionMainController == null) {
            return;
        }

        mEmotionMainController.hideEmojiViews();
        if (needHideView) {
            mEmotionMainController = null;
        }
    }

    private void destroyFunnyChatController() {
        mFunnyChatViewController = null;
        mSearchResultViewController = null;
    }

    private void setCandidatesViewHeight() {
        int candidatesHeight = mThemeManager.getKeyboardDimenInfo().getCandidateHeight();

        // The candidate bar height from the theme is scaled for portrait before it goes on the
        // container.
        int scaledHeight = SystemUtil.scaleForPortrait(candidatesHeight);

        ViewGroup.LayoutParams lp = mCandidateViewContainer.getLayoutParams();
        lp.height = scaledHeight;
        mCandidateViewContainer.setLayoutParams(lp);
    }

    public void setHandWriteLayoutParams(int width, int height) {
        // Assumes the hand write layout sits in a RelativeLayout; any other parent makes the cast
        // fail.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHandWriteLayout.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mHandWriteLayout.setLayoutParams(lp);
    }

    /**
     * 设置普通键盘区域的显示隐藏.
     */
    public void setKeyboardAreaLayoutVisibility(int state) {
        mKeyboardViewParent.setVisibility(state);
    }

    /**
     * 创建输入法主界面.
     */
    @Override
    public View onCreateInputView() {
        Logger.debug("LatinIME", "enter onCreateInputView");
        mNavigationBarHeight = SystemUtil.getNavigationBarHeight();
        // Popups are rebuilt each time the input view is created; every init first hides or
        // dismisses the old instance so nothing stays orphaned on screen.
        initComposingPopupWindow();
        initColorFontPopupWindow();
        initCloudCandidatePopupWindow();
        initSearchInputEmptyPopWindow();
        mEnterOnCreateInputView = true;

        // The old container is emptied before a fresh layout is inflated, so views from the
        // previous input view aren't kept alive.
        if (mInputViewContainer != null) {
            mInputViewContainer.destroyDrawingCache();
            mInputViewContainer.removeAllViews();
        }
        mRootKeyboardView = (InputView) View.inflate(this, R.layout.input_9keys, null);
        Logger.debug("LatinIME", "mRootKeyboardView: " + mRootKeyboardView);
        // Must run before the candidate view and symbol setup, which use the containers it finds.
        initInputViews();

        initCandidateView();

        // 初始化符号键盘
        initSymbolViewController();

        // These controllers are recreated for each new root view, since they hold the view they
        // were built with.
        mEmotionMainController = new EmotionMainController(mRootKeyboardView);
        mFunnyChatViewController = new FunnyChatViewController(mRootKeyboardView);
        mSearchResultViewController = new SearchResultViewController(mRootKeyboardView);
        // The preferences guide controller is kept across input view rebuilds.
        if (mKeyboardPreferencesGuideController == null) {
            mKeyboardPreferencesGuideController = new KeyboardPreferencesGuideController();
        }

        mRoundCornerScreenAdapter.refreshInputView();
        Logger.debug("LatinIME", "exit onCreateInputView");

        Logger.debug("LatinIME", "UMeng before init");
        // The analytics SDK is initialised each time the input view is created.
        UMConfigure.init(LatinIME.this, "YOUR_UMENG_APPKEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        Logger.debug("LatinIME", "UMeng after init");
        return mRootKeyboardView;
    }

    /**
     * 进入表情界面.
     */
    public void showEmotionView() {
        // The keyboard and candidate areas are hidden even when no controller exists.
        if (mEmotionMainController != null) {
            mEmotionMainController.show();
        }
        mInputViewContainer.setVisibility(View.GONE);
        mCandidateViewContainer.setVisibility(View.GONE);
    }

    /**
     * 进入趣味聊天界面.
     */
    public void showFunChatView() {
        if (mFunnyChatViewController != null) {
            mFunnyChatViewController.show();
        }
        mInputViewContainer.setVisibility(View.GONE);
        mCandidateViewContainer.setVisibility(View.GONE);
    }

    /**
     * 进入搜索结果界面.
     */
    public void showSearchResultView(String keywords) {
        if (mSearchResultViewController != null) {
            mSearchResultViewController.show(keywords);
        }
        mInputViewContainer.setVisibility(View.GONE);
        mCandidateViewContainer.setVisibility(View.GONE);
    }

    /**
     * 退出表情界面.
     */
    public void hideEmotionView() {
        // While the preferences guide is shown, the keyboard stays hidden and the panel stays as
        // it is.
        if (isPreferencesGuideViewShown()) {
            return;
        }
        if (mEmotionMainController != null) {
            mEmotionMainController.hide();
        }
        if (mInputViewContainer != null) {
            mInputViewContainer.setVisibility(View.VISIBLE);
        }
        if (mCandidateViewContainer != null) {
            mCandidateViewContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 退出趣味聊天界面.
     */
    public void hideFunnyChatView() {
        if (isPreferencesGuideViewShown()) {
            return;
        }
        if (mFunnyChatViewController != null) {
            mFunnyChatViewController.hide();
        }
        if (mInputViewContainer != null) {
            mInputViewContainer.setVisibility(View.VISIBLE);
        }
        if (mCandidateViewContainer != null) {
            mCandidateViewContainer.setVisibility(View.VISIBLE);
        }

        // Only leaving funny chat also brings back the smart flower view.
        setSmartFlowerVisibility(View.VISIBLE);

    }

    /**
     * 退出搜索结果界面.
     */
    public void hideSearchResultView() {
        if (isPreferencesGuideViewShown()) {
            return;
        }
        if (mSearchResultViewController != null) {
            mSearchResultViewController.hide();
        }
        if (mInputViewContainer != null) {
            mInputViewContainer.setVisibility(View.VISIBLE);
        }
        if (mCandidateViewContainer != null) {
            mCandidateViewContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化输入view，包括候选，键盘等.
     */
    private void initInputViews() {
        mInputViewContainer = (RelativeLayout) mRootKeyboardView.findViewById(R.id.input_view_layout_root);
        mKeyboardViewParent = mInputViewContainer.findViewById(R.id.keyboard_view_parent);
        mKeyboardViewParent.setBackgroundColor(mThemeManager.getCommonTheme().getKeyboardBackgroundColor());
        // Height is set right after the keyboard parent is found, before the child views are
        // bound.
        setInputViewHeight(1);

        if (null != mInputView) {
            mInputView.destroyDrawingCache();
        }
        mInputView = (LatinKeyboardView) mInputViewContainer.findViewById(R.id.keyboardView9Keys);
        mCandidateViewVert = (VerticalCandidateView) mInputViewContainer.findViewById(R.id.candidatesVert);
        mCandidateViewVert.setBackgroundResource(mThemeManager.getVerticalCandidateTheme().getBackgroundResId());
        mCandidateViewVert.setService(this);

        // 绑定控制该键盘View的控制器
        mKeyboardSwitcher.setInputView(mInputView);
        mInputView.setKeyboardSwitcher(mKeyboardSwitcher);
        mInputView.setService(this);
        mInputView.setOnKeyboardActionListener(this);

        // Voice and full screen hand write popups anchor on the keyboard view, so they are built
        // after it is found.
        mVoiceInputPopup = new VoiceInputPopup(this, mInputView);
        mVoiceInputPopup.setCallback(this);
        mFullScreenHandWritePopup = new FullScreenHandWritePopup(this, mInputView);

        mScreenTouchPopup = new MonitorScreenTouchPopup(this);

        mFullScreenHandWritePopup.setService(this);

        mInputView.setVerticalBalloonHintCommitListener(this);
        mInputView.setPopupWinTextCommintListener(this);
        Keyboard keyboard = mInputView.getKeyboard();
        // The qwerty flag applies only when the current keyboard is a LatinKeyboard.
        if (keyboard instanceof LatinKeyboard) {
            ((LatinKeyboard) keyboard).setQwertyLayout(mKeyboardIsQwertyLayout);
        }
        initMatrixViews();
        createViewContainer();
        initHandWriteLayout();
    }

    /**
     * 显示可编辑的撰写弹框.
     *
     * @param oldText 旧字符串
     */
    void initComposingEditPopupWindow(String oldText) {
        // Marks the edit box as the active composing state; the collapse listener sets it back
        // when the hint box comes back.
        mIsComposingView = false;
        // Only one edit box lives at a time; the previous one is dismissed before a new one is
        // made.
        if (null != mComposingEditView) {
            mComposingEditView.dismiss();
        }

        mComposingEditView = new ComposingEditView(this);
        mComposingEditView.setOldText(oldText);
        mComposingEditView.setOnCollapseClickListener(new ComposingEditView.OnComposingCollapseClickListener() {
            @Override
            public void onClick(String oldText) {
                if (null != mComposingView) {
                    mComposingView.show(mCandidateViewContainer, oldText, isFullscreenMode());
                    mIsComposingView = true;
                }
            }
        });

        mComposingEditView.show(mCandidateViewContainer, oldText, isFullscreenMode());

        // The cloud candidates close so they don't overlap the edit box.
        dismissCloudCandidateView();

    }

    /**
     * 初始化撰写提示框.
     */
    void initComposingPopupWindow() {
        if (null != mComposingView) {
            mComposingView.dismiss();
        }

        mComposingView = new ComposingView(this);
        mComposingView.setOnComposingViewClickListener(new ComposingView.OnComposingViewClickListener() {
            @Override
            public void onClick(String oldText) {

                // Tapping the hint box does nothing while the keyboard switcher blocks composing
                // edits.
                if (mKeyboardSwitcher.isComposingEditBlocked()) {
                    return;
                }

                initComposingEditPopupWindow(oldText);

                // The hint box is hidden rather than dismissed, so collapsing the edit box can
                // show it again.
                mComposingView.hide();

                dismissColorFontPop();
            }
        });
    }

    /**
     * 初始化云候选弹框.
     */
    private void initCloudCandidatePopupWindow() {
        // The old cloud window is hidden before being replaced, so it doesn't stay visible without
        // a reference.
        if (null != mCloudCandidateWindow) {
            mCloudCandidateWindow.hideCloudCandidateView();
        }
        mCloudCandidateWindow = new CloudCandidatePopupWindow(this);
        mCloudCandidateWindow.setOnCandidateClickListener(new CloudCandidatePopupWindow.OnCandidateClickListener() {
            @Override
            public void onClick(String result) {
                handleCouldCandidateClicked(result);
            }
        });
    }

    /**
     * 斗图彩字弹窗.
     */
    private void initColorFontPopupWindow() {
        if (mColorFontAndDouTuPopupWindow != null) {
            mColorFontAndDouTuPopupWindow.hideColorFontView();
        }
        mColorFontAndDouTuPopupWindow = new ColorFontAndDouTuPopupWindow(this);
        mColorFontAndDouTuPopupWindow.setOnColorFontViewClickListener(
                new ColorFontAndDouTuPopupWindow.OnColorFontViewClickListener() {
            public void onClick() {
                mColorFontAndDouTuPopupWindow.hideColorFontView();
            }
        });
    }

    /**
     * 搜索空输入提示弹框.
     */
    private void initSearchInputEmptyPopWindow() {
        if (mSearchInputEmptyPopupWindow != null) {
            mSearchInputEmptyPopupWindow.hideSearchInputEmptyView();
        }
        mSearchInputEmptyPopupWindow = new SearchInputEmptyPopupWindow(this);
    }

}
