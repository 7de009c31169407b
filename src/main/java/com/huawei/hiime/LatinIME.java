package com.huawei.hiime;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.huawei.hiime.cloud.CloudCandidatesController;
import com.huawei.hiime.core.EnglishRecognitionListener;
import com.huawei.hiime.core.NineKeyRecognitionListener;
import com.huawei.hiime.core.NineKeyRecognitionWrapper;
import com.huawei.hiime.core.QwertyRecognitionListener;
import com.huawei.hiime.core.QwertyRecognitionWrapper;
import com.huawei.hiime.core.bean.RecognitionWord;
import com.huawei.hiime.ime.EditWord;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.candidate.Suggest;
import com.huawei.hiime.model.handwrite.FullScreenHandWritePopup;
import com.huawei.hiime.model.handwrite.HandWriteManager;
import com.huawei.hiime.model.handwrite.HandWriteView;
import com.huawei.hiime.model.handwrite.MonitorScreenTouchPopup;
import com.huawei.hiime.model.out.imagine.ImagineEngine;
import com.huawei.hiime.model.storage.SettingsChangeObserver;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.presenter.CandidateWordContract;
import com.huawei.hiime.presenter.CandidateWordPresenter;
import com.huawei.hiime.ui.RoundCornerScreenAdapter;
import com.huawei.hiime.ui.emotion.EmotionMainController;
import com.huawei.hiime.ui.funnyChat.FunnyChatViewController;
import com.huawei.hiime.ui.search.SearchResultViewController;
import com.huawei.hiime.ui.symbol.SymbolViewController;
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
import com.huawei.hiime.ui.view.MatrixCandidateView;
import com.huawei.hiime.ui.view.NineKeysPopupWindow;
import com.huawei.hiime.ui.view.SearchInputEmptyPopupWindow;
import com.huawei.hiime.ui.view.SkbSwitchBubbleHint;
import com.huawei.hiime.ui.view.VerticalCandidateView;
import com.huawei.hiime.ui.view.VoiceInputPopup;
import com.huawei.hiime.ui.view.guide.KeyboardPreferencesGuideController;
import com.huawei.hiime.util.CandidateWordUtil;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.ViewLayoutUtils;
import com.huawei.hiime.util.compat.ViewOutlineProviderCompatUtils;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({
    "PMD.TooManyMethods","PMD.GodClass", "PMD.ExcessiveClassLength"
})
public class LatinIME extends InputMethodService implements CandidateWordContract.ICandidateWordView,
    BubbleHint.OnCommitBalloonHintListener, KeyboardView.OnKeyboardActionListener, NineKeysPopupWindow.PopupWinTextCommitListener,
    SkbSwitchBubbleHint.OnCommitVerticalBalloonHintListener, VoiceInputPopup.VoiceInputCallback {
    private static final int INPUT_VIEW_MODE_NORMAL = 1;
    
    private static final int INPUT_VIEW_MODE_HAND_WRITING_FULL_SCREEN = 2;

    public static final int DELETE_DELAY_TIME = 0;

    // Used together with BASE_MAX_LENGTH as limits on how much text is kept or read; both are
    // character counts.
    private static final int BASE_KEEP_LENGTH = 15;
    
    private static final long DOUBLE_CLICK_INTERVAL_TIME = 500L;

    private static final int MAX_CACHED_TEXT_COUNT = 300;

    private static final int BASE_MAX_LENGTH = 40;

    private static final int MSG_UPDATE_CANDIDATES = 1;

    private static final int MSG_START_LOADING = 2;

    private static final int MSG_STOP_LOADING = 3;

    private static final int MSG_DO_UPDATE_SELECTION = 4;

    public static final int KEYCODE_SPACE = ' ';

    public static final int KEYCODE_ENTER = '\n';

    private static final int QUICK_PRESS = 200;

    private static final int MSG_SUBMIT_VERIFY_CODE = 9;

    private static final int MSG_UP_DELETE = 1008;

    private static final int MSG_LONG_PRESS_DELETE = 1000;

    private static final int PHYSICAL_KEYBOARD_MAP_VALUE = 68;

    private static final int MSG_EMPTY_SMART_CANDIDATES = 11;

    // 标点预测
    public static final String PUNCTUATION_PREDICTION = "，。？！…:";

    public static final int MSG_SHOW_CLOUD_CANDIDATE = 1023;

    private static final int MSG_GUIDE_SYMBOL_LOCK = 100;

    private static final int MSG_GUIDE_CURSOR_MOVE = 101;

    public static final int MSG_GUIDE_LANGUAGE = 102;

    private static final int MSG_ENTER_FULLSCREEN_HANDWRITE = 1010;

    private static final int LINEFEED_HASHCODE = 10;

    private static final String KEY_COMMIT_TEXT = "text";

    private static final String KEY_COMMIT_DELAY_TIME = "delayMillis";

    public static final boolean SUPPORT_INPUT_LANGUAGE_CHS = true;

    public static final boolean SUPPORT_INPUT_LANGUAGE_CHT = true;

    private static final int NOTIFY_DATASETCHANGED = 1013;

    // Long-press delete repeat interval in milliseconds. It is shortened to the accelerated delay
    // once the delete count reaches DELETE_ACCELERATE_AT.
    private static final int LONG_DELETE_DELAY = 70;

    private static final int ACCELERATE_LONG_DELETE_DELAY = 50 ;

    private static final int DELETE_ACCELERATE_AT = 10;

    private static final int MSG_UPDATE_CLOUD_CANDIDATE = 1022;

    private static final int MSG_UPDATE_ARROW = 1021;

    public static final int MSG_KEYBOARD_LOAD_COMPLETED = 1020;

    private static final String TAG = "LatinIME";

    private static final int PREFIX_MATCH_COMMIT_DELAY = 40;

    private static final int EXTENDED_TOUCHABLE_REGION_HEIGHT = 100;

    private static final boolean TRACE = false;

    private ImageView mWriteDelete, mWriteZoom;

    private boolean mIfNeedBack;

    private Window mWindow;

    private ViewOutlineProviderCompatUtils.InsetsUpdater mInsetsUpdater;

    private RoundCornerScreenAdapter mRoundCornerScreenAdapter;

    private FullScreenHandWritePopup mFullScreenHandWritePopup;

    private MonitorScreenTouchPopup mScreenTouchPopup;

    private VoiceInputPopup mVoiceInputPopup;

    private HandWriteManager mHandWriteManager;

    private static LatinIME mLatinIME;

    public KeyboardSwitcher mKeyboardSwitcher;

    private LatinKeyboardView mInputView;

    private CloudCandidatePopupWindow mCloudCandidateWindow;

    private MatrixCandidateView mCandidateViewMatrix;

    private View mCandidateViewMatrixParent;

    private VerticalCandidateView mCandidateViewVert;

    private CandidateViewContainer mCandidateViewContainer;

    private CandidateWordPresenter mCandidateWordPresenter;

    private Suggest mSuggest;

    private ThemeManager mThemeManager;

    private long mStartTime;

    private long mLastKeyTime;

    private long mHandwriteRegStart;

    // Caches text before the cursor so it need not be re-read from the input connection on every
    // key; mShouldRefreshTextBeforeCursor marks it stale.
    private TextBeforeCursorCache mTextBeforeCursorCache = new TextBeforeCursorCache();

    private StringBuilder mStringBuilder = new StringBuilder();

    private boolean mClearFlag = true;

    private boolean mShouldRefreshTextBeforeCursor = true;

    private ComposingView mComposingView;

    private ComposingEditView mComposingEditView;

    private SymbolViewController mSymbolViewController;

    private HandWriteView mHandWriteView;

    private RelativeLayout mHandWriteLayout;

    private RelativeLayout mInputViewContainer;

    private View mKeyboardViewParent;

    private InputView mRootKeyboardView = null;

    public FunnyChatViewController mFunnyChatViewController;

    public SearchResultViewController mSearchResultViewController;

    /**
     * Emotion Window Controller.
     */
    public EmotionMainController mEmotionMainController;

    private int mImeOptions;

    private ColorFontAndDouTuPopupWindow mColorFontAndDouTuPopupWindow;

    // for search input
    private SearchInputEmptyPopupWindow mSearchInputEmptyPopupWindow;

    private EditWord mEditWord = new EditWord();

    public Resources mResources;

    private int mNavigationBarHeight;

    private View mInitingView;

    private CandidateWordPresenter.CandidateState mCandidateState = CandidateWordPresenter.CandidateState.STATE_IDLE;

    private KeyboardPreferencesGuideController mKeyboardPreferencesGuideController = null;

    // Takes this service at field initialization, before onCreate has run.
    private AutoCommitSpaceClass mAutoAddSpace = new AutoCommitSpaceClass(this);

    // The qwerty layout is assumed until a keyboard is loaded.
    private boolean mKeyboardIsQwertyLayout = true; // default qwerty layout

    private List<CandidateWord> mSuggestions = new ArrayList<>();

    private EditorInfo mEditorInfo = null;

    private ImagineEngine mImagineEngine = null;

    private String mSystemLocale;

    // Messages posted here are handled by the service's own message handler, keyed by the MSG
    // constants above.
    private Handler mHandler = new ActionHandler(this);

    private MyOrientationDetector mOrientationDetector;

    private int mOrientation;

    private LinearLayout mOtherViewContainer;

    private boolean mLongDeleteInputStateStop = false;

    private boolean mLongPressDeleteFlag = false; // 判断是不是长按删除键

    private List<CandidateWord> mSmartCandidatesList = new ArrayList<>();

    private List<Integer> mSubmitTextChangeCursorList = new ArrayList<>();

    private LanguageSwitcher mLanguageSwitcher;

    private List<CandidateWord> mCandidateWords = new ArrayList<>();

    private boolean mIsNeedProcess = true;

    private CloudCandidatesController mCloudCandidatesController;

    private List<String> mSubmitNotPyChangeCursorList = new ArrayList<>();

    private boolean mIsNeedUpdateSuggestionWordAfterDelete = true;

    private List<String> mTempUserDictCache = new ArrayList<>(); // 用户词典

    private StringBuffer mDelelteContentCache = new StringBuffer();

    private boolean mEnterOnCreateInputView = false;

    private boolean mIsSwipeMode = false;

    //是否为第二个中文双引号
    private boolean mSecondQuotationMarkCnLeft = true;

    private boolean mIsDefaultVerticalState;

    private int mDeleteCount;

    private String mLastTextBeforeCursor = null;

    private String mLastFullText = null;

    private boolean mIgnoreUpdateSelection = false;

    //是否语音全屏输入
    private boolean mIsFullScreenByVoice = false;

    //是否是输入联想词
    private boolean mIsComposingView = true;

    private boolean shouldEditComposing = false;

    private boolean shouldHideCloudCandidate = false;

    SettingsChangeObserver.SettingsChangeProcessor mSettingChangeProcessor
        = new SettingsChangeObserver.SettingsChangeProcessor() {
        // With auto capitalization on, the edit word selection starts at 1 instead of 0.
        @Override protected void onAutoCapChanged() {
            if (Settings.getInstance().isAutoCap()) {
                mEditWord.setSelectionStart(1);
            } else {
                mEditWord.setSelectionStart(0);
            }
        }

        @Override protected void onCloudCandidateChanged(String value) {
            // Cloud setting changes can arrive before the controller exists; they are ignored
            // until then.
            if (null != mCloudCandidatesController) {
                mCloudCandidatesController.onSettingChanged(value);
            }
        }
    };

    private QwertyRecognitionListener mQwertyRecognitionListener = new QwertyRecognitionListener() {
        private List<CandidateWord> totalCandidates;

        private List<RecognitionWord> mList;

        private List<String> cloudCandidates;

        private String cloudPrefix = "";

        private long timeLocal;

        @Override
        public void onComposingTextUpdate(String composingText) {
            LatinIME.this.submitComposingText(composingText);
        }

        @Override
        public void onSubmit(String submittedText) {
            Logger.debug("QwertyRecognitionListener", "submittedText = " + submittedText);
            submitResultText(submittedText);
            finishComposingText();
            getCurrentInputConnection().endBatchEdit();
            initCandidates(false, true, false, submittedText, null);

            QwertyRecognitionWrapper.getInstance().reset();
        }

        @Override
        public void onCandidateListUpdate(List<RecognitionWord> list) {
            // Entries with null or empty text are filtered out, so the candidate list can be
            // shorter than the recognizer list.
            Logger.debug(TAG, "list.size()=" + list.size());
            mList = list;
            timeLocal = System.currentTimeMillis();
            if (list.size() > 0) {
                Logger.debug(TAG, "list.size() first=" + list.get(0).text);
            }
            totalCandidates = new ArrayList<CandidateWord>();
            for (RecognitionWord word : list) {
                if (word.text != null && word.text.length() != 0) {
                    CandidateWord cw = new CandidateWord();
                    cw.setText((CharSequence) word.text);
                    cw.setSelected(true);
                    totalCandidates.add(cw);
                }
            }
            // The preview text is the already selected part followed by the first raw recognizer
            // entry, which may differ from the first shown candidate.
            showColorFontView(QwertyRecognitionWrapper.getInstance().getSelectedWord() + list.get(0).text);
            handleRetrievedCandiateList(totalCandidates);

                // A cloud result cached from an earlier callback is shown again after the local
                // list refreshes, unless the composing edit view is open.
                if (cloudCandidates != null && !isComposingEditViewShowing()) {
                    handleCloudCandidateResult(cloudPrefix, cloudCandidates);
                }
        }

        private boolean isComposingEditViewShowing() {
            if (mComposingEditView == null) {
                return false;
            }

            return mComposingEditView.isShowing();
        }

        @Override
        public void onCloudCandidatesRetrieved(String prefix, List<String> cloudCandidatesList, double score) {
            if (isComposingEditViewShowing() || mEditWord == null || mEditWord.getEditText().length() == 0) {
                return;
            }

            // Cached even when not inserted, so the next local candidate update can show the same
            // cloud result again with the prefix it belongs to.
            cloudCandidates = cloudCandidatesList;
            cloudPrefix = prefix;
            if (cloudCandidatesList != null && cloudCandidatesList.size() > 0) {
                boolean insert = true;
                String cloudCandidate = cloudCandidatesList.get(0);

                // The top cloud word is inserted into the local list only if every check passes.
                // It is skipped when the local list is more than 1000 ms old, when it equals the
                // top local word, or when the local top score is higher. With no local list at
                // all, it is always inserted.
                if (mList != null && mList.size() > 0) {
                    if (System.currentTimeMillis() - timeLocal > 1000) {
                        insert = false;
                    }

                    if (cloudCandidate.equals(mList.get(0).text)) {
                        insert = false;
                    }

                    if (mList.get(0).score > score) {
                        insert = false;
                    }
                }

                // A cloud word that was not inserted is still passed on, so it can be shown apart
                // from the local candidates.
                if (insert) {
                    insertCloudCandidate(cloudCandidate);
                } else {
                    handleCloudCandidateResult(prefix, cloudCandidatesList);
                }
            }
        }
    };

    private NineKeyRecognitionListener mNineKeyRecognitionListener = new NineKeyRecognitionListener() {
        private List<CandidateWord> totalCandidates;

        private List<RecognitionWord> mList;
        private List<String> cloudCandidates;

        private String cloudPrefix = "";

        private long timeLocal;

        @Override
        public void onComposingTextUpdate(String composingText) {
            LatinIME.this.submitComposingText(composingText);
        }

        @Override
        public void onSubmit(String submittedText) {
            Logger.debug("QwertyRecognitionListener", "submittedText = " + submittedText);
            submitResultText(submittedText);
            finishComposingText();
            getCurrentInputConnection().endBatchEdit();
            initCandidates(false, true, false, submittedText, null);
            initVerticalCandidate();

            NineKeyRecognitionWrapper.getInstance().reset();
        }

        @Override
        public void onCandidateListUpdate(List<RecognitionWord> list) {
            Logger.debug(TAG, "list.size()=" + list.size());
            mList = list;
            timeLocal = System.currentTimeMillis();
            // An empty list resets input state and returns before the first element is read for
            // the color font preview.
            if (list.size() == 0) {
                handleReset();
                return;
            }
            totalCandidates = new ArrayList<CandidateWord>();
            // Unlike the qwerty listener, empty texts are kept, so candidate positions match the
            // recognizer list one to one.
            for (RecognitionWord word : list) {
                    CandidateWord cw = new CandidateWord();
                    cw.setText((CharSequence) word.text);
                    cw.setSelected(true);
                    totalCandidates.add(cw);
            }
            // The preview text is the already selected part followed by the top candidate.
            showColorFontView(NineKeyRecognitionWrapper.getInstance().getSelectedWord() + list.get(0).text);
            handleRetrievedCandiateList(totalCandidates);
            if (cloudCandidates != null) {
                handleCloudCandidateResult(cloudPrefix, cloudCandidates);
            }
        }

        @Override
        public void onPinyinListUpdate(List<String> list) {
            // Pinyin choices are used only while in the input state; in any other state the list
            // is treated as empty and the vertical column returns to its default.
            List<CandidateWord> pinyinList = null;

            if (CandidateWordPresenter.CandidateState.STATE_INPUT == mCandidateState) {
                pinyinList = CandidateWordUtil.toCandidateWords(list);
            }
            // Clears any highlighted candidate before the pinyin or default column is shown.
            setCandidateSelectedIndex(-1);
            if (EmptyUtil.isNotEmpty(pinyinList)) {
                mIsDefaultVerticalState = false;
                updatePinyin(pinyinList);
            }else {
                mIsDefaultVerticalState = true;
                initVerticalCandidate();
                // Suggestions are cleared only when the keyboard switcher asks for it; otherwise
                // the current ones stay visible.
                if (mKeyboardSwitcher.shouldResetSuggestions()) {
                    setSuggestions(null, false, false, false);
                }
            }
        }

        @Override
        public void onCloudCandidatesRetrieved(String prefix, List<String> cloudCandidatesList, double score) {
            if (mEditWord == null || mEditWord.getEditText().length() == 0) {
                Logger.debug(TAG, "???");
                return;
            }
            cloudCandidates = cloudCandidatesList;
            cloudPrefix = prefix;
            if (cloudCandidatesList != null && cloudCandidatesList.size() > 0) {
                boolean insert = true;
                String cloudCandidate = cloudCandidatesList.get(0);

                // Local list older than 1000 ms, same text as the top local word, or a higher
                // local top score means no insert. For example, a local score of 0.9 against a
                // cloud score of 0.8 keeps the local order.
                if (mList != null && mList.size() > 0) {
                    if (System.currentTimeMillis() - timeLocal > 1000) {
                        insert = false;
                    }

                    if (cloudCandidate.equals(mList.get(0).text)) {
                        insert = false;
                    }

                    if (mList.get(0).score > score) {
                        insert = false;
                    }
                }

                if (insert) {
                    insertCloudCandidate(cloudCandidate);
                } else {
                    handleCloudCandidateResult(prefix, cloudCandidatesList);
                }
            }
        }
    };

    private EnglishRecognitionListener mEnglishRecognitionListener = new EnglishRecognitionListener() {
        @Override
        public void onCandidateListUpdate(List<String> list) {
            List<CandidateWord> totalCandidates = new ArrayList<CandidateWord>();
            if (list != null) {
                for (String text : list) {
                    CandidateWord cw = new CandidateWord();
                    cw.setText((CharSequence) text);
                    cw.setSelected(true);
                    totalCandidates.add(cw);
                }
            }
            handleRetrievedCandiateList(totalCandidates);
            // A one-shot shift is released after each candidate update, but caps lock is left on.
            handleUpdateArrow();
            if ((mInputView.isShifted()) && !mInputView.isCapsLocked()) {
                mInputView.setShifted(false);
            }
        }
    };

    private boolean mIsHardwareAcceleratedDrawingEnabled;

    // The hardware acceleration result is taken once, at construction, before any window exists.
    public LatinIME() {
        mIsHardwareAcceleratedDrawingEnabled = enableHardwareAcceleration();
        Logger.info(TAG, "Hardware accelerated drawing: " + mIsHardwareAcceleratedDrawingEnabled);
    }

    // Keeps a static reference so other classes can reach the running service through getLatinIME;
    // it is null until this is called.
    private static void initContext(LatinIME latinIME) {
        mLatinIME = latinIME;
    }

    public static LatinIME getLatinIME() {
        return mLatinIME;
    }

    public KeyboardSwitcher getKeyboardSwitcher() {
        return mKeyboardSwitcher;
    }

    public ImagineEngine getImagineEngine() {
        return mImagineEngine;
    }

    @Override
    public void setInputView(View view) {
        // The insets updater is created from the root keyboard view as it is at this moment, so
        // that view should be set up before the input view is set.
        super.setInputView(view);
        mInsetsUpdater = ViewOutlineProviderCompatUtils.createInsetsUpdater(mRootKeyboardView);
        updateSoftInputWindowLayoutParameters();
    }

    @Override
    public void updateFullscreenMode() {
        // The framework may reset window layout when fullscreen mode changes, so the layout
        // parameters are applied again here.
        super.updateFullscreenMode();
        updateSoftInputWindowLayoutParameters();
    }

    // Does nothing until the window is known. The window always fills its parent. The input area
    // and the root keyboard view wrap their content in fullscreen mode and fill the parent
    // otherwise, and the input area is pinned to the bottom.
    private void updateSoftInputWindowLayoutParameters() {
        if (mWindow == null) return;
        ViewLayoutUtils.setWindowLayoutHeight(mWindow, WindowManager.LayoutParams.MATCH_PARENT);
        if (mRootKeyboardView != null) {
            View inputArea = mWindow.findViewById(android.R.id.inputArea);
            final int height = isFullscreenMode() ? WindowManager.LayoutParams.WRAP_CONTENT : WindowManager.LayoutParams.MATCH_PARENT;
            // The input area may be missing from the window; in that case only the root keyboard
            // view is resized.
            if (inputArea != null) {
                ViewLayoutUtils.setViewLayoutHeight(inputArea, height);
                ViewLayoutUtils.setLayoutGravity(inputArea, android.view.Gravity.BOTTOM);
            }
            ViewLayoutUtils.setViewLayoutHeight(mRootKeyboardView, height);
        }
    }
}
