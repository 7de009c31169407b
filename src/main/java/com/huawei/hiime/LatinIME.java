/*
 * Runs the whole soft keyboard as an InputMethodService. Keys from the on-screen keyboard or a
 * physical keyboard are gathered into an EditWord. Composing input goes to the QWERTY, nine-key or
 * English recognition wrapper, whose listeners call back here, or to Suggest directly. The results
 * are shown in the horizontal bar, the vertical bar or the matrix view. mCandidateState (idle,
 * input or smart) decides how most keys, deletes and selection updates are treated. Background
 * work reaches the main thread as Messages to ActionHandler, and mLastTextBeforeCursor lets
 * candidate answers for text that has since changed be dropped. onCreate, onCreateInputView,
 * onStartInputView, hideWindow and onDestroy must run in that framework order.
 */
package com.huawei.hiime;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.galvovex.colorfont.manager.ColorFontManager;
import com.galvovex.colorfont.util.ColorFontUtils;
import com.huawei.hianalytics.v2.HiAnalytics;
import com.huawei.hiime.activity.LocationRemindActivity;
import com.huawei.hiime.cloud.CloudCandidatesController;
import com.huawei.hiime.core.EnglishRecognitionListener;
import com.huawei.hiime.core.EnglishRecognitionWrapper;
import com.huawei.hiime.core.LocalCore;
import com.huawei.hiime.core.NineKeyRecognitionListener;
import com.huawei.hiime.core.NineKeyRecognitionWrapper;
import com.huawei.hiime.core.QwertyRecognitionListener;
import com.huawei.hiime.core.QwertyRecognitionWrapper;
import com.huawei.hiime.core.bean.RecognitionWord;
import com.huawei.hiime.core.cloud.NetworkManager;
import com.huawei.hiime.ime.EditWord;
import com.huawei.hiime.ime.LanguageProperties;
import com.huawei.hiime.ime.task.GetInputFieldTextCallable;
import com.huawei.hiime.ime.task.GetSelectedTextCallable;
import com.huawei.hiime.ime.task.GetTextAfterCursorCallable;
import com.huawei.hiime.ime.task.TextExtractionListener;
import com.huawei.hiime.ime.task.TextExtractionRunnable;
import com.huawei.hiime.manager.FunnyChatDataManager;
import com.huawei.hiime.manager.UserDictManager;
import com.huawei.hiime.model.background.BackgroundMgr;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.bean.UpdateSelectionArgs;
import com.huawei.hiime.model.candidate.DefaultCandidateMgr;
import com.huawei.hiime.model.candidate.FixedCandidate;
import com.huawei.hiime.model.candidate.PhoneNumPopWindow;
import com.huawei.hiime.model.candidate.Suggest;
import com.huawei.hiime.model.candidate.multiLingual.MultiLingualEngine;
import com.huawei.hiime.model.constant.KmxLanguage;
import com.huawei.hiime.model.handwrite.FullScreenHandWritePopup;
import com.huawei.hiime.model.handwrite.HandWriteManager;
import com.huawei.hiime.model.handwrite.HandWriteView;
import com.huawei.hiime.model.handwrite.MonitorScreenTouchPopup;
import com.huawei.hiime.model.handwrite.StrokeMgr;
import com.huawei.hiime.model.out.clipboard.ClipBoardWrapper;
import com.huawei.hiime.model.out.contentsensor.DialogText;
import com.huawei.hiime.model.out.imagine.ImagineEngine;
import com.huawei.hiime.model.out.location.ImeLocationManager;
import com.huawei.hiime.model.out.sms.SmsReceivedObserver;
import com.huawei.hiime.model.storage.SettingsChangeObserver;
import com.huawei.hiime.model.storage.cache.InputTextCache;
import com.huawei.hiime.model.storage.cache.SmartCandidateCache;
import com.huawei.hiime.model.storage.prefs.GuidePref;
import com.huawei.hiime.model.storage.prefs.KeyboardStatePref;
import com.huawei.hiime.model.storage.prefs.MiscPref;
import com.huawei.hiime.model.storage.prefs.ProtocolPref;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.model.touch.TouchModel;
import com.huawei.hiime.mvvm.AppExecutors;
import com.huawei.hiime.presenter.CandidateWordContract;
import com.huawei.hiime.presenter.CandidateWordPresenter.CandidateState;
import com.huawei.hiime.presenter.CandidateWordPresenter;
import com.huawei.hiime.report.HWReportManager;
import com.huawei.hiime.report.ReportFirstChoiceRate;
import com.huawei.hiime.report.UMReportManager;
import com.huawei.hiime.ui.RoundCornerScreenAdapter;
import com.huawei.hiime.ui.anim.AnimationHelper;
import com.huawei.hiime.ui.emotion.EmotionMainController;
import com.huawei.hiime.ui.funnyChat.FunnyChatViewController;
import com.huawei.hiime.ui.search.SearchResultViewController;
import com.huawei.hiime.ui.symbol.SymbolViewController;
import com.huawei.hiime.ui.theme.CandidateKeyboardTheme;
import com.huawei.hiime.ui.theme.MatrixCandidateTheme;
import com.huawei.hiime.ui.theme.ThemeManager;
import com.huawei.hiime.ui.view.BubbleHint;
import com.huawei.hiime.ui.view.CandidateViewContainer;
import com.huawei.hiime.ui.view.CloudCandidatePopupWindow;
import com.huawei.hiime.ui.view.ColorFontAndDouTuPopupWindow;
import com.huawei.hiime.ui.view.ComposingEditView;
import com.huawei.hiime.ui.view.ComposingView;
import com.huawei.hiime.ui.view.HorizontalCandidateView;
import com.huawei.hiime.ui.view.InputView;
import com.huawei.hiime.ui.view.KeyboardView;
import com.huawei.hiime.ui.view.LatinKeyboardView;
import com.huawei.hiime.ui.view.MatrixCandidateView;
import com.huawei.hiime.ui.view.NineKeysPopupWindow;
import com.huawei.hiime.ui.view.SearchInputEmptyPopupWindow;
import com.huawei.hiime.ui.view.SkbSwitchBubbleHint;
import com.huawei.hiime.ui.view.VerticalCandidateView;
import com.huawei.hiime.ui.view.VoiceInputPopup;
import com.huawei.hiime.ui.view.guide.GuideController;
import com.huawei.hiime.ui.view.guide.KeyboardPreferencesGuideController;
import com.huawei.hiime.util.CandidateWordUtil;
import com.huawei.hiime.util.EditViewUtil;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.IMEUtil;
import com.huawei.hiime.util.KeyClickEffectUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.RegexUtil;
import com.huawei.hiime.util.SeedUtil;
import com.huawei.hiime.util.SmartUtils;
import com.huawei.hiime.util.SystemUtil;
import com.huawei.hiime.util.TextUtil;
import com.huawei.hiime.util.ViewLayoutUtils;
import com.huawei.hiime.util.compat.ViewOutlineProviderCompatUtils;
import com.huawei.lm.ime.ImeInitManager;
import com.huawei.lm.intelligent.ImeCHSEngine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

@SuppressWarnings({
    "PMD.TooManyMethods","PMD.GodClass", "PMD.ExcessiveClassLength"
})
public class LatinIME extends InputMethodService implements CandidateWordContract.ICandidateWordView,
    BubbleHint.OnCommitBalloonHintListener, KeyboardView.OnKeyboardActionListener, NineKeysPopupWindow.PopupWinTextCommitListener,
    SkbSwitchBubbleHint.OnCommitVerticalBalloonHintListener, VoiceInputPopup.VoiceInputCallback {
    // The two height modes handed to setInputViewHeight: 1 for the normal keyboard and 2 while
    // full-screen handwriting is active. setInputViewHeight compares its argument with
    // Configuration.ORIENTATION_PORTRAIT, which is also 1, so mode 2 always selects the landscape
    // keyboard height from the theme. Callers pass the literal values rather than these names.
    private static final int INPUT_VIEW_MODE_NORMAL = 1;
    
    private static final int INPUT_VIEW_MODE_HAND_WRITING_FULL_SCREEN = 2;

    public static final int DELETE_DELAY_TIME = 0;

    // commitResultText keeps mStringBuilder short. Once the builder holds more than
    // BASE_MAX_LENGTH (40) characters, it drops everything but the last 15 before appending the
    // new text. For example, a 45-character builder keeps characters 30 to 44, then gets the new
    // text appended. The method writes the literal numbers rather than these names.
    private static final int BASE_KEEP_LENGTH = 15;
    
    // handleShift treats a second shift press that comes within 500 ms of the previous one as a
    // lock request. A slower press only toggles shift. The literal 500 is used there.
    private static final long DOUBLE_CLICK_INTERVAL_TIME = 500L;

    // Upper bound on mTextBeforeCursorCache.text. When the cache is longer than 300 characters,
    // commitResultText trims it to its last 300 before appending and marks the cache as cleared.
    private static final int MAX_CACHED_TEXT_COUNT = 300;

    private static final int BASE_MAX_LENGTH = 40;

    // Message codes 1 to 4 are dispatched by ActionHandler. Message 1 carries a candidate list in
    // obj and a display mode in arg1 for updateCandidateWords. Messages 2 and 3 start and stop the
    // candidate bar's loading indicator. Message 4 carries an UpdateSelectionArgs for
    // onUpdateSelectionInternal.
    private static final int MSG_UPDATE_CANDIDATES = 1;

    private static final int MSG_START_LOADING = 2;

    private static final int MSG_STOP_LOADING = 3;

    private static final int MSG_DO_UPDATE_SELECTION = 4;

    // Key codes as onKey sees them: a space arrives as 32 and Enter as 10. Both are routed by
    // value in handleKeyEvent2 and handleKeyEvent3.
    public static final int KEYCODE_SPACE = ' ';

    public static final int KEYCODE_ENTER = '\n';

    // Time window in milliseconds for counting repeated deletes. onKey and onKeyUp reset
    // mDeleteCount unless the key is delete and arrives within 200 ms of the previous key.
    private static final int QUICK_PRESS = 200;

    // Message 9 drives commitTextOneByOne. Its data bundle holds the remaining text under
    // KEY_COMMIT_TEXT and the per-character delay under KEY_COMMIT_DELAY_TIME. The handler passes
    // both back into commitTextOneByOne, so each message commits one more character.
    private static final int MSG_SUBMIT_VERIFY_CODE = 9;

    // Posted by sendUpDeleteMsg when the delete key is released. ActionHandler then runs
    // handleUpDelete, which queries candidates once after a run of deletes instead of after every
    // single one.
    private static final int MSG_UP_DELETE = 1008;

    // Posted by sendLongPressDeleteMsg and re-posted by handleLongPressDelete after every repeat.
    // A long press therefore keeps deleting in a loop until removeLongPressDeleteMsg removes the
    // pending message.
    private static final int MSG_LONG_PRESS_DELETE = 1000;

    // Offset that onKeyUp adds to a physical letter key code to get its lower-case character.
    // KeyEvent.KEYCODE_A is 29, and 29 + 68 = 97, which is 'a'. KEYCODE_Z is 54 and maps to 122,
    // which is 'z'.
    private static final int PHYSICAL_KEYBOARD_MAP_VALUE = 68;

    // Sent by onCandidateWordsUpdate with a non-success ResponseCode in obj. ActionHandler hands
    // the code to doUpdateEmptySmartCandidates, which shows the matching toast and clears the bar.
    private static final int MSG_EMPTY_SMART_CANDIDATES = 11;

    // 标点预测
    public static final String PUNCTUATION_PREDICTION = "，。？！…:";

    // Handled by handleShowCloudCandidate. The message obj is a map with "word" and "pinyin" keys,
    // and arg1 chooses between the cloud popup and an insert position in the list.
    public static final int MSG_SHOW_CLOUD_CANDIDATE = 1023;

    // Guide messages 100, 101 and 102 go through ActionHandler.handleOtherMsg to the symbol-lock,
    // cursor-move and language-key guides. setSymbolViewVisibility and doCursorMoveGuideAnimation
    // post the first two by their literal values.
    private static final int MSG_GUIDE_SYMBOL_LOCK = 100;

    private static final int MSG_GUIDE_CURSOR_MOVE = 101;

    public static final int MSG_GUIDE_LANGUAGE = 102;

    // Delayed by enterHandWriteMode when the input view has just been created. handleFullscreenMsg
    // then enters full-screen handwriting, but only if the handwriting keyboard is still the
    // current one.
    private static final int MSG_ENTER_FULLSCREEN_HANDWRITE = 1010;

    // The hashCode of a one-character String equals that character's code. isNeedShowSmartFlower
    // and isNeedQwertyEnUpper compare that hashCode with 10, which is '\n'.
    private static final int LINEFEED_HASHCODE = 10;

    private static final String KEY_COMMIT_TEXT = "text";

    private static final String KEY_COMMIT_DELAY_TIME = "delayMillis";

    public static final boolean SUPPORT_INPUT_LANGUAGE_CHS = true;

    public static final boolean SUPPORT_INPUT_LANGUAGE_CHT = true;

    private static final int NOTIFY_DATASETCHANGED = 1013;

    // A long-press delete repeats every 70 ms. After more than DELETE_ACCELERATE_AT (10) repeats
    // that each deleted confirmed text, handleLongPressDelete shortens the interval to 50 ms. The
    // literals appear in that method.
    private static final int LONG_DELETE_DELAY = 70;

    private static final int ACCELERATE_LONG_DELETE_DELAY = 50 ;

    private static final int DELETE_ACCELERATE_AT = 10;

    // Message 1022 runs handleUpdateCouldCandidate, message 1021 refreshes the candidate bar's
    // arrows through handleUpdateArrow, and message 1020 sets mIsNeedProcess back to true.
    private static final int MSG_UPDATE_CLOUD_CANDIDATE = 1022;

    private static final int MSG_UPDATE_ARROW = 1021;

    public static final int MSG_KEYBOARD_LOAD_COMPLETED = 1020;

    private static final String TAG = "LatinIME";

    // Per-character delay for prefix-match candidates of type 7. onPrefixMatchCandidateWordClick
    // commits these one character at a time through message 9.
    private static final int PREFIX_MATCH_COMMIT_DELAY = 40;

    // setOutInsets extends the touchable region this many pixels below the input view height minus
    // the navigation bar.
    private static final int EXTENDED_TOUCHABLE_REGION_HEIGHT = 100;

    private static final boolean TRACE = false;

    // Delete and zoom buttons of the handwriting panel. enterHandWriteMode installs their
    // listeners, and updateWriteDeleteAndZoomLayoutParams sets their padding and margins.
    private ImageView mWriteDelete, mWriteZoom;

    // Back-key confirmation flag. In input state the first back press only shows a toast and sets
    // this flag, so the next back press reaches the framework. Any other key passed to onKeyDown
    // clears it, and so do showWindow and handleQwertyKeyboardInput.
    private boolean mIfNeedBack;

    // Window of the input method dialog, fetched in onCreate. It stays null if getWindow()
    // returned null, and every user checks for that before changing layout or touch flags.
    private Window mWindow;

    // Built in setInputView for mRootKeyboardView. All insets methods push the computed Insets
    // through it, so they rely on setInputView having run first.
    private ViewOutlineProviderCompatUtils.InsetsUpdater mInsetsUpdater;

    private RoundCornerScreenAdapter mRoundCornerScreenAdapter;

    private FullScreenHandWritePopup mFullScreenHandWritePopup;

    private MonitorScreenTouchPopup mScreenTouchPopup;

    private VoiceInputPopup mVoiceInputPopup;

    private HandWriteManager mHandWriteManager;

    // Static handle to the running service. It is set in onCreate and cleared in onDestroy, so
    // getLatinIME returns null before creation and after destruction.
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

    // Wall-clock time of the last shift press, which handleShift compares against to detect a
    // double press.
    private long mStartTime;

    // Uptime of the last soft or physical key. onKey and onKeyUp compare the next key against it
    // to decide whether mDeleteCount keeps counting.
    private long mLastKeyTime;

    // Start time of the current handwriting recognition, logged by handleWriteResult as the
    // recognition duration.
    private long mHandwriteRegStart;

    // Running copy of text committed before the cursor. commitResultText appends to it and
    // deleteResultText removes its last character. An empty or missing text makes deleteResultText
    // set mShouldRefreshTextBeforeCursor.
    private TextBeforeCursorCache mTextBeforeCursorCache = new TextBeforeCursorCache();

    // Recently committed text. commitResultText trims it, and clearResultText empties it when the
    // cursor moves somewhere this service did not put it.
    private StringBuilder mStringBuilder = new StringBuilder();

    // commitResultText and handleDeleteOperateWhenNotInput set this to false, so the selection
    // update caused by their own edit does not clear mStringBuilder. onUpdateCommitAll sets it
    // back to true after each update.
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

    // imeOptions of the current editor, captured in onStartInputView. It is passed to every
    // loadKeyboard call that takes options, so the Enter key and layout match the field.
    private int mImeOptions;

    private ColorFontAndDouTuPopupWindow mColorFontAndDouTuPopupWindow;

    // for search input
    private SearchInputEmptyPopupWindow mSearchInputEmptyPopupWindow;

    // The text being composed. It holds the confirmed text before the composition, the edit text,
    // its original and converted segments, and the pinyin and candidate limits. resetEditWord
    // resets it whenever a composition ends.
    private EditWord mEditWord = new EditWord();

    public Resources mResources;

    private int mNavigationBarHeight;

    private View mInitingView;

    // Candidate bar state. STATE_INPUT means a composition is in progress, and STATE_SMART means
    // smart or associated candidates are shown. After the initial value, only setCandidateState
    // assigns it, which keeps the engine reset and the arrow refresh in one place.
    private CandidateWordPresenter.CandidateState mCandidateState = CandidateWordPresenter.CandidateState.STATE_IDLE;

    private KeyboardPreferencesGuideController mKeyboardPreferencesGuideController = null;

    // Tracks commits and spaces so that appendAutoSpace can decide whether to add a space before
    // the next symbol. Delete and the handwriting delete button reset it.
    private AutoCommitSpaceClass mAutoAddSpace = new AutoCommitSpaceClass(this);

    private boolean mKeyboardIsQwertyLayout = true; // default qwerty layout

    private List<CandidateWord> mSuggestions = new ArrayList<>();

    // Editor of the current field. onStartInputView keeps the previous value when it returns early
    // for a restart with the same inputType and imeOptions.
    private EditorInfo mEditorInfo = null;

    private ImagineEngine mImagineEngine = null;

    private String mSystemLocale;

    // All delayed and cross-thread work goes through this handler. mSmsObserver is built with the
    // handler held at construction, so a later setHandler does not reach that observer.
    private Handler mHandler = new ActionHandler(this);

    private SmsReceivedObserver mSmsObserver = new SmsReceivedObserver(this, mHandler);

    private MyOrientationDetector mOrientationDetector;

    // Orientation seen at onCreate or at the last configuration change. A change in orientation
    // finishes the composing text in the editor.
    private int mOrientation;

    private LinearLayout mOtherViewContainer;

    // Set when a delete empties the edit word. handleDeleteOperate then returns at once, so the
    // remaining repeats of that long press do nothing instead of deleting confirmed text. It is
    // cleared on key up, on new input and by removeLongPressDeleteMsg.
    private boolean mLongDeleteInputStateStop = false;

    private boolean mLongPressDeleteFlag = false; // 判断是不是长按删除键

    // Smart candidates that were last shown. They are used to rebuild the bar after the matrix
    // closes and to fill the matrix in expandCandidates. onStartInputView, hideWindow and the
    // smart click handlers clear it.
    private List<CandidateWord> mSmartCandidatesList = new ArrayList<>();

    // Cursor positions recorded when this service submits composing or committed text.
    // onUpdateChangeCursor consumes matching entries, so the selection updates that these writes
    // cause are skipped.
    private List<Integer> mSubmitTextChangeCursorList = new ArrayList<>();

    private LanguageSwitcher mLanguageSwitcher;

    private List<CandidateWord> mCandidateWords = new ArrayList<>();

    private boolean mIsNeedProcess = true;

    private CloudCandidatesController mCloudCandidatesController;

    private List<String> mSubmitNotPyChangeCursorList = new ArrayList<>();

    // Whether the key-up after deletes must query candidates again. A long press deletes without
    // querying and leaves it true. A single tap on a recognition keyboard has already queried, so
    // it sets the flag to false.
    private boolean mIsNeedUpdateSuggestionWordAfterDelete = true;

    // Short words committed from type-0 candidates: one regex match and at most 8 characters.
    // handleDeleteOperateWhenNotInput drops the last entry when the deleted text equals it.
    private List<String> mTempUserDictCache = new ArrayList<>(); // 用户词典

    // Deleted characters in document order, kept by handleDeleteOperateWhenNotInput. New typing
    // and hideWindow empty it.
    private StringBuffer mDelelteContentCache = new StringBuffer();

    // True from onCreateInputView until handleFullscreenMsg runs. While it is set,
    // enterHandWriteMode delays full-screen handwriting by 1000 ms instead of entering it at once
    // on a view that was just built.
    private boolean mEnterOnCreateInputView = false;

    // Set by swipeStart outside input state. While it is true, onUpdateSelectionInternal does not
    // refresh candidates, and swipeFinish refreshes them once at the end of the swipe.
    private boolean mIsSwipeMode = false;

    //是否为第二个中文双引号
    private boolean mSecondQuotationMarkCnLeft = true;

    // True when the nine-key pinyin list is empty and the vertical bar shows default punctuation.
    // handleVertCandidateClickOperateDirect then commits vertical taps as symbols.
    private boolean mIsDefaultVerticalState;

    // Counts the consecutive non-input deletes of one long press. Above 10, handleLongPressDelete
    // shortens the repeat interval to 50 ms.
    private int mDeleteCount;

    // Text before the cursor that the last candidate request was made for. onCandidateWordsUpdate
    // drops any answer that carries other text. Null forces the next extraction to request
    // candidates even if the text is unchanged.
    private String mLastTextBeforeCursor = null;

    // Full field text seen at the last extraction. doCursorMoveGuideAnimation compares against it
    // to tell a pure cursor move from an edit.
    private String mLastFullText = null;

    // Set from isHighlight in onCandidateWordsUpdate. The next onUpdateSelectionInternal call
    // clears it and returns without doing anything else.
    private boolean mIgnoreUpdateSelection = false;

    //是否语音全屏输入
    private boolean mIsFullScreenByVoice = false;

    //是否是输入联想词
    private boolean mIsComposingView = true;

    // Used only for English composing. It is true while the cursor sits inside the composing
    // region but not at its end. The next typed character or delete then commits and ends the
    // composition first.
    private boolean shouldEditComposing = false;

    // Set by handleReset and resetEditWord, and cleared when new letters or digits reach a
    // recognition wrapper. While it is set, handleCloudCandidateResult only dismisses the cloud
    // popup.
    private boolean shouldHideCloudCandidate = false;

    SettingsChangeObserver.SettingsChangeProcessor mSettingChangeProcessor
        = new SettingsChangeObserver.SettingsChangeProcessor() {
        // The auto-capitalisation setting maps to the edit word's selection start: 1 when it is on
        // and 0 when it is off.
        @Override protected void onAutoCapChanged() {
            if (Settings.getInstance().isAutoCap()) {
                mEditWord.setSelectionStart(1);
            } else {
                mEditWord.setSelectionStart(0);
            }
        }

        @Override protected void onCloudCandidateChanged(String value) {
            if (null != mCloudCandidatesController) {
                mCloudCandidatesController.onSettingChanged(value);
            }
        }
    };

    // Receives the QWERTY pinyin engine's callbacks. It keeps the last local list and the time it
    // arrived, so that a later cloud result can decide between joining the list and appearing in
    // the popup.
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
            // Order matters here. The final text is committed first and any composing region
            // finished, and only then is the batch edit closed. After a candidate tap, that batch
            // edit is the one handleQwertyCnAnd9keyCandidateClickOperate opened before calling
            // selectCandidate. Candidates are then requested with the submitted text as the
            // candidate word, and the engine is reset.
            submitResultText(submittedText);
            finishComposingText();
            getCurrentInputConnection().endBatchEdit();
            initCandidates(false, true, false, submittedText, null);

            QwertyRecognitionWrapper.getInstance().reset();
        }

        @Override
        public void onCandidateListUpdate(List<RecognitionWord> list) {
            Logger.debug(TAG, "list.size()=" + list.size());
            mList = list;
            timeLocal = System.currentTimeMillis();
            if (list.size() > 0) {
                Logger.debug(TAG, "list.size() first=" + list.get(0).text);
            }
            // Only candidates with non-empty text are kept, and each is marked selected.
            totalCandidates = new ArrayList<CandidateWord>();
            for (RecognitionWord word : list) {
                if (word.text != null && word.text.length() != 0) {
                    CandidateWord cw = new CandidateWord();
                    cw.setText(word.text);
                    cw.setSelected(true);
                    totalCandidates.add(cw);
                }
            }
            // The colour-font popup previews the part the engine has already selected plus the top
            // candidate.
            if (list.size() > 0) {
                showColorFontView(QwertyRecognitionWrapper.getInstance().getSelectedWord() + list.get(0).text);
            }
            handleRetrievedCandiateList(totalCandidates);

                // A cloud result kept from an earlier callback is checked again against the new
                // list, except while the editable composing popup is open.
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
            // Cloud results are ignored while the composing popup is in edit mode or when nothing
            // is being composed.
            if (isComposingEditViewShowing() || mEditWord == null || mEditWord.getEditText().length() == 0) {
                return;
            }

            cloudCandidates = cloudCandidatesList;
            cloudPrefix = prefix;
            if (cloudCandidatesList != null && cloudCandidatesList.size() > 0) {
                boolean insert = true;
                String cloudCandidate = cloudCandidatesList.get(0);

                // The top cloud word is inserted as the first candidate when there is no local
                // list. It is also inserted when the local list arrived within the last 1000 ms,
                // its top text differs and its top score is not higher. Example: a local top
                // scored 0.7 that arrived 300 ms ago against a different cloud word scored 0.9
                // gives insertion. A local score of 0.95 sends the word to the popup instead.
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

    // Plays the same role as the QWERTY listener for the nine-key engine. It also receives the
    // pinyin list that the vertical bar shows.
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
            // Unlike the QWERTY path, the vertical bar is reset too, because it may still hold the
            // pinyin list of the finished composition.
            initVerticalCandidate();

            NineKeyRecognitionWrapper.getInstance().reset();
        }

        @Override
        public void onCandidateListUpdate(List<RecognitionWord> list) {
            Logger.debug(TAG, "list.size()=" + list.size());
            mList = list;
            timeLocal = System.currentTimeMillis();
            // An empty list means the engine has nothing left to compose, so handleReset clears
            // the composition and the engines.
            if (list.size() == 0) {
                handleReset();
                return;
            }
            totalCandidates = new ArrayList<CandidateWord>();
            for (RecognitionWord word : list) {
                    CandidateWord cw = new CandidateWord();
                    cw.setText(word.text);
                    cw.setSelected(true);
                    totalCandidates.add(cw);
            }
            showColorFontView(NineKeyRecognitionWrapper.getInstance().getSelectedWord() + list.get(0).text);
            handleRetrievedCandiateList(totalCandidates);
            if (cloudCandidates != null) {
                handleCloudCandidateResult(cloudPrefix, cloudCandidates);
            }
        }

        @Override
        public void onPinyinListUpdate(List<String> list) {
            List<CandidateWord> pinyinList = null;

            // Pinyin is shown only in input state. In any other state the list counts as empty and
            // the default punctuation returns to the vertical bar.
            if (CandidateWordPresenter.CandidateState.STATE_INPUT == mCandidateState) {
                pinyinList = CandidateWordUtil.toCandidateWords(list);
            }
            // The selection is cleared in both the horizontal and the vertical bar before either
            // of them changes content.
            setCandidateSelectedIndex(-1);
            if (EmptyUtil.isNotEmpty(pinyinList)) {
                mIsDefaultVerticalState = false;
                updatePinyin(pinyinList);
            }else {
                mIsDefaultVerticalState = true;
                initVerticalCandidate();
                // On numeric-like keyboards the horizontal bar is emptied as well when no pinyin
                // remains.
                if (mKeyboardSwitcher.isNumericLike()) {
                    setSuggestions(null, false, false, false);
                }
            }
        }

        @Override
        public void onCloudCandidatesRetrieved(String prefix, List<String> cloudCandidatesList, double score) {
            // Uses the same insertion rule as the QWERTY listener, but without the check for the
            // editable composing popup.
            if (mEditWord == null || mEditWord.getEditText().length() == 0) {
                Logger.debug(TAG, "???");
                return;
            }
            cloudCandidates = cloudCandidatesList;
            cloudPrefix = prefix;
            if (cloudCandidatesList != null && cloudCandidatesList.size() > 0) {
                boolean insert = true;
                String cloudCandidate = cloudCandidatesList.get(0);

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
            // English engine results replace the candidates, with every entry marked selected.
            // Afterwards a one-shot shift (shifted but not locked) is released, so only the first
            // letter was upper case.
            List<CandidateWord> totalCandidates = new ArrayList<CandidateWord>();
            if (list != null) {
                for (String text : list) {
                    CandidateWord cw = new CandidateWord();
                    cw.setText(text);
                    cw.setSelected(true);
                    totalCandidates.add(cw);
                }
            }
            handleRetrievedCandiateList(totalCandidates);
            handleUpdateArrow();
            if ((mInputView.isShifted()) && !mInputView.isShiftLocked()) {
                mInputView.setShifted(false);
            }
        }
    };

    private boolean mIsHardwareAcceleratedDrawingEnabled;

    public LatinIME() {
        // enableHardwareAcceleration is the InputMethodService call that asks for a
        // hardware-accelerated window. Its result is kept for isHardwareAcceleratedDrawingEnabled.
        mIsHardwareAcceleratedDrawingEnabled = enableHardwareAcceleration();
        Logger.info(TAG, "Hardware accelerated drawing: " + mIsHardwareAcceleratedDrawingEnabled);
    }

    // Static setter for mLatinIME. onCreate calls it with this, and onDestroy calls it with null.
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

    // The framework calls this with the view returned by onCreateInputView, so mRootKeyboardView
    // is already set when the insets updater is built.
    @Override
    public void setInputView(View view) {
        super.setInputView(view);
        mInsetsUpdater = ViewOutlineProviderCompatUtils.createInsetsUpdater(mRootKeyboardView);
        updateSoftInputWindowLayoutParameters();
    }

    @Override
    public void updateFullscreenMode() {
        super.updateFullscreenMode();
        updateSoftInputWindowLayoutParameters();
    }

    // The IME window always fills the screen height. In fullscreen (extract) mode the input area
    // and the root view wrap their content, otherwise they fill the window, and the input area is
    // pinned to the bottom. onComputeInsets then limits what is visible and touchable.
    private void updateSoftInputWindowLayoutParameters() {
        if (mWindow == null) return;
        ViewLayoutUtils.setWindowLayoutHeight(mWindow, WindowManager.LayoutParams.MATCH_PARENT);
        if (mRootKeyboardView != null) {
            View inputArea = mWindow.findViewById(android.R.id.inputArea);
            final int height = isFullscreenMode() ? WindowManager.LayoutParams.WRAP_CONTENT : WindowManager.LayoutParams.MATCH_PARENT;
            if (inputArea != null) {
                ViewLayoutUtils.setViewLayoutHeight(inputArea, height);
                ViewLayoutUtils.setLayoutGravity(inputArea, android.view.Gravity.BOTTOM);
            }
            ViewLayoutUtils.setViewLayoutHeight(mRootKeyboardView, height);
        }
    }

    // Setup order matters here. When the theme's orientation disagrees with the configuration, the
    // theme is reloaded first so later dimension reads match. Languages are refreshed before the
    // KeyboardSwitcher is built and handed the switcher. Suggest exists before the presenter is
    // created, and the engines are loaded before onCreateInputView can deliver keys.
    @Override
    public void onCreate() {
        Logger.info("LatinIME", "enter LatinIME onCreate, version = " + SystemUtil.getVersionName());
        super.onCreate();

        // getWindow() returns the soft input dialog, whose Window is kept for layout and touch
        // flag changes.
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
        mThemeManager.setWindowDimension2();

        // Initialize keyboard
        mLanguageSwitcher = LanguageSwitcher.getInstance();

        SettingsChangeObserver observer = SettingsChangeObserver.getInstance();
        observer.register();
        observer.setProcessor(mSettingChangeProcessor);

        IMEUtil.init(true);

        // refresh languages setting
        mLanguageSwitcher.refreshLanguages();
        mKeyboardSwitcher = new KeyboardSwitcher(LatinIME.this);
        mKeyboardSwitcher.setLanguageSwitcher(mLanguageSwitcher);
        mSystemLocale = configuration.locale.toString();
        mLanguageSwitcher.setUserLocale(configuration.locale);

        // initialize candidate words
        String localeCode = mLanguageSwitcher.getCurrentLanguageCode();
        // Without a stored keyboard language, the system locale decides which locale Suggest is
        // created under.
        if (localeCode == null) {
            localeCode = configuration.locale.toString();
        }
        initSuggest(localeCode);
        mCandidateWordPresenter = new CandidateWordPresenter(this);
        // The password, URL and email candidates offer the words of the asset.
        DefaultCandidateMgr.getInstance().loadDefaultCandidateWords();
        // Watches the system clipboard, so copied text is offered as a candidate.
        ClipBoardWrapper.getInstance().init(this);
        // Loads the local engine's dictionaries, which every keyboard's recognition needs.
        QwertyRecognitionWrapper.getInstance().init();
        // Copies the engines' dictionaries into the files directory and opens the handwriting recogniser on them.
        ImeInitManager.getmImeInitManager().init(this, false);
        ImeInitManager.getmImeInitManager().loadHandWriteDict(this);
        // Smart candidates that need the position locate on this thread; new messages are read for them.
        ImeLocationManager.getInstance().startLocationThread();
        getContentResolver().registerContentObserver(SmsReceivedObserver.inboxUri, true, mSmsObserver);

        mImagineEngine = ChocolateApp.getInstance().getImagineEngine();

        BackgroundMgr.getInstance().updateDict();
        BackgroundMgr.getInstance().register(this);
        HWReportManager.getInstance().init();
        // The funny chat panel reads its categories when the input view is built.
        FunnyChatDataManager.getInstance().init(this);
        // The cloud controller is handed mHandler as its result handler, so its results reach this
        // service on the main thread.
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

    // Suggest is obtained while the resources' locale is temporarily the keyboard language. The
    // saved system locale is then put back, so only that one call sees the switched configuration.
    private void initSuggest(String localeCode) {
        Resources orig = getResources();
        Configuration conf = orig.getConfiguration();
        Locale saveLocale = conf.locale;
        conf.locale = new Locale(localeCode);
        // 临时切换到键盘的语言
        orig.updateConfiguration(conf, null);
        mSuggest = Suggest.getInstance();
        // 切回系统的语言
        conf.locale = saveLocale;
        orig.updateConfiguration(conf, null);
    }

    // When the client unbinds while the keyboard is up, the composing and cloud popups are closed
    // and the window hidden. The editor is then told through a private command that intelligent
    // composing is off. This matches the true value that handleQwertyKeyboardInput sends when a
    // composition starts.
    @Override
    public void onUnbindInput() {
        Logger.debug("LatinIME", "enter onUnbindInput");
        if (isInputViewShown()) {
            Logger.debug("LatinIME", "onUnbindInput(), requestHideSelf");
            dismissComposingView();
            dismissCloudCandidateView();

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
        // An open voice popup is told that the network changed, so it can update its own state.
        if (null != mVoiceInputPopup && mVoiceInputPopup.isShowing()) {
            mVoiceInputPopup.onNetworkChanged();
        }
    }

    // Teardown roughly mirrors onCreate. Pending handler messages are removed early, so a delayed
    // delete, guide or one-by-one commit cannot run against a destroyed service. mLatinIME is
    // cleared before the singletons are unregistered and released.
    @Override
    public void onDestroy() {
        Logger.debug("LatinIME", "enter onDestroy");
        destroyEmotionMainController(true);
        destroyFunnyChatController();
        if (mCloudCandidatesController != null) {
            mCloudCandidatesController.release();
        }
        // destroy preferences guide
        destroyKeyboardPreferencesGuideController();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        initContext(null);
        SettingsChangeObserver.getInstance().unregister();
        BackgroundMgr.getInstance().unregister(this);
        HWReportManager.getInstance().stopReporting();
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
        mCandidateWordPresenter.unregisterClipListener();
        ClipBoardWrapper.getInstance().destroy();
        ImeLocationManager.getInstance().destroy();
        getContentResolver().unregisterContentObserver(mSmsObserver);
        if (mRoundCornerScreenAdapter != null) {
            mRoundCornerScreenAdapter.unregisterObserver();
            mRoundCornerScreenAdapter = null;
        }
        super.onDestroy();
        Logger.debug("LatinIME", "exit onDestroy");
    }

    // A configuration change drops every transient state: handwriting strokes, full-screen
    // handwriting, the candidate state and the remembered text before the cursor. Because of the
    // last one, the next extraction requests candidates again. The keyboard cache is cleared and
    // the theme reloaded before super runs, so anything rebuilt afterwards uses the new
    // dimensions.
    @Override
    public void onConfigurationChanged(Configuration configuration) {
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
        String lang = configuration.locale.toString();
        // Only a real system locale change is forwarded to the language switcher.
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

        ChocolateApp.getInstance().updateScreenSize();
        mThemeManager.setWindowDimension2();
        mKeyboardSwitcher.clearKeyboardCache();
        dismissComposingView();
        dismissCloudCandidateView();

        if (mVoiceInputPopup != null) {
            if (mVoiceInputPopup.isShowing()) {
                mVoiceInputPopup.hide();
            }
            mVoiceInputPopup.release();
        }
        mThemeManager.reload();
        super.onConfigurationChanged(configuration);
        if (GuideController.getInstance().isGuideShowing()) {
            GuideController.getInstance().dismissGuide();
        }
        Logger.debug("LatinIME", "exit onConfigurationChanged");
    }

    // When needHideView is true (from onDestroy), the controller is dropped. When it is false (a
    // configuration change), only its views are hidden, and onCreateInputView builds a new
    // controller anyway.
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

    // The strip height comes from the theme's dimension info and is scaled with
    // SystemUtil.scaleForPortrait before being applied to the container.
    private void setCandidatesViewHeight() {
        float candidatesHeight = mThemeManager.getKeyboardDimenInfo().getCandidateStripHeight();

        int scaledHeight = SystemUtil.scaleForPortrait(candidatesHeight);

        ViewGroup.LayoutParams lp = mCandidateViewContainer.getLayoutParams();
        lp.height = scaledHeight;
        mCandidateViewContainer.setLayoutParams(lp);
    }

    public void setHandWriteLayoutParams(int width, int height) {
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
        // The popups are created first, then the previous container is emptied and a new root view
        // is inflated. initInputViews needs mRootKeyboardView, and initCandidateView follows it.
        // initSymbolViewController needs both the input container and the candidate container, so
        // it runs after them. The emotion, funny chat and search controllers are rebuilt for every
        // new root view.
        Logger.debug("LatinIME", "enter onCreateInputView");
        mNavigationBarHeight = SystemUtil.getNavigationBarHeight();
        initComposingPopupWindow();
        initColorFontPopupWindow();
        initCloudCandidatePopupWindow();
        initSearchInputEmptyPopWindow();
        // Marks the view as fresh, so enterHandWriteMode delays full-screen handwriting until
        // message 1010 arrives.
        mEnterOnCreateInputView = true;

        if (mInputViewContainer != null) {
            mInputViewContainer.destroyDrawingCache();
            mInputViewContainer.removeAllViews();
        }
        mRootKeyboardView = (InputView) View.inflate(this, R.layout.input_9keys, null);
        Logger.debug("LatinIME", "mRootKeyboardView: " + mRootKeyboardView);
        initInputViews();

        initCandidateView();

        // 初始化符号键盘
        initSymbolViewController();

        mEmotionMainController = new EmotionMainController(mRootKeyboardView);
        mFunnyChatViewController = new FunnyChatViewController(mRootKeyboardView);
        mSearchResultViewController = new SearchResultViewController(mRootKeyboardView);
        // The preferences guide controller survives view re-creation and is only rebuilt after
        // destroyKeyboardPreferencesGuideController has cleared it.
        if (mKeyboardPreferencesGuideController == null) {
            mKeyboardPreferencesGuideController = new KeyboardPreferencesGuideController();
        }

        mRoundCornerScreenAdapter.refreshInputView();
        Logger.debug("LatinIME", "exit onCreateInputView");

        Logger.debug("LatinIME", "UMeng before init");
        UMConfigure.init(LatinIME.this, "YOUR_UMENG_APPKEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        Logger.debug("LatinIME", "UMeng after init");
        return mRootKeyboardView;
    }

    /**
     * 进入表情界面.
     */
    public void showEmotionView() {
        // The emotion panel replaces both the keyboard container and the candidate bar.
        // onComputeInsets then measures the panel's height instead of the keyboard's.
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
        // While the preferences guide is shown nothing is restored, so the guide keeps the screen.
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

        // Unlike the other hide methods, this one also shows the candidate bar's smart flower
        // again.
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
        // The initial height uses value 1, which setInputViewHeight treats as portrait. The
        // keyboard view and the switcher are bound to each other. This service listens for key
        // actions, vertical balloon hints and popup commits, and owns the voice, full-screen
        // handwriting and touch-monitor popups built on the keyboard view.
        mInputViewContainer = (RelativeLayout) mRootKeyboardView.findViewById(R.id.input_view_layout_root);
        mKeyboardViewParent = mInputViewContainer.findViewById(R.id.keyboard_view_parent);
        mKeyboardViewParent.setBackgroundColor(mThemeManager.getCommonTheme().getGrayColor());
        setInputViewHeight(1);

        if (null != mInputView) {
            mInputView.destroyDrawingCache();
        }
        mInputView = (LatinKeyboardView) mInputViewContainer.findViewById(R.id.keyboardView9Keys);
        mCandidateViewVert = (VerticalCandidateView) mInputViewContainer.findViewById(R.id.candidatesVert);
        mCandidateViewVert.setBackgroundResource(mThemeManager.getVerticalCandidateTheme().getKeyBackgroundRes());
        mCandidateViewVert.setService(this);

        // 绑定控制该键盘View的控制器
        mKeyboardSwitcher.setKeyboardView(mInputView);
        mInputView.setKeyboardSwitcher(mKeyboardSwitcher);
        mInputView.setService(this);
        mInputView.setOnKeyboardActionListener(this);

        mVoiceInputPopup = new VoiceInputPopup(this, mInputView);
        mVoiceInputPopup.setCallback(this);
        mFullScreenHandWritePopup = new FullScreenHandWritePopup(this, mInputView);

        mScreenTouchPopup = new MonitorScreenTouchPopup(this);

        mFullScreenHandWritePopup.setService(this);

        mInputView.setVerticalBalloonHintCommitListener(this);
        mInputView.setPopupWinTextCommintListener(this);
        Keyboard keyboard = mInputView.getKeyboard();
        // Only a LatinKeyboard can be enabled or disabled. The layout flag it receives defaults to
        // true.
        if (keyboard instanceof LatinKeyboard) {
            ((LatinKeyboard) keyboard).setEnabled(mKeyboardIsQwertyLayout);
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
        // Switches the composing display to the editable popup (mIsComposingView becomes false).
        // Its collapse action shows the read-only popup again with the given text and sets the
        // flag back. The cloud popup is closed once the editable popup shows.
        mIsComposingView = false;
        if (null != mComposingEditView) {
            mComposingEditView.dismiss();
        }

        mComposingEditView = new ComposingEditView(this);
        mComposingEditView.setComposingText(oldText);
        mComposingEditView.setCollapseClickListener(new ComposingEditView.OnComposingCollapseClickListener() {
            @Override
            public void onClick(String oldText) {
                if (null != mComposingView) {
                    mComposingView.show(mCandidateViewContainer, oldText, isFullscreenMode());
                    mIsComposingView = true;
                }
            }
        });

        mComposingEditView.show(mCandidateViewContainer, oldText, isFullscreenMode());

        dismissCloudCandidateView();

    }

    /**
     * 初始化撰写提示框.
     */
    void initComposingPopupWindow() {
        // Tapping the read-only composing popup opens the editable one and hides the colour-font
        // popup. Nothing happens when the current keyboard mode disables extra features.
        if (null != mComposingView) {
            mComposingView.dismiss();
        }

        mComposingView = new ComposingView(this);
        mComposingView.setClickListener(new ComposingView.OnComposingViewClickListener() {
            @Override
            public void onClick(String oldText) {

                if (mKeyboardSwitcher.isExtraModeDisabled()) {
                    return;
                }

                initComposingEditPopupWindow(oldText);

                mComposingView.hide();

                dismissColorFontPop();
            }
        });
    }

    /**
     * 初始化云候选弹框.
     */
    private void initCloudCandidatePopupWindow() {
        // Any existing popup is hidden before it is replaced. A tap on the new popup commits the
        // cloud word through handleCouldCandidateClicked.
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
        // The colour-font popup closes itself when tapped. showColorFontView decides when it
        // appears.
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

    public void showSearchInputEmptyPopWindow() {
        if (mSearchInputEmptyPopupWindow == null) {
            return;
        }
        mSearchInputEmptyPopupWindow.showSearchInputEmptyView(mCandidateViewContainer, isFullscreenMode());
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

    // Posted to the main thread, so background initialisation can call it safely with respect to
    // view access.
    public void showInitingView() {
        if (mInitingView != null) {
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

    // The initialising overlay reflects LocalCore.isInitializing at the time the view is created.
    // showInitingView and hideInitingView update it later from any thread.
    private void initCandidateView() {
        Logger.info("LatinIME", "enter initCandidateView");
        mCandidateViewContainer = (CandidateViewContainer) mRootKeyboardView.findViewById(R.id.candidate_layout_root);
        mInitingView = mRootKeyboardView.findViewById(R.id.view_in_init);
        if (LocalCore.getInstance().isInitializing()) {
            mInitingView.setVisibility(View.VISIBLE);
        } else {
            mInitingView.setVisibility(View.GONE);
        }
        setCandidatesViewHeight();
        mCandidateViewContainer.setBackgroundColor(mThemeManager.getHorizontalCandidateTheme().getGrayColor());
        mCandidateViewContainer.bindViews(this, ChocolateApp.getInstance().getScreenWidth());
        // Keep the popups and the keyboard aligned with the candidate bar when it moves
        mCandidateViewContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                int oldRight, int oldBottom) {
                if (mCloudCandidateWindow != null) {
                    mCloudCandidateWindow.updatePosition(top, right);
                }
                if (mComposingView != null) {
                    mComposingView.updatePosition(top);
                }
                if (mInputView != null) {
                    // The keyboard is shifted by the change in the bar's top edge, so the two stay
                    // together when the bar moves.
                    mInputView.offsetTopAndBottom(top - oldTop);
                }
                if (mFullScreenHandWritePopup != null && mFullScreenHandWritePopup.isShowing()) {
                    mFullScreenHandWritePopup.updateLayout(right - left, top);
                }
            }
        });
        // Calls the super method directly, because the override below only ever shows the
        // candidates area.
        setCandidateViewShown(false);
        Logger.info("LatinIME", "exit initCandidateView");
    }

    // The matrix starts with collect-garbage off, which the toggle button shows with the
    // total-candidates icon. The matrix's own delete button repeats like the keyboard's delete
    // key. The toggle button switches between single-character mode and all candidates.
    private void initMatrixViews() {
        if (mInputViewContainer != null) {
            mCandidateViewMatrix = (MatrixCandidateView) mInputViewContainer.findViewById(R.id.candidatesMatrix);
            mCandidateViewMatrixParent = mInputViewContainer.findViewById(R.id.candidate_matrix_parent);
            mCandidateViewMatrix.setService(this);
            mCandidateViewMatrix.setFadingEdgeLength(0);
            mSuggest.setCollectGarbage(false);
            mKeyboardSwitcher.setCandidateView(mCandidateViewMatrixParent);
            ImageView deleteButton = (ImageView) mInputViewContainer.findViewById(R.id.btn_del);
            // A long click starts repeated deletes at once, with delay 0. Because onLongClick
            // returns false, Android still delivers onClick when the finger lifts, and that click
            // removes the pending repeat message.
            deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    sendLongPressDeleteMsg(0);
                    return false;
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap deletes once and ends any repeat. In smart state the smart list is
                    // also cleared and the matrix packed up.
                    mLongPressDeleteFlag = false;
                    handleDeleteOperate();
                    removeLongPressDeleteMsg();
                    mDeleteCount = 0;
                    if (mCandidateState == CandidateWordPresenter.CandidateState.STATE_SMART) {
                        handleDeleteAfterUpOfNotInputState();
                        packUpCandidates();
                    }
                }
            });
            deleteButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // -5 is the delete code that onKey also handles, so the feedback matches the
                    // keyboard's delete key.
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
                    return false;
                }
            });
            final CandidateKeyboardTheme candidateKeyboardTheme =
                ChocolateApp.getInstance().getThemeManager().getCandidateKeyboardTheme();
            final ImageView toggleBtn = (ImageView) mInputViewContainer.findViewById(R.id.toggle_btn);
            toggleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Collect-garbage on means single-character mode, which shows the
                    // single-candidates icon. Recognition keyboards get the new mode directly and
                    // return. Other modes drop the cloud popup when switching into single mode and
                    // run updateCloudCandidate when switching back.
                    setVibrateAndSound(5);
                    if (mSuggest.isCollectGarbage()) {
                        mSuggest.setCollectGarbage(false);
                        toggleBtn.setImageResource(candidateKeyboardTheme.getTotalCandidatesIcon());
                    } else {
                        mSuggest.setCollectGarbage(true);
                        dismissCloudCandidateView();
                        toggleBtn.setImageResource(candidateKeyboardTheme.getSingleCandidatesIcon());
                    }
                    if (mKeyboardSwitcher.isQwertyPinyin()) {
                        QwertyRecognitionWrapper.getInstance().setSingleCharMode(mSuggest.isCollectGarbage());
                        return;
                    }
                    if (mKeyboardSwitcher.isNineKeyPinyin()) {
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

    // The matrix width is the screen width times the theme ratio, rounded. For example, 1080 px
    // times 0.8 gives 864 px. The height is a dp value converted to pixels.
    private void initMatrixViewStyle() {
        float widthRatio = mThemeManager.getKeyboardDimenInfo().getCandidateMatrixWidth();
        float height = mThemeManager.getKeyboardDimenInfo().getCandidateMatrixHeight();
        MatrixCandidateTheme theme = mThemeManager.getMatrixCandidateTheme();
        if (mCandidateViewMatrix != null) {
            mCandidateViewMatrix.setLayoutParams(new LinearLayout.LayoutParams(
                Math.round(ChocolateApp.getInstance().getScreenWidth() * widthRatio), SystemUtil.dpToPx(height)));
            mCandidateViewMatrix.setBackgroundColor(theme.getWhiteColor());
        }
        View bottomView = mInputViewContainer.findViewById(R.id.candidatesMatrixBottom);
        if (bottomView != null) {
            bottomView.setBackgroundColor(theme.getGrayColor());
        }
    }

    private void createViewContainer() {
        if (mInputViewContainer != null) {
            mOtherViewContainer = (LinearLayout) mInputViewContainer.findViewById(R.id.view_container);
            mKeyboardSwitcher.setHandWriteView(mOtherViewContainer);
        }
    }

    public void destroyKeyboardPreferencesGuideController() {
        mKeyboardPreferencesGuideController = null;
    }

    // Needs both the input container and the candidate container, so it must run after
    // initCandidateView.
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
        mSymbolViewController.setOtherCandidatesVisibility(visibility);
    }

    public void setSymbolViewVisibility(int visibility) {
        mSymbolViewController.setVisibility(visibility);
        // Until the symbol-lock guide has been shown, showing the symbol view schedules guide
        // message 100 after 200 ms, and hiding it cancels that message.
        if (!GuidePref.getInstance().isSymbolLockGuided()) {
            if (visibility == View.VISIBLE) {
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

    // Handwriting is detached from HandWriteManager and cleared only when its view is on screen.
    // The panel is hidden and full-screen handwriting left in every case.
    public void exitHandWriteView() {
        if (isHandViewShown()) {
            Logger.info("LatinIME", "exitHandWriteView(): unregister receiver");
            mHandWriteManager.setWriteView((HandWriteView) null);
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

    // Editors that opt out of fullscreen or extract UI always get a non-fullscreen keyboard. In
    // every other case the framework decides.
    @Override
    public boolean onEvaluateFullscreenMode() {
        EditorInfo currentInputEditorInfo = getCurrentInputEditorInfo();
        if (currentInputEditorInfo != null && ((currentInputEditorInfo.imeOptions & EditorInfo.IME_FLAG_NO_FULLSCREEN) != 0
            || (currentInputEditorInfo.imeOptions & EditorInfo.IME_FLAG_NO_EXTRACT_UI) != 0)) {
            return false;
        }
        return super.onEvaluateFullscreenMode();
    }

    // Per-field setup. A restart while the keyboard is visible keeps all state when a clipboard
    // smart candidate is showing, or when inputType and imeOptions are unchanged. Otherwise the
    // keyboard is loaded for the editor, and shift, the edit word, the smart list and the delete
    // counter are reset. The bar is then rebound and candidates requested with isBeginKey set.
    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        MobclickAgent.onPageStart("LatinIME");
        HiAnalytics.c("HuabanSoftKeyboard", null);
        mRootKeyboardView.setTouchable(true);
        if (mKeyboardPreferencesGuideController != null) {
            mKeyboardPreferencesGuideController.show();
        }
        if (editorInfo == null) {
            Logger.error("LatinIME", "enter onStartInputView\uff0ceditorInfo is null");
        } else {
            Logger.info("LatinIME", "enter onStartInputView\uff0ceditorInfo packageName:" + editorInfo.packageName);
            Logger.debug("LatinIME",
                "enter onStartInputView\uff0ceditorInfo fieldName:" + editorInfo.fieldName + ", fieldID:"
                    + editorInfo.fieldId + ", inputType:" + editorInfo.inputType);
        }
        MultiLingualEngine.preload();
        // The remembered text before the cursor belongs to the previous field, so it is dropped
        // before anything else runs.
        mShouldRefreshTextBeforeCursor = true;
        mTextBeforeCursorCache.clear();
        if (mInputView == null) {
            Logger.warn("LatinIME", "null == mInputView");
            return;
        }
        if (mInputView.isShown() && restarting) {
            if (isShowClipboardCandidate()) {
                return;
            }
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
            mImeOptions = editorInfo.imeOptions;
        }
        mEditorInfo = editorInfo;
        // The stored layout is converted once after a language change. The flag is then cleared,
        // so later starts use the stored layout as it is.
        int keyboardType = KeyboardStatePref.getInstance().getKeyboardLayout();
        if (MiscPref.getInstance().isNeedLoadAfterChangeLang()) {
            keyboardType = IMEUtil.convertKeyboardType(keyboardType, mKeyboardSwitcher);
            MiscPref.getInstance().setNeedLoadAfterChangeLang(false);
        }
        if (editorInfo != null) {
            mKeyboardSwitcher.setKeyboardForEditor(editorInfo, keyboardType);
        }
        mInputView.resetShift();
        mInputView.setProximityCorrectionEnabled(true);
        resetEditWord();
        mSmartCandidatesList.clear();
        mDeleteCount = 0;
        if (mCandidateViewContainer != null) {
            mCandidateViewContainer.bindViews(this, ChocolateApp.getInstance().getScreenWidth());
        }
        // With isBeginKey true, mLastTextBeforeCursor is reset, so candidates are requested even
        // if the text equals the previous field's text.
        initCandidates(true, false, false, null);
        initVerticalCandidate();
        removeLongPressDeleteMsg();
        setViewVisibilityInputMethod();
        resetToggleBtn();
        // Some target apps get their whole text taken over into the editor on start
        if (SmartUtils.isTrusted(getTargetPackage())) {
            InputConnection currentInputConnection = getCurrentInputConnection();
            if (currentInputConnection != null) {
                // Selects from 0 to Integer.MAX_VALUE, which covers the whole field, and then
                // commits the selection again through commitText. That routes it through
                // commitNumberAndLetter and the local caches of committed text.
                currentInputConnection.setSelection(0, Integer.MAX_VALUE);
                CharSequence selectedText = currentInputConnection.getSelectedText(0);
                if (!TextUtils.isEmpty(selectedText)) {
                    commitText(selectedText.toString());
                }
            }
        }
        setSmartFlowerVisibilityByCursor();
        if (mEmotionMainController != null && mEditorInfo != null) {
            mEmotionMainController.setColorFontSupported(ColorFontUtils.isWeChat(mEditorInfo.packageName));
        }
        Logger.debug("LatinIME", "exit onStartInputView");
    }

    // Reloads the keyboard for the current editor with the chosen type, and handwriting keyboards
    // also update their stored keyboard info. Candidates, the vertical bar and view visibility are
    // then reset as on a new field.
    public void onPreferredKeyboardSelected(int keyboardType) {
        if (mEditorInfo != null) {
            mKeyboardSwitcher.setKeyboardForEditor(mEditorInfo, keyboardType);
        }
        if (mKeyboardSwitcher.isHandWriteKeyboard()) {
            mKeyboardSwitcher.updateKeyboardInfo(keyboardType);
        }
        initCandidates(true, false, false, null);
        initVerticalCandidate();
        setViewVisibilityInputMethod();
    }

    // A hidden keyboard container is made visible again whenever the framework re-evaluates
    // whether the input view is shown.
    @Override
    public void updateInputViewShown() {
        super.updateInputViewShown();
        if (mInputViewContainer != null && mInputViewContainer.getVisibility() == View.GONE) {
            setViewVisibilityInputMethod();
        }
    }

    // Type 2 marks a clipboard candidate, the same type that onClipBoardCandidateWordClick
    // handles.
    private boolean isShowClipboardCandidate() {
        return EmptyUtil.isNotEmpty(mSmartCandidatesList) && 2 == mSmartCandidatesList.get(0).getType();
    }

    // Closes the composing, editable and cloud popups and clears the smart candidate cache when
    // the field stops taking input.
    @Override
    public void onFinishInput() {
        Logger.info("LatinIME", "enter onFinishInput");
        super.onFinishInput();
        dismissComposingView(true);
        dismissComposingEditView(true);
        dismissCloudCandidateView();
        clearSmartCandidateCache();
        MobclickAgent.onPageEnd("LatinIME");
        HiAnalytics.b("HuabanSoftKeyboard", null);
        Logger.info("LatinIME", "exit onFinishInput");
    }

    // Selection updates are processed only when the views and an editor are present, and when the
    // keyboard or matrix is shown or the emotion panel is either showing or missing.
    private boolean isUpdateValid() {
        if (mInputView != null && mCandidateViewMatrix != null && ((mInputView.isShown()
            || mCandidateViewMatrix.isShown() || mEmotionMainController == null
            || mEmotionMainController.isShowing()) && mEditorInfo != null)) {
            return true;
        }
        Logger.warn("LatinIME", "before enter onUpdateSelection. keyboard is not showing or some variable is null");
        return false;
    }

    // Skips selection updates caused by this service's own writes. When the new position was
    // recorded, the matching entry and everything before it are dropped and true is returned.
    // Example: the list [3, 5, 7] with newSelStart 5 leaves [7] and skips this update. With the
    // edit-position setting off, the list is cleared first, so nothing matches.
    private boolean onUpdateChangeCursor(int newSelStart) {
        if (EmptyUtil.isNotEmpty(mSubmitTextChangeCursorList)) {
            if (!Settings.getInstance().isEditPyDisplayPos()) {
                mSubmitTextChangeCursorList.clear();
            }
            if (mSubmitTextChangeCursorList.contains(newSelStart)) {
                int lastPosOfSelStart = mSubmitTextChangeCursorList.lastIndexOf(newSelStart);
                int lastPosOfSubmitTextChangeCursorList = mSubmitTextChangeCursorList.size();
                List<Integer> tempList = new ArrayList<>();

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

    // Ends a composition. It optionally commits text, then finishes inline composing unless the
    // composing popup is showing. It resets the edit word and state, requests candidates when
    // asked, and restores the Enter key. Finally it closes the cloud popup, returns from a
    // secondary keyboard and resets the vertical bar.
    private void changeCandidateState2Idle(boolean isCommitPhone, String cloudResutl,
                                           boolean isNeedInit, boolean needCacheMsg,
                                           boolean isDelete, boolean initCandidates, Message msg) {
        Logger.debug("LatinIME", "changeCandidateState2Idle-->");
        if (isCommitPhone) {
            commitResultText(cloudResutl);
        }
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
        if (mKeyboardSwitcher.canGoBack()) {
            backMasterKeyboard();
        }
        initVerticalCandidate();
    }

    // Handles what the editor reports about its composing region. Returns true, which ends the
    // update, when no region remains but the edit word is still composing. In that case the
    // composition is kept as it is.
    private boolean onUpdateCommitAll(int oldSelStart, int oldSelEnd,
                                      int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        // No composing region left in the editor
        if (-1 == candidatesStart && -1 == candidatesEnd) {
            shouldEditComposing = false;
            mShouldRefreshTextBeforeCursor = true;
            // A cursor at 0:0 with no composing region clears the cursor records. If inline
            // composing is still in input state without the popup, the composition ends without
            // committing.
            if (newSelStart == 0 && newSelEnd == 0) {
                resetStateOnUpdate();
                if (Settings.getInstance().isEditPyDisplayPos() && !mComposingView.isShowing()
                        && CandidateWordPresenter.CandidateState.STATE_INPUT == mCandidateState) {
                    changeCandidateState2Idle(false, null, true, false, false, true, null);
                }
            } else if (newSelStart != oldSelStart) {
                // A cursor move that did not come from this service's own commit empties
                // mStringBuilder.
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
            // A cursor outside the composing region marks the remembered text before the cursor as
            // stale.
            if (newSelEnd <= candidatesStart || newSelStart >= candidatesEnd) {
                mShouldRefreshTextBeforeCursor = true;
            }
            // For English composing: a cursor at the end of the region keeps typing, a cursor
            // inside switches to editing, and anywhere else the composition is committed and ends.
            if (mKeyboardSwitcher.isEnglishComposingKeyboard()) {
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

    // Commits an empty string, which leaves the editor's text as it is while the composing state
    // and the engine are reset.
    private void exitEngComposing() {
        shouldEditComposing = false;
        EnglishRecognitionWrapper.getInstance().reset();
        finishComposingText();
        changeCandidateState2Idle(true, "", false, false, false, true, null);
    }

    // True for a non-English keyboard when the new selection lies inside the composing region.
    // Only then does the input state survive the update.
    private boolean isNoneEnSelect(int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        return !mKeyboardSwitcher.isEnglishKeyboard() && newSelStart >= candidatesStart && newSelEnd <= candidatesEnd;
    }

    // The cursor has left the composition. The records are cleared and, with inline composing and
    // no popup, the composition ends without committing.
    private void onUpdateSelOther() {
        resetStateOnUpdate();
        if (mKeyboardSwitcher.isNotSpecialMode2() && mCandidateState == CandidateWordPresenter.CandidateState.STATE_INPUT) {
            resetLastTextBeforeCursor();
        }
        if (Settings.getInstance().isEditPyDisplayPos() && !mComposingView.isShowing()) {
            changeCandidateState2Idle(false, null, false, false, false, true, null);
        }
    }

    // Clears the cursor records, returns from a secondary keyboard, and resets the vertical bar on
    // keyboards that have one.
    private void resetStateOnUpdate() {
        if (EmptyUtil.isNotEmpty(mSubmitTextChangeCursorList)) {
            mSubmitTextChangeCursorList.clear();
        }
        if (EmptyUtil.isNotEmpty(mSubmitNotPyChangeCursorList)) {
            mSubmitNotPyChangeCursorList.clear();
        }
        if (mKeyboardSwitcher.canGoBack()) {
            backMasterKeyboard();
        }
        if (mKeyboardSwitcher.isVerticalCandidateKeyboard() || mKeyboardSwitcher.isVerticalCandidateKeyboard()) {
            initVerticalCandidate();
        }
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart,
                                  int newSelEnd, int candidatesStart, int candidatesEnd) {
        Logger.info("LatinIME", "enter onUpdateSelection");
        // An old selection of -1, -1 means there is no previous selection to compare with, so the
        // update is ignored.
        if (oldSelStart == -1 && oldSelEnd == -1) {
            Logger.debug("LatinIME", "onUpdateSelection oldSelStart && oldSelEnd is default, ignore.");
            return;
        }
        setSmartFlowerVisibilityByCursor();

        // The arguments are packed so the same processing can also run later from handler message
        // 4.
        UpdateSelectionArgs args = new UpdateSelectionArgs(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        onUpdateSelectionInternal(args);

        Logger.info("LatinIME", "exit onUpdateSelection");
    }

    // The checks run in order, and each one may end the update: validity, disabled modes, the
    // one-shot ignore flag, long-press delete, this service's own cursor moves, the composing
    // region, and non-empty selections. Outside input state the candidates are then refreshed. In
    // input state, a cursor that leaves the composition ends it.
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

        // The framework's own handling runs before any early return.
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart,
                candidatesEnd);
        if (!isUpdateValid()) {
            return;
        }
        Logger.debug("LatinIME", ("onUpdateSelection(), oldSelStart = " + oldSelStart + ";oldSelEnd" +
                " = " + oldSelEnd + ";newSelStart = " + newSelStart + ";newSelEnd = " +
                newSelEnd + ";candidatesStart = " + candidatesStart + ";candidatesEnd = " +
                candidatesEnd));
        if (mKeyboardSwitcher.isSecondaryDisabled() || mKeyboardSwitcher.isSplitModeDisabled()) {
            return;
        }
        if (mIgnoreUpdateSelection) {
            Logger.info("LatinIME", "onUpdateSelectionInternal need refresh flag is " + "false.");
            mIgnoreUpdateSelection = false;
            return;
        }

        // During a long-press delete with cached text the update is skipped, and the key-up
        // handling refreshes the candidates.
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
        if (newSelStart != newSelEnd) {
            Logger.debug("LatinIME", "is selection state, don't update candidate.");
            return;
        }
        if (CandidateWordPresenter.CandidateState.STATE_INPUT != mCandidateState) {
            // Swipe and long-press modes refresh once when they end instead of on every update.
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

    // Number keyboards always show the smart flower. Other keyboards show it only when the cursor
    // starts a line, and tell the bar where the cursor is.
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

    // Returns true for empty text, for a last line made only of spaces, or for a line break right
    // before the cursor. Example: "Hi" followed by a line break gives true, and "Hi" alone gives
    // false.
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
        // The hashCode of a one-character string is that character's code, so 10 matches '\n'.
        if (sign.hashCode() == 10) {
            return true;
        }
        return false;
    }

    // True while a long press deletes and the local copy of the text before the cursor is not
    // empty.
    private boolean longPressDel() {
        if (mLongPressDeleteFlag && null != mTextBeforeCursorCache.text
                && !TextUtils.isEmpty(mTextBeforeCursorCache.text.toString())) {
            return true;
        }
        return false;
    }

    // Clears the cursor records and requests candidates for the current text.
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

    // The state is set to idle before the framework hides the window, so setCandidateState resets
    // the recognition engines. After hiding, the panels, popups and voice input are closed and the
    // per-session caches cleared. The first-choice report is flushed here too.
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
            mInputView.closeKeyboard();
        }
        if (mInputViewContainer != null && mInputViewContainer.getVisibility() == View.VISIBLE) {
            mInputViewContainer.setVisibility(View.GONE);
        }

        mSuggestions.clear();


        if (null != mVoiceInputPopup) {
            if (mVoiceInputPopup.isShowing()) {
                mVoiceInputPopup.hide();
            }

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

    // On provisioned devices, the user protocol dialog replaces the keyboard on first display or
    // when the accepted protocol version is below 2. In that case the input window itself is not
    // shown.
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

    // The orientation detector runs only while the window is shown. hideWindow disables it again.
    @Override
    public void onWindowShown() {
        Logger.info("LatinIME", "onWindowShown");
        if (null != mRootKeyboardView) {
            mRootKeyboardView.onWindowShown();
            mOrientationDetector.enable();
        } else {
            Logger.errorWithThrowable("LatinIME", "onWindowShown", new Throwable("mRootKeyboardView is null"));
        }
    }

    // Input history is flushed and the remembered texts are reset, so the next show starts with a
    // fresh candidate request.
    @Override
    public void onWindowHidden() {
        Logger.debug("LatinIME", "enter onWindowHidden");
        long startTime = System.currentTimeMillis();
        InputTextCache.flushHistory(true);
        clearSmartCandidateCache();
        resetLastTextBeforeCursor();
        mLastFullText = null;
        Logger.debug("LatinIME", "exit onWindowHidden(), end:" + (System.currentTimeMillis() - startTime));
    }

    // Closes the read-only composing popup without clearing its text, the editable one with
    // clearing, and the colour-font popup.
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
            mComposingView.hide(shouldClearText);
        }
    }

    public void dismissComposingEditView(boolean shouldClearText) {
        Logger.info("LatinIME", "dismissComposingEditView with param:" + shouldClearText);
        if (mComposingEditView != null && mComposingEditView.isShowing()) {
            mComposingEditView.hide(shouldClearText);
        }
        mIsComposingView = true;
    }

    // Commits the composing popup's text only when it equals the edit text, then clears the
    // popup's text either way.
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
                mComposingView.setComposingText(null);
            }
        }
        Logger.debug("LatinIME", "exit commitBeforeDisCompoView");
    }


    // Bypasses the override below, which ignores false. This is the way to actually hide the
    // candidates area.
    public void setCandidateViewShown(boolean shown) {
        super.setCandidatesViewShown(shown);
    }

    // Only ever shows the candidates area, and only when the input view is shown. Requests to hide
    // are ignored.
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

    // The insets follow whichever panel is showing, checked in this order: preferences guide,
    // emotion, funny chat, search result, then the keyboard. The three controllers are called
    // without null checks, so they must exist once the root view does.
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

    // The visible top is the root height minus the height of the guide container.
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

    // The visible top is the root height minus the keyboard container and, when it is visible, the
    // candidate bar. Example: a root of 1200, a keyboard of 800 and a bar of 120 give 280. A
    // hidden container sets both insets to the full height.
    private void setComputeInsetsKeyboard(Insets outInsets, int mInputHeight) {
        if (mInputViewContainer == null || mCandidateViewContainer == null) {
            return;
        }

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
        final int visibleTopY = mInputHeight - mInputViewContainer.getHeight() - suggestionsHeight;
        if (mInputViewContainer.isShown()) {
            setOutInsets(outInsets, mInputHeight, visibleTopY);
        }
    }

    // The touchable region spans the full width, from the visible top down to the root height
    // minus the navigation bar plus 100. The bar is subtracted only in portrait when there is one.
    // Example: height 1200 and a bar of 126 give a bottom edge of 1174.
    private void setOutInsets(Insets outInsets, int mInputHeight, int visibleTopY) {
        int width = mRootKeyboardView.getWidth();
        final int touchY = visibleTopY;
        int dh = 0;
        if (SystemUtil.isPortrait() && SystemUtil.hasNavigationBar()) {
            // The navigation bar height is fetched again if it was not known when the view was
            // created.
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

    // Reads the whole field text on TaskExecutor and waits at most 50 ms. On timeout, interruption
    // or failure it logs the exception and returns null.
    public String getInputtedText() {
        long getInputtedTextTime = SystemClock.elapsedRealtime();
        String content = null;
        InputConnection inputConnection = this.getCurrentInputConnection();
        if (inputConnection != null) {
            GetInputFieldTextCallable callable = new GetInputFieldTextCallable(inputConnection);

            FutureTask<String> task = new FutureTask<>(callable);
            TaskExecutor.getInstance().execute(task);
            try {
                content = task.get(50, TimeUnit.MILLISECONDS);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                Logger.error("LatinIME", "getInputtedText exception:" + e);
            }
        }

        Logger.debug("LatinIME", "getInputtedText() consume time:" + (SystemClock.elapsedRealtime() - getInputtedTextTime));
        return content;
    }

    // Physical keys that are captured are consumed on key down and handled on key up, except
    // delete, which acts on key down. In input state, a back press only shows a toast the first
    // time, and the second one reaches the framework.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debug("LatinIME", "enter onKeyDown");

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

    // Captured physical keys act here. The arrow keys move the candidate selection, and Enter and
    // space use the soft-key handlers. Letters A to Z become lower-case characters for
    // handleQwertyKeyboardInput unless the input limit has been reached.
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
                    mCandidateViewContainer.getCurrentShowCandidateView().selectPreviousCandidate();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    mCandidateViewContainer.getCurrentShowCandidateView().selectNextCandidate();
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
        // Returns true only when the views and an editor exist, isSymbolSubtype reports true, no
        // shift or ctrl is held, and the key is A to Z, delete, space, Enter or left/right.
        // Outside input state only letters without caps lock qualify. Example: the left arrow in
        // idle state gives false, and in input state gives true.
        boolean isNeedCapture = true;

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
            if (!mKeyboardSwitcher.isSymbolSubtype() || event.isShiftPressed() || event.isCtrlPressed()) {
                isNeedCapture = false;
                break;
            }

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

    // Records where the composing text will end, so onUpdateChangeCursor can skip the resulting
    // selection update. Example: 2 confirmed characters and edit text "hao" record 5. No position
    // is recorded when the popup shows the composition.
    private void submitComposingText(CharSequence text, boolean addGap2SubmitList) {
        Logger.debug("longdelete", "submitComposingText-->text = " + text);
        InputConnection inputConnection = this.getCurrentInputConnection();
        if (inputConnection == null) {
            return;
        }

        // record the cursor position of the composing text
        int curSor = mEditWord.getConfirmedText().length() + mEditWord.getEditText().length();
        if (addGap2SubmitList && !isNeedExtraComposingHandle()) {
            mSubmitTextChangeCursorList.add(curSor);
        }

        // When the popup handles display, nothing is written inline. Otherwise the text becomes
        // the editor's composing text with the cursor after it.
        if (this.submitComposingText(text, inputConnection)) {
            //submit success.
            return;
        }
        CharSequence textBuffer = text;
        // For target packages that SmartUtils selects, the text is sized and underlined before it
        // is set.
        if (SmartUtils.isTrusted(getTargetPackage())) {
            textBuffer = TextUtil.applySizeAndUnderline(this, text, true);
        }
        inputConnection.setComposingText(textBuffer, 1);
    }

    // Cancels a pending message 1022 when cloud candidates are enabled. No new query is posted
    // here.
    private void updateCloudCandidate() {
        boolean hasCloudCandidates = mCloudCandidatesController != null
                && mCloudCandidatesController.isCloudEnabled();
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
        // True when composing text should show in the popup instead of inline. That is the case
        // when the edit-position setting is off, when SmartUtils.hasIntention reports the field,
        // or when the editor's action is search. An editor without a package name always gives
        // false.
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
        // Returns true when the composing popup owns the display. Empty text also resets the edit
        // word and refreshes candidates before the checks continue. Symbol and emoji keyboards
        // always compose inline.
        Logger.debug("LatinIME", "submitComposingText-->text = " + text);

        if (text == null || inputConnection == null || mComposingView == null) {
            return false;
        }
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
                    if (mIsComposingView) {
                        mComposingView.show(
                                mCandidateViewContainer, text.toString(), isFullscreenMode());
                    } else {
                        mComposingEditView.show(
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

        // Drops a result when the pinyin it answers no longer equals the current single segment.
        // Otherwise it records the display for reporting and shows the popup, unless the
        // colour-font popup is already showing.
        if (mCandidateViewContainer == null) {
            return;
        }

        HWReportManager.getInstance().reportEventSingle(606,
                mKeyboardSwitcher.getCurrentMode());
        UMReportManager.getInstance().reportEvent105();

        try {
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
        // Commits the text, then ends the composing state: the edit word is reset and the Enter
        // and separator keys are redrawn.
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
        // Only QWERTY English with a view updates shift. Auto-upper-case sets shift. Otherwise a
        // one-shot shift and symbol shift are released while a shift lock stays.
        if (!mKeyboardSwitcher.isQwertyEnglish() || null == mInputView) {
            // Skip updating Key if Keyboard is not Alphabet or null mInputView
            return;
        }
        if (mKeyboardSwitcher.isAutoUpperEnabled() && isNeedQwertyEnUpper(input)) {
            mInputView.setShifted(true);
        } else {
            if (mInputView.isShifted() && !mInputView.isShiftLocked()) {
                mInputView.setShifted(false);
            }
            if (mInputView.isSymbolShifted()) {
                mInputView.setSymbolShifted(false);
            }
        }
    }

    /**
     * Check whether inputted text is more than limit.
     */
    public boolean isLimitInput() {
        // Caps the composition length in input state: 20 for QWERTY pinyin, 35 for the nine-key
        // keyboard and 20 for nine-key pinyin, measured with getCommittedLength. Other keyboards
        // and other states have no limit.
        if (CandidateWordPresenter.CandidateState.STATE_INPUT != mCandidateState) {
            return false;
        }

        int committedLength = mEditWord.getCommittedLength();
        if (mKeyboardSwitcher.isQwertyKeyboard()) {
            if (mKeyboardSwitcher.isQwertyPinyin() && committedLength >= 20) {
                Logger.debug("LatinIME", "isLimitInput(QwertyChtKeyboard) the length of inputted text >= 20");
                return true;
            }
        } else if (mKeyboardSwitcher.isNineKeyKeyboard()) {
            if (committedLength >= 35) {
                Logger.debug("LatinIME", "isLimitInput(9Keyboard) the length of inputted text >= 38");
                return true;
            }
        } else if (mKeyboardSwitcher.isNineKeyPinyin() && committedLength >= 20) {
            Logger.debug("LatinIME", "isLimitInput(9ChtKeyboard) the length of inputted text >= 20");
            return true;
        }

        return false;
    }

    // Every character key arrives here after the special codes. It stops at the length limit or in
    // matrix mode, then hides the smart flower and routes by keyboard. Editable keyboards (QWERTY
    // English, nine-key English, QWERTY pinyin) compose through handleQwertyKeyboardInput, and
    // nine-key keyboards through handle9KeyboardInput. English uses its engine, and anything else
    // commits the character directly.
    private void handleKeyboardInput(int primaryCode, int[] keyCodes, int x, int y) {
        Logger.debug("enter check", "handleKeyboardInput-->");

        // check if text is more than limit
        if (isLimitInput()) {
            Logger.warn("LatinIME", "handleKeyboardInput the length of inputted text more than limit");
            return;
        }

        if (mKeyboardSwitcher.isMatrixMode()) {
            Logger.info("LatinIME", "in candidate mode, do not accept input");
            return;
        }

        setSmartFlowerVisibility(View.GONE);
        mDelelteContentCache.setLength(0);
        mLongDeleteInputStateStop = false;

        int keyboardTypeId = mKeyboardSwitcher.getCurrentMode();
        HWReportManager.getInstance().reportKeyPath(String.valueOf((char) primaryCode),
                keyboardTypeId, 1);

        if (isEditableKeyboard()) {
            // input letter as T9,Qwerty
            handleQwertyKeyboardInput(primaryCode, keyCodes, x, y);
            updateShiftKeyState(mEditWord.getEditText());
        } else if (mKeyboardSwitcher.isNineKeyKeyboard() || mKeyboardSwitcher.isNineKeyPinyin()) {
            handle9KeyboardInput(primaryCode, keyCodes);
        } else {
            // Other keyboards commit the typed character at once, in upper case when shifted.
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
                // With the cursor inside English composing text, the composition is committed
                // first, and the new character is then committed on its own.
                if (shouldEditComposing) {
                    // only commit the first input, and exit comopsing at once.
                    exitEngComposing();
                    submitResultText(content);
                } else {
                    EnglishRecognitionWrapper.getInstance().appendChar(newCode);
                    getCurrentInputConnection().setComposingText(
                            EnglishRecognitionWrapper.getInstance().getComposingText(), 1);
                }
            } else {
                submitResultText(content);
                if (mKeyboardSwitcher.isCapsLock()) {
                    // After commit a letter, do not change to lowcase if capslock
                    updateShiftKeyState("");
                } else {
                    // Otherwise candidates are refreshed for the new text, with caching of the
                    // input message.
                    initCandidates(false, true, false, null);
                }
            }
        }
    }


    /**
     * handle Qwerty keyboard input
     */
    private void handleQwertyKeyboardInput(int primaryCode, int[] keyCodes, int x, int y) {
        // The first character starts a composition. The edit word records the text before the
        // cursor, and Enter switches to its input icon. The editor then receives the private
        // command with intelligent composing set to true.
        Logger.debug("LatinIME", "enter handleQwertyKeyboardInput");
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
        // The state is always input at this point, so this clears the back-press flag.
        mIfNeedBack = (CandidateWordPresenter.CandidateState.STATE_INPUT != mCandidateState);

        String text;
        // Upper case is applied only on QWERTY English while shift is on.
        if (mKeyboardSwitcher.isQwertyEnglish() && mInputView.isShifted()) {
            text = String.valueOf((char) primaryCode).toUpperCase(Locale.US);
            mEditWord.appendChar(String.valueOf((char) primaryCode).toUpperCase(Locale.US).charAt(0), keyCodes, x, y);
        } else {
            mEditWord.appendChar((char) primaryCode, keyCodes, x, y);
            text = "" + (char) primaryCode;
        }

        // QWERTY keyboards query their engine, which answers through mQwertyRecognitionListener.
        // The other keyboards compute suggestions at once.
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
        // Lifts the pinyin and candidate limits to 65535, the value handleUpdateCouldCandidate
        // reads as no pinyin chosen. A new composition starts as in handleQwertyKeyboardInput, but
        // without the private command.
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
        // The nine-key keyboard sends the digit to its engine, which answers through
        // mNineKeyRecognitionListener.
        if (mKeyboardSwitcher.isNineKeyKeyboard()) {
            NineKeyRecognitionWrapper.getInstance().setListener(mNineKeyRecognitionListener);
            shouldHideCloudCandidate = false;
            NineKeyRecognitionWrapper.getInstance().inputDigit((char) primaryCode);
            return;
        } else {
            postUpdateSuggestions();
        }
        Logger.debug("LatinIME", "exit handle9KeyboardInput");
    }

    // In input state, Enter submits through the QWERTY or nine-key engine. On symbol keyboards it
    // sends a line break and commits the edit text, and elsewhere it commits the edit text.
    // Outside input it caches the input, flushes history for search fields and sends a line break.
    private void handleEnter() {
        Logger.debug("enter check", "handleEnter-->");

        // in candidate state and has candidate text
        if (CandidateWordPresenter.CandidateState.STATE_INPUT == mCandidateState) {
            if (mKeyboardSwitcher.isQwertyKeyboard()) {
                QwertyRecognitionWrapper.getInstance().submit();
                return;
            } else if (mKeyboardSwitcher.isNineKeyKeyboard()) {
                NineKeyRecognitionWrapper.getInstance().submit();
                return;
            } else if (mKeyboardSwitcher.isSymbolKeyboard()) {
                finishComposingText();
                sendKeyChar('\n');
                changeCandidateState2Idle(true, mEditWord.getEditText(), false, true, false, true, null);
                return;
            }

            changeCandidateState2Idle(true, mEditWord.getEditText(), false, true, false, true, null);

        } else {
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
        // Commits the edit word's Chinese part plus the cloud word, after reporting it as a
        // type-42 candidate. The matrix is left first, and the choice is recorded for reporting.
        StringBuilder inputText = new StringBuilder();

        if (mEditWord != null) {
            String hzText = mEditWord.getHanZiText();
            if (!TextUtils.isEmpty(hzText)) {
                inputText.append(hzText);
            }
        }

        handleCloudIMECandidateClick(new CandidateWord(word, 42), true);
        inputText.append(word);

        // return to main page after the click
        if (mKeyboardSwitcher.isMatrixMode()) {
            backMasterKeyboard();
        }

        changeCandidateState2Idle(true, inputText.toString(), false, false, false, true, null);
        updateParticipleKey();
        int keyboardTypeId = mKeyboardSwitcher.getCurrentMode();
        ReportFirstChoiceRate.getInstance().recordChoice(607,
                keyboardTypeId);
        UMReportManager.getInstance().reportEvent106();
    }

    // In input state, space commits the selected candidate, or the first one when none is
    // selected. Otherwise it commits a type-26 second candidate on special-candidate keyboards, or
    // else a plain space.
    private void handleSpace() {
        if (CandidateWordPresenter.CandidateState.STATE_INPUT == this.mCandidateState) {
            List<CandidateWord> suggestions = mCandidateViewContainer.getSuggestions();
            if (suggestions.isEmpty()) {
                return;
            }
            int selIndex = mCandidateViewContainer.getCurrentShowCandidateView().getSelectedIndex();
            if (selIndex == -1) {
                selIndex = 0;
            }

            handleCandidateClickOperate(selIndex, suggestions.get(selIndex));
            setCandidateSelectedIndex(-1);
            mAutoAddSpace.onCandidateCommitted();
        } else {
            CandidateWord candidateEmojiWord = null;
            if (mKeyboardSwitcher.isSpecialCandidate()) {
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

    // During input, an apostrophe is accepted only after a key letter. Pinyin, Cangjie and stroke
    // compositions append the character and recompute. Everything else commits it like typed text.
    @Override
    public void onCommitSelect(CharSequence text) {
        if (text == null) {
            return;
        }

        if (text.toString().equals("'") && getCandidateState() == CandidateState.STATE_INPUT) {
            if (!mEditWord.endsWithKeyLetter()) {
                return;
            }
        }

        if (CandidateState.STATE_INPUT == mCandidateState && (mKeyboardSwitcher.isQwertyPinyin()
                || mKeyboardSwitcher.isCangjieMode() || mKeyboardSwitcher.isNineKeyPinyin()
                || mKeyboardSwitcher.isStrokeMode())) {
            if (isLimitInput()) {
                Logger.warn("LatinIME", "onCommitSelect the length of inputted text more than limit");
                return;
            }
            mEditWord.appendChar(text.charAt(0), null, -1, -1);
            postUpdateSuggestions();
        } else {
            commitNumberAndLetter(text.toString());
        }
    }

    /**
     * 键盘切换调用方法
     */
    @Override
    public void onSelectKeyboard(final int keyboardId) {
        // Before switching, a composition is committed as its first candidate, or composing is
        // only finished when there are none. The input state then returns to idle. -1001 opens the
        // emotion panel, leaving handwriting first. Chinese modes in password fields load mode
        // 553718032 instead, and selecting the current mode does nothing more.
        if (!mEditWord.getEditText().isEmpty()) {
            List<CandidateWord> suggestions = mCandidateViewContainer.getSuggestions();
            if (EmptyUtil.isNotEmpty(suggestions)) {
                CandidateWord cw = suggestions.get(0);
                if (cw != null && cw.getText() != null) {
                    commitMixText(suggestions, cw);
                }
            } else {
                finishComposingText();
            }
        }

        SmartCandidateCache.recordKeyHit(null, false);
        finishComposingText();

        if (mEditorInfo == null) {
            return;
        }
        if (mCandidateState == CandidateState.STATE_INPUT) {
            setCandidateState(CandidateState.STATE_IDLE);
            updateEnterKey(false);
        }

        // TYPE_MASK_VARIATION isolates the variation bits, such as the two password variations
        // tested below.
        int editTextFiledType = mEditorInfo.inputType & InputType.TYPE_MASK_VARIATION;

        // password fields are switched to a fixed keyboard instead of the selected one
        if (keyboardId == -1001) {
            if (mKeyboardSwitcher != null && mKeyboardSwitcher.isHandWriteKeyboard()) {
                exitHandWriteView();
            }
            showEmotionView();
        } else if (mKeyboardSwitcher.isChineseModeId(keyboardId)
                &&
                (editTextFiledType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                 || editTextFiledType == InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            mKeyboardSwitcher.loadKeyboard(553718032, mImeOptions);
        } else {
            if (keyboardId == mKeyboardSwitcher.getCurrentMode()) {
                return;
            }
            mKeyboardSwitcher.loadKeyboard(keyboardId, mImeOptions);
        }
        resetEditWord();
        resetLastTextBeforeCursor();
        initCandidates(false, false, false, null);
        initVerticalCandidate();
    }

    /**
     * 竖向条隐藏回调
     */
    @Override
    public void onSkbSwitchHidden() {
        // When the vertical switch bar hides on mode 335548416 with the full-screen preference
        // set, full-screen handwriting is entered again. This is skipped if the orientation
        // changed since the popup was built or if the emotion panel is showing.
        if (KeyboardStatePref.getInstance().isFullScreenHandwrite()
                && mKeyboardSwitcher.getCurrentMode() == 335548416) {
            if (mFullScreenHandWritePopup.getOrientation() != getCurrentOrientation()) {
                return;
            }
            if (mEmotionMainController != null && mEmotionMainController.isShowing()) {
                return;
            }
            enterFullScreenHandWrite(false);
        }
    }

    // Full-screen handwriting on mode 335548416 uses height value 2, and everything else uses 1.
    public void setKeyBoardHeight(int type) {
        if (type == 335548416 && KeyboardStatePref.getInstance().isFullScreenHandwrite()) {
            setInputViewHeight(2);
        } else {
            setInputViewHeight(1);
        }
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        Logger.debug("LatinIME", "onKey " + primaryCode);
        onKey(primaryCode, keyCodes, -1, -1);
    }

    /**
     * Handles a key press together with the touch position.
     *
     * @param primaryCode primaryCode
     * @param keyCodes keyCodes
     * @param x x
     * @param y y
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes, int x, int y) {
        // Every key is reported first. The delete counter then resets unless this key is delete
        // (-5) arriving within 200 ms of the last key. Invalid codes stop here. Three switch
        // tables handle the special codes and return true when they consumed the key, and anything
        // left is a character.
        Logger.debug("LatinIME", "onKey " + primaryCode + "; x = " + x + "; y = " + y);
        long when = SystemClock.uptimeMillis();

        // report keycode
        HWReportManager.getInstance().reportKeyCode(primaryCode, mKeyboardSwitcher.getCurrentMode(), 1);
        UMReportManager.getInstance().reportKeyCode(primaryCode, mKeyboardSwitcher.getCurrentMode(), 0);
        if (primaryCode != -5 || when > mLastKeyTime + 200) {
            mDeleteCount = 0;
        }
        mLastKeyTime = when;

        if (IMEUtil.isInvalidKeyCode(primaryCode)) {
            return;
        }

        if (handleKeyEvent1(primaryCode)) {
            return;
        }

        if (handleKeyEvent2(primaryCode, keyCodes)) {
            return;
        }

        if (handleKeyEvent3(primaryCode)) {
            return;
        }

        handleKeyboardInput(primaryCode, keyCodes, x, y);
    }

    private boolean handleKeyEvent1(int primaryCode) {
        switch (primaryCode) {
            case -120: {
                handleLanguage();
                return true;
            }
            case -118: {
                toggleDigit();
                return true;
            }
            case -130: {
                initVoice();
                return true;
            }
            case -1: {
                handleShift();
                return true;
            }
            case -5: {
                handleDeleteOperate();
                mAutoAddSpace.reset();
                return true;
            }
            case -121: {
                handleSymbols();
                return true;
            }
            case -122: {
                handleSymbolsMore();
                return true;
            }
            case -6: {
                handleAlt();
                return true;
            }
            case -125: {
                handleReset();
                return true;
            }
            case 9: {
                sendDownUpKeyEvents(KeyEvent.KEYCODE_TAB);
                return true;
            }
            case -126: {
                handleZero();
                return true;
            }
            default: {
                return false;
            }
        }
    }

    private boolean handleKeyEvent2(int primaryCode, int[] keyCodes) {
        switch (primaryCode) {
            case -110: {
                handleGoBack();
                return true;
            }
            case -131: {
                handleFullAddHalf();
                return true;
            }
            case -127: {
                handleKeySymbolSet();
                return true;
            }
            case -124: {
                handleKeyPatternExpression();
                return true;
            }
            case '\n': {
                handleKeyEnter();
                SmartCandidateCache.recordKeyHit(null, false);
                return true;
            }
            case -108: {
                handleKeyChineseWordSep(keyCodes);
                return true;
            }
            case -114: {
                handleKeySymbolLock();
                return true;
            }
            case -123: {
                handleKeySymbolExpression();
                return true;
            }
            case -113: {
                handleNextPage();
                return true;
            }
            case -112: {
                handlePrevPage();
                return true;
            }
            default: {
                return false;
            }

        }
    }

    // -305 and -302 commit the first candidate and leave full-screen handwriting before switching
    // to the number keyboard or back to the main keyboard.
    private boolean handleKeyEvent3(int primaryCode) {
        switch (primaryCode) {
            case -119: {
                switchToPureSymbolKeyBoard();
                return true;
            }
            case -301: {
                handleKeyAbc();
                return true;
            }
            case -305: {
                setSmartFlowerVisibility(View.GONE);
                commitFirstCandidate();
                if (KeyboardStatePref.getInstance().isFullScreenHandwrite()) {
                    exitFullScreenHandWrite(false);
                }
                mKeyboardSwitcher.switchToNumberKeyboard();

                return true;
            }
            case -302: {
                commitFirstCandidate();
                if (KeyboardStatePref.getInstance().isFullScreenHandwrite()) {
                    exitFullScreenHandWrite(false);
                }
                mKeyboardSwitcher.returnToMainKeyboard(mEditorInfo);

                return true;
            }
            case 32: {
                handleSpace();
                return true;
            }
            case -303: {
                mKeyboardSwitcher.showMoreEmotions();
                return true;
            }
            default: {
                return false;
            }
        }

    }

    private void handleNextPage() {
        if (mKeyboardSwitcher.isMatrixMode()) {
            mCandidateViewMatrix.scrollPageDown();
        }
    }

    private void handlePrevPage() {
        if (mKeyboardSwitcher.isMatrixMode()) {
            mCandidateViewMatrix.scrollPageUp2();
        }
    }

    // If the previous mode was 1052672 or 11538432 and the current one is not 1052672, the
    // previous keyboard is reloaded, and candidates are refreshed when it was 11538432. Otherwise
    // this acts as the go-back key (-110) and empties the side container.
    private void handleKeyAbc() {
        boolean originalChinese = mKeyboardSwitcher.getPreviousMode() == 11538432;
        if ((mKeyboardSwitcher.getPreviousMode() == 1052672 || originalChinese)
                && mKeyboardSwitcher.getCurrentMode() != 1052672) {
            mKeyboardSwitcher.loadKeyboard(mKeyboardSwitcher.getPreviousMode());
            if (originalChinese) {
                initCandidates(false, false, false, null);
            }
        } else {
            onKey(-110, null);

            removeOtherViewContainer();
        }

        setSmartFlowerVisibilityByCursor();
    }

    // On handwriting the composing text is finished and left in place before Enter runs.
    private void handleKeyEnter() {
        if (mKeyboardSwitcher.isHandWriteKeyboard()) {
            finishComposingText();
        }

        handleEnter();
        updateParticipleKey();
    }

    // Flips the stored symbol lock and redraws the lock key's icon.
    private void handleKeySymbolLock() {
        boolean nIsPressed = KeyboardStatePref.getInstance().isSymbolLock();
        nIsPressed = !nIsPressed;
        KeyboardStatePref.getInstance().setSymbolLock(nIsPressed);
        updateLockKey(nIsPressed);
    }

    // Requires the window to be shown. A click clears the strokes and stores the full-screen
    // preference. In every case the writing view moves from the keyboard layout into the popup and
    // the height is set with value 2.
    public void enterFullScreenHandWrite(boolean click) {

        if (!isInputViewShown()) {
            Logger.debug("LatinIME", "window is not showing");
            return;
        }

        Logger.debug("LatinIME", "enter fullScreen handwrite clickZoomKey " + click);
        if (mHandWriteView != null && mHandWriteLayout != null) {
            if (click) {
                mHandWriteView.reset();
                KeyboardStatePref.getInstance().setFullScreenHandwrite(true);
                mInputView.setFullScreenHandWrite(true);
            }
            mHandWriteView.endStroke();
            // move the writing view from the keyboard layout into the popup
            mHandWriteLayout.removeView(mHandWriteView);
            mFullScreenHandWritePopup.attachWriteView(mHandWriteView);
        }
        setInputViewHeight(2);
        updateWriteDeleteAndZoomLayoutParams();
    }

    /**
     * exit full screen handwrite
     *
     * @param click boolean
     */
    public void exitFullScreenHandWrite(boolean click) {
        // Always hides the popup and sets height value 1. Only a click moves the writing view back
        // into the layout at index 0 and clears the preference. Without a click, the writing view
        // is not moved back.
        Logger.debug("LatinIME", "exit FullScreenHandWrite clickNarrowKey " + click);
        dismissFullScreenHandWritePopup();
        if (click) {
            KeyboardStatePref.getInstance().setFullScreenHandwrite(false);

            if (mHandWriteView != null) {
                mHandWriteView.reset();
                mHandWriteView.endStroke();
                ViewParent parent = mHandWriteView.getParent();
                if (parent instanceof ViewGroup) {
                    ViewGroup vp = (ViewGroup) parent;
                    vp.removeView(mHandWriteView);
                }
                mHandWriteLayout.addView(mHandWriteView, 0);
            }
            mInputView.setFullScreenHandWrite(false);
        }

        setInputViewHeight(1);
        updateWriteDeleteAndZoomLayoutParams();
    }

    /**
     * Check if fullScreen handwrite is showing.
     *
     * @return boolean
     */
    public boolean isFullScreenHandWritePopupShowing() {
        return mFullScreenHandWritePopup != null && mFullScreenHandWritePopup.isShowing();
    }

    /**
     * Control showing or exiting of monitoring full screen handwrite touch event
     * popup.
     */
    public void enterMonitorFullScreenHandWriteTouch() {
        // Closes the popup and clears the strokes, then shows a touch-monitoring popup over the
        // keyboard.
        Logger.debug("LatinIME", "enter MonitorFullScreenHandWriteTouch");
        dismissFullScreenHandWritePopup();
        if (mHandWriteView != null) {
            mHandWriteView.reset();
            mHandWriteView.endStroke();
        }
        mScreenTouchPopup.showAt(mInputView);
    }

    /**
     * Dismiss fullScreen handwrite popup.
     */
    public void dismissFullScreenHandWritePopup() {
        if (isFullScreenHandWritePopupShowing()) {
            mFullScreenHandWritePopup.hidePopup();
        }
    }

    public boolean dismissKeyboardSwitcher(boolean example) {
        return mInputView.dismissPreviewIfShowing(example);
    }

    /**
     * Restore fullScreen handwrite popup.
     */
    public void restoreFullScreenHandWritePopup() {
        Logger.debug("LatinIME", "restoreFullScreenHandWritePopup");
        mFullScreenHandWritePopup.attachWriteView(mHandWriteView);
    }

    // Handles a symbol while an edit word exists. During input, common Chinese marks commit the
    // composition around them. Otherwise up to two characters of the symbol with any auto space
    // are appended. Outside input they are committed, and a lone type-19 candidate keeps them
    // composing except in special modes. Cangjie and compact Chinese commit around them, and other
    // keyboards keep composing.
    private void commitSymbolTextNoEmpty(String text) {
        String spacedText = mAutoAddSpace.appendAutoSpace(text);
        int length = spacedText.length();

        if (!commitTextIfCNCommonSymbol(text)) {
            mEditWord.appendChar(spacedText.charAt(0), null, -1, -1);
            if (1 < length) {
                mEditWord.appendChar(spacedText.charAt(1), null, -1, -1);
            }

            if (mCandidateState != CandidateState.STATE_INPUT) {
                submitResultText(mEditWord.getEditText());
            }
            else if (1 == mCandidateViewContainer.getSuggestions().size() && 19
                    == ((CandidateWord) mCandidateViewContainer.getCurrentShowCandidateView().getSuggestions().get(0))
                    .getType()) {
                if (mKeyboardSwitcher.isSpecialInputMode()) {
                    submitResultText(mEditWord.getEditText());
                } else {
                    submitComposingText(mEditWord.getEditText(), true);
                    postUpdateSuggestions();
                }
            } else if (mKeyboardSwitcher.isCangjieMode() || mKeyboardSwitcher.isChineseCompact()) {
                commitTextInEditWordWithSymbolInput(text);
            } else {
                submitComposingText(mEditWord.getEditText(), true);
                postUpdateSuggestions();
            }
        }

        // 重置数据: also in the special modes once the Chinese punctuation committed the whole edit word
        if (mCandidateState == CandidateState.STATE_INPUT) {
            if (mKeyboardSwitcher.isNotSpecialMode() || mEditWord.getEditText().isEmpty()) {
                initCandidates(false, false, false, null);
                resetEditWord();
                updateEnterKey(false);
            }
        } else {
            initCandidates(false, false, false, null);
            resetEditWord();
            updateEnterKey(false);
        }
    }

    private CandidateWord getFirstCandidateWord() {
        List<CandidateWord> suggestions = mCandidateViewContainer.getSuggestions();
        if (EmptyUtil.isNotEmpty(suggestions)) {
            return suggestions.get(0);
        }
        return null;
    }

    // During input with candidates, text found in the list of Chinese marks (a substring check)
    // commits the first candidate, then the mark, then the remaining prefix.
    private boolean commitTextIfCNCommonSymbol(String text) {
        if ("、；：“”，。（）！？".contains(text)
                && CandidateState.STATE_INPUT == mCandidateState
                && !mCandidateViewContainer.getSuggestions().isEmpty()) {
            commitTextInEditWordWithSymbolInput(text);
            resetEditWord();
            return true;
        }

        return false;
    }

    // commits the first candidate, then the symbol, then the rest of the edit word
    private void commitTextInEditWordWithSymbolInput(String text) {
        if (!mEditWord.getEditText().isEmpty()) {
            CandidateWord candidateWord = getFirstCandidateWord();
            if (candidateWord != null && candidateWord.getText() != null) {
                StringBuilder sb = new StringBuilder();

                if (!TextUtils.isEmpty(mEditWord.getHanZiText())) {
                    sb.append(mEditWord.getHanZiText());
                }
                commitResultText(sb.append(candidateWord.getText().toString()).toString());
            } else {
                finishComposingText();
            }
        }
        commitResultText(text);

        // The prefix is committed after the symbol.
        String prefix = mEditWord.getPrefix();
        if (!TextUtils.isEmpty(prefix)) {
            commitResultText(prefix);
        }
    }

    public void commitSymbolText(String text) {
        // English composition is ended first so its text is not mixed with the symbol; the word composed above the
        // QWERTY keys is committed as typed.
        if (mKeyboardSwitcher.isEnglishComposingKeyboard()) {
            exitEngComposing();
        } else if (mKeyboardSwitcher.isQwertyEnglish() && mCandidateState == CandidateState.STATE_INPUT) {
            changeCandidateState2Idle(true, mEditWord.getEditText(), false, false, false, true, null);
        }
        commitSymbolText(text, true);
    }

    // Commits a symbol from the keyboard or the vertical bar. On handwriting the composing text is
    // finished first. Without an edit word, the symbol with any auto space is committed directly.
    // Otherwise commitSymbolTextNoEmpty decides. Candidates are refreshed after symbols that
    // RegexUtil.matchesComplete accepts and after '@'.
    public void commitSymbolText(String symbol, boolean dismissFlag) {
        if (TextUtils.isEmpty(symbol)) {
            return;
        }

        // report qwerty path
        if (mKeyboardSwitcher.isQwertyKeyboard()) {
            int keyboardType = mKeyboardSwitcher.getCurrentMode();
            HWReportManager.getInstance().reportKeyPath(symbol, keyboardType, 1);
        }

        if (mKeyboardSwitcher.isHandWriteKeyboard()) {
            finishComposingText();
        }

        // on these keyboards an ASCII double quote alternates between the Chinese left and right quotes
        if (285282560 == mKeyboardSwitcher.getCurrentMode()
                || 822153472 == mKeyboardSwitcher.getCurrentMode()) {
            // The quote state goes back to the left quote whenever the remembered text before the
            // cursor holds neither Chinese quote. After that, the first ASCII double quote gives “
            // and the next one gives ”.
            final Pattern patternPunctation = Pattern.compile("[“”]");
            if (TextUtils.isEmpty(mLastTextBeforeCursor)
                    || !patternPunctation.matcher(mLastTextBeforeCursor).find()) {
                mSecondQuotationMarkCnLeft = true;
            }

            if (symbol.equals("\"")) {
                if (mSecondQuotationMarkCnLeft) {
                    symbol = "“";
                    mSecondQuotationMarkCnLeft = false;
                } else {
                    symbol = "”";
                    mSecondQuotationMarkCnLeft = true;
                }
            }
        }

        if (mEditWord.getEditText().isEmpty()) {
            commitResultText(mAutoAddSpace.appendAutoSpace(symbol));
            updateEnterKey(false);
        } else {
            commitSymbolTextNoEmpty(symbol);
        }

        if (!getCandidateState().equals(CandidateState.STATE_INPUT)
                &&
                (RegexUtil.matchesComplete(symbol) || "@".equals(symbol))) {
            initCandidates(false, false, false, null);
        }

        if (dismissFlag) {
            initVerticalCandidate();
        }
        cacheInputMessage(false, null, null);
    }

    // Commits plain text, after committing any composition as its first candidate. Candidates and
    // the vertical bar are then refreshed. Keyboards other than 1052672 also restore the Enter and
    // separator keys.
    public void commitNumberAndLetter(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection == null) {
            return;
        }

        if (!mEditWord.getEditText().isEmpty()) {
            List<CandidateWord> suggestions = mCandidateViewContainer.getSuggestions();
            if (EmptyUtil.isNotEmpty(suggestions)) {
                CandidateWord cw = suggestions.get(0);
                if (cw != null && cw.getText() != null) {
                    commitMixText(suggestions, cw);
                }
            } else {
                finishComposingText();
            }
        }

        commitResultText(text);
        initVerticalCandidate();
        initCandidates(false, true, false, null);
        resetEditWord();

        if (mKeyboardSwitcher.getCurrentMode() != 1052672) {
            updateEnterKey(false);
            updateParticipleKey();
        }
    }

    @Override
    public void onText(CharSequence text) {
        if (text == null) {
            return;
        }
        commitNumberAndLetter(text.toString());
    }

    // Deleting is ignored while the cursor is at the start of the editable composing popup.
    private boolean ignoreHandleDelete() {
        return mComposingEditView != null && mComposingEditView.isShowing() && mComposingEditView.isAtStart();
    }

    // Called when a delete empties the edit word. It clears inline composing, leaves the matrix
    // and refreshes candidates. It then sets mLongDeleteInputStateStop, so the rest of a long
    // press stops here.
    private void handleDeleteWhenInputEmpty() {
        resetEditWord();
        submitComposingText("");
        if (mKeyboardSwitcher.isMatrixMode()) {
            backMasterKeyboard();
        }
        resetLastTextBeforeCursor();
        initCandidates(false, false, false, null);
        if (mKeyboardSwitcher.isCangjieMode() || mKeyboardSwitcher.isChineseCompact()) {
            initVerticalCandidate();
            updateParticipleKey();
        }
        updateEnterKey(false);
        mLongDeleteInputStateStop = true;
    }

    // Deletes one character of the composition. A long press deletes without querying and lets
    // handleUpDelete query once. A tap on a recognition keyboard deletes and queries at once. If
    // nothing remains, the composition ends and all engines reset.
    private void handleDeleteOperateWhenInput() {
        String selectedText = getSelectedText();
        Logger.debug("LatinIME", "mEditWord.getEditText()=" + mEditWord.getEditText());
        // A selection equal to the edit text is reported to deleteChar.
        final boolean editTextEqualComposing = TextUtil.isSameText(selectedText, mEditWord.getEditText());
        mIsNeedUpdateSuggestionWordAfterDelete = true;
        if (ignoreHandleDelete()) {
            mIsNeedUpdateSuggestionWordAfterDelete = false;
            return;
        }
        mEditWord.deleteChar(editTextEqualComposing);
        Logger.debug("LatinIME","--mEditWord.getEditText()="+mEditWord.getEditText());
        // Character.MAX_VALUE is 65535, the same no-limit value that other paths use.
        mEditWord.setPinyinLimit(Character.MAX_VALUE);
        mEditWord.setCandidateLimit(Character.MAX_VALUE);
        // true while the English keyboard still holds composing text
         boolean isEmpty =false;
        if(mKeyboardSwitcher.isEnglishKeyboard() && EnglishRecognitionWrapper.getInstance().getComposingText().length() > 0){
            isEmpty = true;
        }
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
            if (mLongPressDeleteFlag) {
                if (mKeyboardSwitcher.isQwertyKeyboard()) {
                    QwertyRecognitionWrapper.getInstance().deleteWithoutQuery();
                } else if (mKeyboardSwitcher.isNineKeyKeyboard()) {
                    NineKeyRecognitionWrapper.getInstance().deleteWithoutQuery();
                    submitComposingText(mEditWord.getEditText(), true);
                } else if(mKeyboardSwitcher.isEnglishKeyboard()){
                    // When editing inside English composing text, the composition is committed and
                    // a real delete is sent to the editor.
                    if(shouldEditComposing){
                        exitEngComposing();
                        sendDelteEvent();
                        return;
                    }
                    EnglishRecognitionWrapper.getInstance().deleteChar();
                    String composingText = EnglishRecognitionWrapper.getInstance().getComposingText();
                    getCurrentInputConnection().setComposingText(composingText,1);
                }else {
                    submitComposingText(mEditWord.getEditText(), true);
                }
            } else {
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

    // Outside input, a delete goes to the editor. Any pending edit word is dropped first. When the
    // deleted-text cache is not empty, the character before the cursor is prepended, so "bc" and
    // "a" give "abc". If that equals the last temporary user word (one regex match, at most 8
    // characters), the word is removed.
    private void handleDeleteOperateWhenNotInput() {
        if (!mEditWord.getEditText().isEmpty()) {
            Logger.debug("LatinIME", "reset Edit Word.");
            resetEditWord();
        }
        String lastWord = getConfirmedTextBeforeCursor(1);
        if (!TextUtils.isEmpty(mDelelteContentCache)) {
            lastWord = lastWord + mDelelteContentCache.toString();
            Logger.debug("LatinIME", "delete content cache is " + lastWord);
            mDelelteContentCache.setLength(0);
            mDelelteContentCache.append(lastWord);
        }
        if (null != mDelelteContentCache && null != mTempUserDictCache && mTempUserDictCache.size() >= 1) {
            if (RegexUtil.findAllMatches(mDelelteContentCache.toString()).size() == 1 && mDelelteContentCache.length() <= 8) {
                if (mDelelteContentCache.toString().equals(mTempUserDictCache.get(mTempUserDictCache.size() - 1))) {
                    mTempUserDictCache.remove(mTempUserDictCache.size() - 1);
                    mDelelteContentCache.setLength(0);
                }
            }
        }
        mClearFlag = false;
        sendDelteEvent();
    }

    // Returns true only on the non-input path, which sends a real delete, and
    // handleLongPressDelete counts those to speed up. It returns false at once after a composition
    // has been emptied during this long press.
    private boolean handleDeleteOperate() {
        if (mLongDeleteInputStateStop) {
            Logger.debug("LatinIME", "handleDeleteOperate return");
            return false;
        }
        boolean isSendDelteEvent = false;
        if (CandidateState.STATE_INPUT == mCandidateState) {
            handleDeleteOperateWhenInput();
        } else {
            SmartCandidateCache.recordKeyHit(null, false);
            handleDeleteOperateWhenNotInput();
            isSendDelteEvent = true;
            if (ReportFirstChoiceRate.getInstance().getChoiceMade()) {
                ReportFirstChoiceRate.getInstance().setCandidatePending(false);
            }
        }
        // An empty text before the cursor tells the bar that the cursor is at the start of a line.
        if (mCandidateViewContainer != null && (getConfirmedTextBeforeCursor() == null || getConfirmedTextBeforeCursor().isEmpty())) {
            mCandidateViewContainer.setCursorToBeginInLine(true);
        }
        if(TextUtils.isEmpty(mEditWord.getEditText())){
            dismissComposingView();
        }
        Logger.debug("LatinIME", "exit handleDeleteOperate");
        return isSendDelteEvent;
    }

    // Deletes up to 65535 characters on each side of the cursor.
    public void clearCurrentInputText(){
        InputConnection ic = getCurrentInputConnection();
        if(ic == null){
            return ;
        }
        ic.deleteSurroundingText(Character.MAX_VALUE,Character.MAX_VALUE);
    }

    // The local copies of committed text lose their last character too, which keeps them in step
    // with the editor.
    public void sendDelteEvent() {
        deleteResultText();
        sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
    }

    // Runs after delete keys are released outside input. It clears the smart list, leaves the
    // matrix when in smart state, and requests candidates with caching and the delete flag.
    private void handleDeleteAfterUpOfNotInputState() {
        mSmartCandidatesList.clear();
        if (mKeyboardSwitcher.canGoBack() && CandidateState.STATE_SMART == mCandidateState) {
            backMasterKeyboard();
            mCandidateViewContainer.updateCandidateState();
        }
        initCandidates(false, true, true, null);
    }

    // The zero key commits the first candidate and then the label_zero_key text.
    private void handleZero() {
        commitFirstCandidate();
        submitResultText(getBaseContext().getResources().getString(R.string.label_zero_key));
        if (mKeyboardSwitcher.isChineseKeyboard() || mKeyboardSwitcher.isSpecialModeA()) {
            initVerticalCandidate();
        }
    }

    // Without a next mode it logs and returns. Otherwise the composition is committed, full-screen
    // handwriting left and the popup's text committed before the next language's keyboard loads.
    private void handleLanguage() {
        int ret = mKeyboardSwitcher.getNextModeForLanguageSwitch(mEditorInfo);
        if (ret == -1) {
            Logger.error("LatinIME", "switch keyboard,No Local keyboard available!!!");
            return;
        }
        SmartCandidateCache.recordKeyHit(null, false);

        resetLastTextBeforeCursor();
        commitFirstCandidate();
        if (KeyboardStatePref.getInstance().isFullScreenHandwrite()) {
            exitFullScreenHandWrite(false);
        }
        commitBeforeDisCompoView();
        changeLanguage(ret);
    }

    // An empty edit word opens the symbol keyboard. During a composition, a symbol keyboard opens
    // in input state, so the composition survives.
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
        mKeyboardSwitcher.loadEditorMode(mEditorInfo);
        initCandidates(false, false, false, null);
    }

    // On the Chinese keyboard (landscape, or portrait while composing) with an edit word, the key
    // adds the digit '1' to both the edit word and the nine-key engine, if the engine accepts more
    // input. Otherwise it commits the first candidate, ends the composition and shows default
    // candidates from resources, one per line. They are visible only if nothing was committed.
    private void handleKeyChineseWordSep(final int[] keyCodes) {
        Logger.debug("LatinIME", "handleKeyChineseWordSep-->");
        if (!mKeyboardSwitcher.isChineseKeyboard() && !mKeyboardSwitcher.isSpecialModeA()) {
            Logger.debug("LatinIME", "handleKeyChineseWordSep-->1");
            return;
        }
        if (mKeyboardSwitcher.isChineseKeyboard()) {
            Logger.debug("LatinIME", "handleKeyChineseWordSep-->2");
            if (SystemUtil.isLandscape() || (!SystemUtil.isLandscape() && CandidateState.STATE_INPUT == mCandidateState)) {
                Logger.debug("LatinIME", "handleKeyChineseWordSep-->2-1");
                if (mEditWord != null && !TextUtils.isEmpty(mEditWord.getEditText())) {
                    Logger.debug("LatinIME", "handleKeyChineseWordSep-->2-2");
                    if (!(NineKeyRecognitionWrapper.getInstance().canExtendInput())) {
                        return;
                    }
                    if (mKeyboardSwitcher.isChineseKeyboard()) {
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
        if (mKeyboardSwitcher.isPureLayout()) {
            defaultKey = mResources.getString(R.string.word_segment_key_default_candidate_pure);
        } else {
            defaultKey = mResources.getString(R.string.word_segment_key_default_candidate);
        }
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

    // Commits the composition, then loads mode 4194304 unless the primary subtype is set, in which
    // case the symbol keyboard opens.
    private void handleKeySymbolExpression() {
        commitEditWordText();
        if (!mKeyboardSwitcher.isPrimarySubtype()) {
            toggleEmoji(4194304);
        } else {
            handleSymbolsKeyboard();
        }
        updateEnterKey(false);
    }

    // Commits the Chinese part plus the first candidate when there are candidates, then finishes
    // composing and resets the edit word.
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

    // Works like handleKeySymbolExpression, but with mode 5242880 and the secondary subtype.
    private void handleKeyPatternExpression() {
        commitEditWordText();
        if (!mKeyboardSwitcher.isSecondarySubtype()) {
            toggleEmoji(5242880);
        } else {
            handleSymbolsKeyboard();
        }
        updateEnterKey(false);
    }

    private void handleShift() {
        if (GuideController.getInstance().showShiftKeyGuide(mKeyboardSwitcher.getCurrentMode())) {
            return;
        }

        if (mKeyboardSwitcher.isShiftEnabled()) {
            // A press toggles shift; a second press within 500 ms of the last locks it. The
            // timestamp is updated on every press.
            if ((System.currentTimeMillis() - mStartTime) < 500) {
                mInputView.lockShift();
            } else {
                mInputView.toggleShift();
            }
            mStartTime = System.currentTimeMillis();
        }

        // QWERTY English also requests candidates under mode 553718016 with the new caps type and
        // the current text.
        if (mKeyboardSwitcher.isQwertyEnglish()) {
            mCandidateWordPresenter.requestCandidateWords(553718016, new ImeInfo(0, false, mInputView.getCapsType(), getConfirmedTextBeforeCursor(), null, null, mEditorInfo), null);
        }
    }

    private void handleAlt() {
        if (mKeyboardSwitcher.isTibetanMode()) {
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

    // Touch is disabled on the window while keyboard animations run and restored when they end.
    // AnimationEndListener calls both methods.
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


    // Symbol and QWERTY keyboards cannot fetch more candidates into the matrix.
    private boolean isCurrentModeSupportGetMoreCandidate() {
        return !(mKeyboardSwitcher.isSymbolKeyboard() || mKeyboardSwitcher.isQwertyKeyboard());
    }

    // Changes the visibility only when the request differs from what is shown.
    public void changeCandidatesModeToggleBtnShowState(boolean isShow) {
        final ImageView toggleBtn = (ImageView) mInputViewContainer.findViewById(R.id.toggle_btn);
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
        // Opens the matrix with mode 6291456. Smart state fills it from mSmartCandidatesList and
        // hides the toggle. Input fills it from the bar without leading special words and shows
        // the toggle on simplified Chinese, QWERTY or Chinese keyboards. The keyboard then slides
        // out, with touch disabled until the animation ends.
        Logger.debug("LatinIME", "enter expandCandidates");
        boolean changeToggleBtnImage = false;
        final ImageView toggleBtn = (ImageView) mInputViewContainer.findViewById(R.id.toggle_btn);
        if (CandidateState.STATE_SMART == mCandidateState && mCandidateViewContainer.getSuggestions().size() > 0) {
            mKeyboardSwitcher.loadKeyboard(6291456);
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
            if (mKeyboardSwitcher.getLanguage() == KmxLanguage.CS_LANG_CHS && !mKeyboardSwitcher.isSymbolKeyboard()) {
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
            mKeyboardSwitcher.loadKeyboard(6291456);
            List<CandidateWord> candt = CandidateWordUtil.removeLeadingSpecialWord(mCandidateViewContainer.getSuggestions());
            mCandidateViewMatrix.setCandidatesFull(candt, false, isCurrentModeSupportGetMoreCandidate(), changeToggleBtnImage, false);
            int keyboardMode = mKeyboardSwitcher.getCurrentMode();
            int type = mCandidateViewVert.getCandidateType();
            // Modes 301993984 and 838864896 keep a type-1 vertical list in the horizontal bar, and
            // other modes empty it.
            if ((keyboardMode == 301993984
                    || keyboardMode == 838864896) && type == 1) {
                setSuggestions(mCandidateViewVert.getSuggestions(), false, false, false);
            } else {
                setSuggestions(null, false, false, false);
            }
        }
        mKeyboardViewParent.setVisibility(View.VISIBLE);
        AnimationHelper.startTranslateAnimation(mKeyboardViewParent, 0f, 0f, 0f, 1f, new AnimationEndListener());
        updateCloudCandidate();
        Logger.debug("LatinIME", "exit expandCandidates");
    }

    /**
     * pack up the candidates.
     */
    public void packUpCandidates() {
        // Leaves the matrix. Single-character modes are reset first. Modes 276828160 and 277876736
        // return through handleGoBackNoEmpty and the others through handleGoBackEmpty. Enter shows
        // its input icon if composing continues.
        if (mKeyboardSwitcher.getLanguage() == KmxLanguage.CS_LANG_CHS) {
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
            QwertyRecognitionWrapper.getInstance().setSingleCharMode(false);
        } else if (mKeyboardSwitcher.isNineKeyKeyboard()) {
            resetToggleBtn();
            NineKeyRecognitionWrapper.getInstance().setSingleCharMode(false);
        }
        int curKeyboardMode = mKeyboardSwitcher.getCurrentMode();
        switch (curKeyboardMode) {
            case 276828160:
            case 277876736:
                handleGoBackNoEmpty();
                break;
            default:
                handleGoBackEmpty();
                break;
        }
        updateEnterKey(getCandidateState() == CandidateState.STATE_INPUT ? true : false);
    }

    // Reloads the previous keyboard after leaving single-character mode.
    private void backMasterKeyboard() {
        resetToggleBtn();
        mKeyboardSwitcher.loadKeyboard(mKeyboardSwitcher.getPreviousMode());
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

    public void handleGoBack() {
        if (mEditWord.getEditText().isEmpty()) {
            handleGoBackEmpty();
        } else {
            handleGoBackNoEmpty();
        }
    }

    // Reloads the mode from the current keyboard info. When the main mode is 6291456, the vertical
    // bar gets pinyin or punctuation, the matrix's candidates return to the bar and the keyboard
    // slides back in. Otherwise candidates are refreshed.
    public void handleGoBackEmpty() {
        boolean showCandidateRightListView = mInputView.isCandidateRightListShowing();

        //清空串码
        resetLastTextBeforeCursor();

        mKeyboardSwitcher.loadKeyboard(mKeyboardSwitcher.getKeyboardInfo().mode, mImeOptions);
        if (showCandidateRightListView) {
            mInputView.showCandidateRightList();
        }
        if (mKeyboardSwitcher.getMainMode() == 6291456) {
            mCandidateViewContainer.updateCandidateState();
            if ((mKeyboardSwitcher.isNineKeyPinyin() || mKeyboardSwitcher.isStrokeMode())
                    && mCandidateState == CandidateWordPresenter.CandidateState.STATE_INPUT && mCandidateViewContainer.getSuggestions().size() > 0) {
                mCandidateViewVert.setCandidateType(1);
                List<CandidateWord> candidateWords = CandidateWordUtil.toCandidateWords(NineKeyRecognitionWrapper.getInstance().getPinyinList());
                mCandidateViewVert.setSuggestions(candidateWords, false, false, false);
            } else if (mKeyboardSwitcher.isNineKeyPinyin() || mKeyboardSwitcher.isStrokeMode()) {
                mCandidateViewVert.setCandidateType(0);
                List<CandidateWord> list = FixedCandidate.getFixedCandidates(LatinIME.this, R.array.candidate_vertical_default_punctuation_chn, 0);
                mCandidateViewVert.setSuggestions(list, false, false, false);
            }

            if (mCandidateViewMatrix.getSuggestions() != null) {
                if (mCandidateState == CandidateWordPresenter.CandidateState.STATE_SMART) {
                    showSmartCandidate(mSmartCandidatesList);
                } else if (mCandidateState == CandidateWordPresenter.CandidateState.STATE_INPUT) {
                    setSuggestions(mCandidateViewMatrix.getSuggestions(), false, false, false);
                }
            }
            mCandidateViewMatrixParent.setVisibility(View.VISIBLE);
            AnimationHelper.startTranslateAnimation(mKeyboardViewParent, 0.0F, 0.0F, 1.0F, 0.0F, new AnimationEndListener());
        } else {
            initCandidates(false, false, false, null);
            mCandidateViewContainer.updateCandidateState();
            initVerticalCandidate();
        }
    }

    // Works like handleGoBackEmpty, but coming from mode 6291456 it reloads the main mode, and it
    // uses the bar's own candidates.
    public void handleGoBackNoEmpty() {
        boolean isCandidateRightVisiable = mInputView.isCandidateRightListShowing();
        //清空串码
        resetLastTextBeforeCursor();
        int matrixCurrentMode = mKeyboardSwitcher.getMainMode();
        if (6291456 == mKeyboardSwitcher.getCurrentMode()) {
            mKeyboardSwitcher.loadKeyboard(matrixCurrentMode, mImeOptions);
        } else {
            mKeyboardSwitcher.loadKeyboard(mKeyboardSwitcher.getKeyboardInfo().mode, mImeOptions);
        }

        if (isCandidateRightVisiable) {
            mInputView.showCandidateRightList();
        }
        if (mKeyboardSwitcher.getMainMode() == 6291456) {
            if ((mKeyboardSwitcher.isNineKeyPinyin() || mKeyboardSwitcher.isStrokeMode())
                    && mCandidateState == CandidateWordPresenter.CandidateState.STATE_INPUT && mCandidateViewContainer.getSuggestions().size() > 0) {
                mCandidateViewVert.setCandidateType(1);
                mCandidateViewVert.setSuggestions(mCandidateViewContainer.getSuggestions(), false, false, false);
            } else if (mKeyboardSwitcher.isNineKeyPinyin() || mKeyboardSwitcher.isStrokeMode() || mKeyboardSwitcher.isNineKeyEnglish()) {
                mCandidateViewVert.setCandidateType(0);
                List<CandidateWord> candidateList = FixedCandidate.getFixedCandidates(LatinIME.this, R.array.candidate_vertical_default_punctuation_chn, 0);
                mCandidateViewVert.setSuggestions(candidateList, false, false, false);
            }



            if (mCandidateViewMatrix.getSuggestions() != null) {
                if (mCandidateState == CandidateWordPresenter.CandidateState.STATE_SMART) {
                    showSmartCandidate(mSmartCandidatesList);
                } else {
                    setSuggestions(mCandidateViewMatrix.getSuggestions(), false, false, false);
                }
            }
            mCandidateViewMatrixParent.setVisibility(View.VISIBLE);

            AnimationHelper.startTranslateAnimation(mKeyboardViewParent, 0.0F, 0.0F, 1.0F, 0.0F, new AnimationEndListener());

        }
    }

    // refreshLanguageKey reports whether the key changed. If it did, the key with code 10 ('\n')
    // is redrawn, or the whole keyboard when no key has that code.
    public void updateEnterKey(boolean on) {
        Keyboard currentKeyboard = mInputView.getKeyboard();
        if (currentKeyboard instanceof LatinKeyboard) {
            LatinKeyboard latinKeyboard = (LatinKeyboard) currentKeyboard;
            if (latinKeyboard.refreshLanguageKey(on)) {
                int resourceIndex = latinKeyboard.getKeyIndex(10);
                if (resourceIndex < 0) {
                    mInputView.invalidateKeyboard();
                } else {
                    mInputView.invalidateKey(resourceIndex);
                }
            }
        }
    }

    // The key with code -114 shows the lock or unlock icon, and only that key is redrawn when it
    // can be found.
    public void updateLockKey(boolean on) {
        Keyboard currentKeyboard = mInputView.getKeyboard();
        if (currentKeyboard instanceof LatinKeyboard) {
            LatinKeyboard latinKeyboard = (LatinKeyboard) currentKeyboard;
            Keyboard.Key key = latinKeyboard.findKey(-114);
            if (key != null) {
                if (on) {
                    key.icon = getResources().getDrawable(R.drawable.icon_lock);
                } else {
                    key.icon = getResources().getDrawable(R.drawable.icon_unlock);
                }
                int resourceIndex = latinKeyboard.getKeyIndex(-114);
                if (resourceIndex < 0) {
                    mInputView.invalidateKeyboard();
                } else {
                    mInputView.invalidateKey(resourceIndex);
                }
            }
        }
    }

    /**
     * 更新分词按钮
     */
    public void updateParticipleKey() {
        Keyboard currentKeyboard = mInputView.getKeyboard();
        if (currentKeyboard instanceof LatinKeyboard) {
            LatinKeyboard latinKeyboard = (LatinKeyboard) currentKeyboard;
            int resourceIndex = latinKeyboard.getKeyIndex(-108);
            if (resourceIndex >= 0) {
                mInputView.invalidateKey(resourceIndex);
            }
        }
    }

    // Runs the update at once on the calling thread.
    public void postUpdateSuggestions() {
        updateSuggestionsAndEditWord();
    }


    // Updates the bar after the given delay, then refreshes its arrows.
    private void setSuggestions(final List<CandidateWord> suggestions, int delayTime) {
        if (mCandidateViewContainer != null) {
            mCandidateViewContainer.setSuggestionsWithDelay(delayTime, suggestions, false, false, false);
            handleUpdateArrow();
        }
    }

    private void setSuggestions(final List<CandidateWord> suggestions, boolean completion, boolean typedWordValid, boolean haveMinimalSuggestion) {
        if (mCandidateViewContainer != null) {
            mCandidateViewContainer.setSuggestions(suggestions, completion, typedWordValid, haveMinimalSuggestion);
        }
    }

    // True only for the keyboard modes listed.
    public boolean isModeSymbol() {
        boolean modeSymbol;
        switch (mKeyboardSwitcher.getCurrentMode()) {
            case 1048576:
            case 7340032:
            case 11534336:
            case 270536784:
            case 271585360:
            case 538972240:
            case 540020816:
            case 553718016:
            case 553718032:
                modeSymbol = true;
                break;
            default:
                modeSymbol = false;
                break;
        }
        return modeSymbol;
    }

    // The engine's scores become lookup codes on the keyboard. Matrix mode fills the matrix.
    // Otherwise the bar gets the list with the flags false and true and the result flag of
    // Suggest.
    private void showCandidatesView(List<CandidateWord> candidateList) {
        int[] scoreArray = mSuggest.getCandidateScores();
        Keyboard currentKeyboard = mInputView.getKeyboard();
        if (currentKeyboard instanceof LatinKeyboard) {
            ((LatinKeyboard) currentKeyboard).setLookupCodes(scoreArray);
        }
        boolean completion = mSuggest.isHasResult();

        boolean typedWordValid = false;
        boolean isMatrixMode = mKeyboardSwitcher.isMatrixMode();
        if (isMatrixMode) {
            mCandidateViewMatrix.setCandidatesWithFlag(candidateList, typedWordValid);
        } else {
            setSuggestions(candidateList, typedWordValid, true, completion);
        }
    }

    private void updateSuggestionsAndEditWord() {
        updateSuggestionsAndEditWord(true, false, false);
    }

    // With no segments, the raw edit text is shown composing and as a single selected type-19
    // candidate. commitMixText and handleCustomizedCandidateClick treat type 19 specially. The
    // matrix closes, and nine-key keyboards reset their vertical bar.
    private void updateSuggestionsEmptyWord(boolean needCache) {
        Logger.debug("LatinIME", "updateSuggestionsAndEditWord inputOriginalTextList or inputPinyinList is empty");
        submitComposingText(mEditWord.getEditText(), needCache);
        List<CandidateWord> list = new ArrayList<>(1);
        CandidateWord c = new CandidateWord();
        c.setText(mEditWord.getEditText());
        c.setType(19);
        c.setSelected(true);
        list.add(c);
        setSuggestions(list, false, false, false);
        if (mKeyboardSwitcher.isMatrixMode()) {
            backMasterKeyboard();
            mCandidateViewContainer.updateCandidateState();
        }
        // 九宫格键盘重置竖向候选
        if (mKeyboardSwitcher.isNineKeyPinyin() || mKeyboardSwitcher.isStrokeMode()) {
            initVerticalCandidate();
        }
    }

    // A delete counts only when the edit word already holds converted Chinese words.
    private boolean isDelete(boolean isDelete) {
        return isDelete && !mEditWord.getHanZiWords().empty();
    }

    /**
     * 处理候选列表为空的情况
     *
     * @param candidateWords 候选列表
     * @return true 表示不再展示候选
     */
    private boolean updateSuggestionsAndEditWordEmptyCandidate(List<CandidateWord> candidateWords) {
        // Nine-key pinyin or stroke input drops its unmatched number keys and stops the update.
        // Elsewhere the raw edit text becomes the only candidate, with a frequency equal to its
        // length, so "xyz" gets 3.
        Logger.debug("LatinIME", "updateSuggestionsAndEditWord(), candidateList is Empty,");
        // 是否是九宫格键盘
        boolean isNumber = mKeyboardSwitcher.isNineKeyPinyin() || mKeyboardSwitcher.isStrokeMode();
        if (isNumber) {
            mEditWord.removeNumberKeys(mKeyboardSwitcher.isNineKeyPinyin());
        } else {
            CandidateWord word = new CandidateWord();
            word.setText(mEditWord.getEditText());
            if (word.getText() != null) {
                word.setFrequency(word.getText().length());
            }
            candidateWords.add(word);
            return false;
        }

        return true;
    }

    // On English keyboards the imagine engine gets the last segment in lower case, or empty text
    // when there is none.
    private void setSrcInput() {
        if (mImagineEngine != null && mKeyboardSwitcher.isEnglishKeyboard()) {
            if (mEditWord.getLastSegment() != null) {
                mImagineEngine.setText(mEditWord.getLastSegment().toLowerCase(Locale.US));
            } else {
                mImagineEngine.setText("");
            }
        }
    }

    private void setCandidateSelectedIndex(int code) {
        mCandidateViewContainer.getCurrentShowCandidateView().setSelectedIndex(code);
        mCandidateViewVert.setSelectedIndex(code);
    }

    /**
     * 根据编辑中的输入查询候选，并刷新上屏串与候选列表。
     */
    private void updateSuggestionsAndEditWord(boolean updateSuggestionsFlag, boolean recreateCandidate, boolean deleteFlag) {
        // Queries Suggest with the first original segment, the edit word and the full text. The
        // original and converted segment lists must have the same count. Empty lists show the raw
        // text instead. The results are marked selected and shown, and the composing text is
        // updated.
        Logger.debug("LatinIME", "enter updateSuggestionsAndEditWord");
        Keyboard currentKeyboard = mInputView.getKeyboard();
        if (currentKeyboard instanceof LatinKeyboard) {
            ((LatinKeyboard) currentKeyboard).setLookupCodes((int[]) null);
        }
        if (mSuggest == null) {
            return;
        }

        List<String> inputOriginalTextList = mEditWord.getOriginalSegments();// 源字母

        List<String> inputPinyinList = mEditWord.getEditSegments();// 转换后的字母

        List<CandidateWord> candidateList = new ArrayList<>();

        if (EmptyUtil.isEmpty(inputOriginalTextList) || EmptyUtil.isEmpty(inputPinyinList)) {
            updateSuggestionsEmptyWord(updateSuggestionsFlag);
            dismissCloudCandidateView();
            return;
        } else if (inputOriginalTextList.size() != inputPinyinList.size()) {
            Logger.error("LatinIME", "updateSuggestionsAndEditWord inputOriginalTextLength != inputPinyinLength");
            return;
        }

        boolean isDelete = isDelete(deleteFlag);

        if (!mKeyboardSwitcher.isSymbolKeyboard()) {
            Logger.debug("LatinIME", " isQwertyCnMasterKeyboard:" + mKeyboardSwitcher.isQwertyPinyin());
            candidateList = mSuggest.getSuggestions(inputOriginalTextList.get(0), mEditWord, mKeyboardSwitcher.isQwertyPinyin(), mEditWord.getFullText(), isDelete);
        }

        // 如果候选列表为空，则执行以下操作
        if (!EmptyUtil.isNotEmpty(candidateList) && updateSuggestionsAndEditWordEmptyCandidate(candidateList)) {
            return;
        }

        if (mKeyboardSwitcher.isChineseMode()) {
            processPinyin();
        }

        updateCloudCandidate();

        submitComposingText(mEditWord.getEditText(), updateSuggestionsFlag);

        setCandidateListState(candidateList);
        showCandidatesView(candidateList);

        setSrcInput();
        Logger.debug("LatinIME", "exit updateSuggestionsAndEditWord");
    }

    // Shows engine lists the same way updateSuggestionsAndEditWord does. An empty list ends the
    // composition without committing text.
    private void handleRetrievedCandiateList(List<CandidateWord> candidateList) {
        // 候选列表非空时展示候选
        if (EmptyUtil.isNotEmpty(candidateList)) {
            if (mKeyboardSwitcher.isChineseMode()) {
                processPinyin();
            }
            updateCloudCandidate();
            setCandidateListState(candidateList);
            showCandidatesView(candidateList);
            setSrcInput();
            Logger.debug("LatinIME", "exit updateSuggestionsAndEditWord");
        } else {
            changeCandidateState2Idle(true, "", false, false, false, true, null);
            handleUpdateArrow();
        }
    }

    // Long clicks work only outside input. The default candidate is dismissed and candidates are
    // requested again.
    public void handleCandidateLongClickOperate(final CandidateWord candidateWord) {
        if (getCandidateState() == CandidateWordPresenter.CandidateState.STATE_INPUT) {//在输入态，长按事件不处理
            return;
        }
        mCandidateWordPresenter.dismissDefaultCandidate(candidateWord);
        resetLastTextBeforeCursor();// 清除缓存
        initCandidates(false, false, false, null);
    }

    /**
     * 校验码候选点击：逐字上屏
     *
     * @param candidateWord 被点击的候选
     * @return 是否已处理
     */
    private boolean onVerifyCodeCandidateWordClick(CandidateWord candidateWord) {
        if (candidateWord.getType() == 1) {
            // Commits the first character now and the rest through message 9, one every 200 ms.
            // "1234" commits 1 now and 4 after 600 ms.
            commitTextOneByOne(candidateWord.getText().toString(), 200);
            mSmartCandidatesList.clear();
            initCandidates(false, false, false, null);
            Logger.debug("LatinIME", "onVerifyCodeCandidateWordClick return true");
            return true;

        } else {
            return false;
        }
    }

    // Each message 9 calls this again with the remaining text, so one character is committed per
    // delay until only one is left.
    private void commitTextOneByOne(String text, long duration) {
        if (TextUtils.isEmpty(text))
            return;
        String prepend = "";
        if (1 != text.length()) {// 如果候选词大于一个字符
            prepend = text.substring(0, 1);

            // 余下的字符延时逐个上屏
            Message msg = Message.obtain(mHandler, 9);
            Bundle data = msg.getData();
            data.putString("text", text.substring(1));
            data.putLong("delayMillis", duration);
            mHandler.sendMessageDelayed(msg, duration);
        } else {
            prepend = text;
        }
        commitResultText(prepend);
    }

    private boolean onClipBoardCandidateWordClick(CandidateWord candidateWord) {
        if (candidateWord.getType() == 2) {
            resetLastTextBeforeCursor(); // 清除缓存
            commitResultText(candidateWord.getText().toString());
            initCandidates(false, true, false, null);
            Logger.debug("LatinIME", "onClipBoardCandidateWordClick return true");
            return true;
        } else {
            return false;
        }
    }

    // 前缀匹配候选
    private boolean onPrefixMatchCandidateWordClick(CandidateWord candidateWord) {
        // Commits the display text without its source prefix, so "hello" with source "he" commits
        // "llo". Type 18 commits at once, and type 7 one character every 40 ms.
        if (candidateWord.getType() == 7 ||
                candidateWord.getType() == 18) {
            String readyToCommitText = candidateWord.getDisplayText().toString();
            String prefixStr = candidateWord.getSource();
            if (!TextUtils.isEmpty(prefixStr)) {
                readyToCommitText = readyToCommitText.substring(prefixStr.length());
            }
            // 上屏
            if (18 == candidateWord.getType()) {//直接上屏
                commitResultText(readyToCommitText);
            } else {//逐字上屏
                commitTextOneByOne(readyToCommitText, 40);
            }
            mSmartCandidatesList.clear();
            initCandidates(false, true, false, null);
            if (mKeyboardSwitcher.isMatrixMode()) {
                backMasterKeyboard();
            }
            Logger.debug("LatinIME", "onPrefixMatchCandidateWordClick return true");
            return true;

        } else {
            return false;
        }

    }

    // 上网候选
    private boolean handleCandidateClickBrowser(CandidateWord candidateWord) {
        if (candidateWord.getType() == 8) {

            String readyToCommitText = candidateWord.getText().toString();

            String cacheMsg = getConfirmedTextBeforeCursor();
            if (! TextUtils.isEmpty(cacheMsg)) {
                // 如果前面的字符串以"."结尾，那么需要将readyToCommitText第一个"."删除。
                if (cacheMsg.endsWith(".") && !TextUtils.isEmpty(readyToCommitText) && readyToCommitText.startsWith(".")) {
                    readyToCommitText = readyToCommitText.replaceFirst("\\.", "");
                }
            }
            commitResultText(readyToCommitText);

            initCandidates(false, true, false, null);
            Logger.debug("LatinIME", "handleCandidateClickBrowser return true");
            return true;

        } else {
            return false;
        }

    }

    private boolean handleCandidateClickEmailPrefix(CandidateWord candidateWord) {
        // Commits the Chinese part plus the candidate, resets the edit word, closes the composing
        // popup and packs up the matrix.
        if (candidateWord.getType() == 20) {
            String readyToCommitText = candidateWord.getText().toString();
            StringBuilder sb = new StringBuilder();
            if (! TextUtils.isEmpty(mEditWord.getHanZiText())) {
                sb.append(mEditWord.getHanZiText());
            }
            sb.append(readyToCommitText);
            commitResultText(sb.toString());
            mEditWord.reset();
            initCandidates(false, true, false, null);
            if (mComposingView != null && mComposingView.isShowing()) {
                mComposingView.setComposingText(null);
                dismissComposingView();
            }
            if (mKeyboardSwitcher.isMatrixMode()) {
                packUpCandidates();
            }
            Logger.debug("LatinIME", "handleCandidateClickEmailPrefix return true");
            return true;

        } else {
            return false;
        }

    }

    // A candidate with sub words commits its text and shows the sub words with the first one
    // hidden. The hidden first candidate makes isCandidateNeedRefresh false, so the next
    // extraction only shows it again instead of replacing the associations. The earlier state is
    // restored afterwards.
    private boolean handleClickAssociateCandidate(CandidateWord candidateWord) {

        List<CandidateWord> associateWords = candidateWord.getSubWords();
        if (! EmptyUtil.isEmpty(associateWords)) {
            mSmartCandidatesList.clear();
            if (CandidateWordPresenter.CandidateState.STATE_SMART == mCandidateState) {
                mSmartCandidatesList.addAll(associateWords);
            }

            CandidateWordPresenter.CandidateState temCandiated = mCandidateState;
            associateWords.get(0).setVisible(false);
            setSuggestions(associateWords, false, false, false);

            commitResultText(candidateWord.getText().toString());
            if (candidateWord.getType() != 1) {
                mAutoAddSpace.recordCommit();
            }
            setCandidateState(temCandiated);
            if (mKeyboardSwitcher.isMatrixMode()) {
                backMasterKeyboard();
            }
            cacheInputMessage(false, null, null);
            Logger.debug("LatinIME", "handleClickAssociateCandidate  getAssociateCandidateWords return true");
            return true;
        }
        return false;
    }

    // Enabling the user dictionary makes the next commitResultText report the word, and that
    // method turns it off again.
    public void handleMatrixCandidateClickOperate(int index, CandidateWord candidateWord) {
        Logger.debug("LatinIME", "enter handleMatrixCandidateClickOperate");
        Logger.info("LatinIME", "reportWord-->handleMatrixCandidateClickOperate--true");
        UserDictManager.getInstance().setEnabled(true);
        // 退出单手模式
        exitSingleModeIfNeeded();

        // 候选点击逻辑
        handleCandidateClickOperate(index, candidateWord);

        mCandidateViewContainer.updateCandidateState();
        Logger.debug("LatinIME", "exit handleMatrixCandidateClickOperate");
    }

    // Dispatches by type, highest priority first: 55 online query, 36 phone-number popup, verify
    // code and clipboard, cloud reporting, customised types, Chinese and English keyboards. The
    // last case is a direct commit, which also goes back from symbol keyboards that are not
    // locked.
    public void handleCandidateClickOperate(int index, CandidateWord candidateWord) {
        Logger.debug("LatinIME", "enter handleCandidateClickOperate");
        if (candidateWord == null) {
            Logger.warn("LatinIME", "handleCandidateClickOperate(),  handleCandidateClickOperate is null!");
            return;
        }

        setSmartFlowerVisibility(View.GONE);

        SeedUtil.reportSeedAction(candidateWord.getType());

        mCandidateWordPresenter.selectDefaultCandidate(candidateWord);
        HWReportManager.getInstance().reportCandidateSelected(candidateWord, index,
                mCandidateViewContainer.getCurrentShowCandidateView(), mCandidateState);
        HWReportManager.getInstance().reportSingleLetter(candidateWord.getDisplayText().toString(),
                mKeyboardSwitcher.getCurrentMode(), SystemUtil.isPortrait());

        if (55 == candidateWord.getType()) {// 55：联想智能 点击逻辑
            handleSmartOnlineCandidateClick(candidateWord);
            return;

        } else if (36 == candidateWord.getType()) {//手机号码，弹出确认框
            PhoneNumPopWindow popWindow = new PhoneNumPopWindow(LatinIME.this);
            popWindow.setConfirmClickListener(new PhoneNumPopWindow.OnPhoneNumConfirmClickListener() {
                @Override
                public void onClick(String number) {
                    handleQwertyCnAnd9keyCandidateClickOperateNoInput(number);
                }
            });
            popWindow.showAtTop(mInputViewContainer);
            return;
        } else if (handleSmartCandidateClick(candidateWord)) {
            if (mEditWord.getEditText().isEmpty() && mKeyboardSwitcher.isMatrixMode()) {
                backMasterKeyboard();
            }
            dismissCloudCandidateView();
            return;
        }
        handleCloudIMECandidateClick(candidateWord, false);// 云端候选点击

        if (handleCustomizedCandidateClick(candidateWord)) {
            return;
        }
        // ------------------以上所有功能优先级高于普通字候选------------------//
        if (isQwertyCnAnd9keyCandidateClickOperate()) {
            Logger.debug("LatinIME", "handleCandidateClickOperate isQwertyCnAnd9keyCandidateClickOperate");
            handleQwertyCnAnd9keyCandidateClickOperate(index, candidateWord);

        } else if (mKeyboardSwitcher.isQwertyEnglish() || mKeyboardSwitcher.isHalfQwerty()) {
            // 英文
            handleQwertyEnCandidateClickOperate(candidateWord);
        } else {// 候选点击上屏
            commitResultText(candidateWord.getDisplayText().toString());
            initCandidates(false, true, false, null);

            if (mKeyboardSwitcher.isSymbolKeyboard()) {
                // 符号锁定时不恢复原布局
                if (!KeyboardStatePref.getInstance().isSymbolLock()) {
                    handleGoBackEmpty();
                }
            }

            if (mKeyboardSwitcher.isNumberKeyboard() || mKeyboardSwitcher.isSymbolKeyboard()) {
                updateEnterKey(false);
            }
        }
        if (mEditWord.getEditText().isEmpty() && mKeyboardSwitcher.isMatrixMode()) {
            backMasterKeyboard();
        }
        Logger.debug("LatinIME", "exit handleCandidateClickOperate");
    }

    // Message 2 also serves as the in-flight marker. It starts the loading indicator, and a second
    // tap is ignored while it is queued or while the bar is loading.
    private void handleSmartOnlineCandidateClick(CandidateWord candidateWord) {
        // 正在加载或已发出查询消息时，本次点击不处理
        if (mCandidateViewContainer.isLoading() || mHandler.hasMessages(2)) {
            Logger.debug("LatinIME", "SmartOnlineCandidate is loading or has send query message.");
            return;
        }
        mHandler.sendEmptyMessage(2);
        mCandidateWordPresenter.requestWordCandidates(candidateWord);
    }

    private void handleCloudIMECandidateClick(CandidateWord candidateWord, boolean isOriginalWord) {
        if (mCloudCandidatesController != null) {
            mCloudCandidatesController.onCandidateSelected(candidateWord, isOriginalWord);
        }
    }

    /**
     * handleCandidateClickDefault关于其他特殊逻辑处理
     *
     * @param candi candi
     * @return boolean
     */
    private boolean handleSmartCandidateClick(final CandidateWord candi) {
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
        if (onPrefixMatchCandidateWordClick(candi)) {
            return true;
        }
        if (handleCandidateClickBrowser(candi)) {
            return true;
        }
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

        if (candi.getType() >= 21 && candi.getType() <= 25) {
            commitResultText(candi.getDisplayText().toString());
            initCandidates(false, false, false, null);
            return true;
        }

        if (19 == candi.getType()) {
            commitResultText(candi.getDisplayText().toString());
            if (mComposingView != null && mComposingView.isShowing()) {
                mComposingView.setComposingText(null);
                dismissComposingView();
            }
            mEditWord.reset();
            initCandidates(false, true, false, null);
            return true;
        }
        if (handleCandidateClickBrowser(candi)) {
            return true;
        }

        if (handleCandidateClickEmailPrefix(candi)) {
            return true;
        }

        if (handleClickAssociateCandidate(candi)) {
            return true;
        }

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
        // Stores the field text with InputTextCache only when intelligent statement input is on
        // and the editor has a package name. There must also be no composition, no symbol keyboard
        // and no password field. When both texts are null, they are read from the editor, which
        // can wait up to 50 ms.
        Logger.debug(TAG, "cacheInputMessage in.");
        if (!Settings.getInstance().isIntelligentStatementInput()) {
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

        if (mKeyboardSwitcher.isSymbolKeyboard()) {
            return;
        }
        if (EditViewUtil.isPasswordField(mEditorInfo)) {
            return;
        }
        if (textBeforeCursor == null && textAfterCursor == null) {
            textAfterCursor = getInputtedText();
            textBeforeCursor = getConfirmedTextBeforeCursor();
        }
        InputTextCache.putInputText(mEditorInfo, textBeforeCursor, textAfterCursor, forceCommit);
    }

    /**
     * 输入候选与类型状态不匹配
     *
     * @param candi candidate
     * @return true if not match otherwise false
     */
    private boolean isCandidateNotInputType(final CandidateWord candi) {
        // During input, a candidate that is not marked selected is ignored.
        return null != candi && mCandidateState == CandidateState.STATE_INPUT && !candi.isSelected();
    }

    /**
     * 判断中、英键盘，是否全键盘、或者九键符号输入模式
     *
     * @return 全键盘或者符号页面，返回true
     */
    private boolean isQwertyCnAnd9keyCandidateClickOperate() {
        // True for the listed Chinese and English keyboard modes, whose candidate clicks go
        // through handleQwertyCnAnd9keyCandidateClickOperate.
        boolean isCnQwerty = (mKeyboardSwitcher.isPinyinQwertyMode()
                || mKeyboardSwitcher.isPinyinNineKeyMode()
                || mKeyboardSwitcher.isPhoneticMode()
                ||mKeyboardSwitcher.isTraditionalNineMode());
        boolean isEnQwerty = (mKeyboardSwitcher.isNumericMode()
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
        // Outside input, the display text is committed and associations are requested for it. The
        // master keyboard also goes back.
        Logger.debug(TAG, "handleQwertyCnAnd9keyCandidateClickOperate(), CandidateState.STATE_INPUT != mCandidateState"
                + " add changeCursorIndex = " + (mEditWord.getConfirmedText().length() + mEditWord.getEditText()
                .length()));
        commitResultText(candi.getDisplayText().toString());
        initCandidates(false, true, false, candi.getDisplayText().toString(), null);
        if (mKeyboardSwitcher.isMasterKeyboard()) {
            backMasterKeyboard();
        }
        Logger.debug(TAG, "exit handleQwertyCnAnd9keyCandidateClickOperate");
    }
    private void handleQwertyCnAnd9keyCandidateClickOperateNoInput(String ontHandString){
        Logger.debug(TAG, "handleQwertyCnAnd9keyCandidateClickOperate(), CandidateState.STATE_INPUT != mCandidateState"
                + " add changeCursorIndex = " + (mEditWord.getConfirmedText().length() + mEditWord.getEditText()
                .length()));
        commitResultText(ontHandString);
        initCandidates(false, true, false, ontHandString, null);
        if (mKeyboardSwitcher.isMasterKeyboard()) {
            backMasterKeyboard();
        }
        Logger.debug(TAG, "exit handleQwertyCnAnd9keyCandidateClickOperate");
    }
    // True when a cloud candidate (type 42) leads the bar on a non-master keyboard. Engine indices
    // then shift by one, so tap index 3 selects engine candidate 2.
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
        // Type-39 candidates sit one index later than the engine's. Outside input the text is
        // committed directly. QWERTY and nine-key keyboards pass the cloud-adjusted index to their
        // engine inside a batch edit that the engine's onSubmit ends. Others submit through the
        // edit word.
        Logger.debug(TAG, "enter handleQwertyCnAnd9keyCandidateClickOperate type:" + candi.getType());
        if (candi.getType() == 39) {
            index--;
        }
        mEditWord.setPinyinLimit(65535);
        mEditWord.setCandidateLimit(index);
        if (isCandidateNotInputType(candi)) {
            return;
        }

        SmartCandidateCache.recordKeyHit(String.valueOf(candi.getDisplayText()), true);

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
        ic.beginBatchEdit();

        // A cloud candidate covers as many characters as its label, which is the pinyin it was
        // queried for, or else the current pinyin.
        if (candi.getType() == 42) {
            CharSequence str = candi.getLabel();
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
        } else if (mKeyboardSwitcher.isQwertyKeyboard()) {
            Logger.debug(TAG, "handleQwertyCnAnd9keyCandidateClickOperate index:" + index);
            int idx = index;
            if (index > 0 && isCloudInserted()) {
                idx = index - 1;
            }
            QwertyRecognitionWrapper.getInstance().selectCandidate(idx);
            return;
        } else if (mKeyboardSwitcher.isNineKeyKeyboard()) {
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
        // Types 0, 42 and 39 submit through submitCandidate2. The others replace the matched part,
        // record the cursor and commit.
        if (candi.getType() == 0 || candi.getType() == 42 || candi.getType() == 39) {
            if (handleQwertyCnAnd9keyCandidateClickOperateSubmitNoneEmoji(candi, curIndex)) {
                return;
            }
        } else {
            String result = mEditWord.getSubmitFixText(curIndex, candi.getDisplayText().toString());
            if (!TextUtils.isEmpty(result)) {
                int cursorIndex = mEditWord.getConfirmedText().length() + mEditWord.getEditText().length();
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

    // When the edit word rejects the candidate, the prefix plus the first candidate is committed,
    // the batch edit ended and the composition reset. Returning true then stops the caller.
    private boolean handleQwertyCnAnd9keyCandidateClickOperateSubmitNoneEmoji(CandidateWord candi,int curIndex){
        Logger.debug(TAG, "enter handleQwertyCnAnd9keyCandidateClickOperateSubmitNoneEmoji");
        //提交非表情非连续表情符号
        InputConnection ic = getCurrentInputConnection();
        if (null == ic) {
            return true;
        }
        String submitCandidate = candi.getOverrideText();
        if (TextUtils.isEmpty(submitCandidate)) {
            submitCandidate = candi.getDisplayText().toString();
        }
        //提交结果
        boolean submit = mEditWord.submitCandidate2(submitCandidate, curIndex);
        if (!submit) {
            Logger.warn(TAG, "mEditWord.submitCandidate false");
            if (!mEditWord.getEditText().isEmpty()) {
                List<CandidateWord> mCandidates = mCandidateViewContainer.getSuggestions();
                if (EmptyUtil.isNotEmpty(mCandidates)) {
                    CandidateWord firstCandi = mCandidates.get(0);
                    if(firstCandi!=null&&firstCandi.getDisplayText()!=null) {
                        StringBuilder mOuputValueBuilder = new StringBuilder();
                        if (!TextUtils.isEmpty(mEditWord.getPrefix())) {
                            mOuputValueBuilder.append(mEditWord.getPrefix());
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

    // If text remains composed after a commit, candidates are recomputed from cursor 0. Otherwise
    // the remaining edit text is committed, learned on QWERTY and kept as a temporary user word
    // when short. Associations are then requested with its last 8 characters.
    private void handleQwertyCnAnd9keyCandidateClickOperateOther(CandidateWord candi,boolean comsert){
        String curPinyin = mEditWord.getEditText();

        boolean mostCand = (comsert && !mEditWord.getEditText().isEmpty())
                || (!mEditWord.getEditText().equals(curPinyin));

        if (mostCand && EmptyUtil.isNotEmpty(mEditWord.getEditSegments())) {
            mEditWord.setCursorIndex(0);
            if(comsert){
                updateSuggestionsAndEditWord(false, false, false);
            }else{
                updateSuggestionsAndEditWord();
            }
        } else {
            dismissComposingView();
            if (mKeyboardSwitcher.isQwertyKeyboard()) {
                mEditWord.learnFromPendingInput();
            }
            String cursorAppend = TextUtil.getLastChars(mEditWord.getEditText(), 8);

            //短词加入临时用户词缓存
            if (candi.getType() == 0) {
                String inputStr = mEditWord.getEditText();
                List<String> shortWord = RegexUtil.findAllMatches(inputStr);
                if (1 == shortWord.size() && inputStr.length() <= 8) {
                    mTempUserDictCache.add(inputStr);
                }
            }

            commitResultText(mEditWord.getEditText());
            updateEnterKey(false);

            LatinKeyboard keyboardCheck = null;
            Keyboard keyboard = mInputView.getKeyboard();
            if (keyboard instanceof LatinKeyboard) {
                ((LatinKeyboard) keyboard).setShifted(false);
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
            mEditWord.clearPending();
            mEditWord.onReset();
        }
    }

    private void handleQwertyEnCandidateClickOperate(CandidateWord candi) {
        Logger.debug(TAG, "enter handleQwertyEnCandidateClickOperate");
        if(candi==null){
            return;
        }
        String textBeforeCursor = getConfirmedTextBeforeCursor();
        if (!TextUtils.isEmpty(textBeforeCursor) && 41 == candi.getType()) {
            String apostropheStr = TextUtil.substringBeforeLast(candi.getDisplayText().toString(), "'");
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

        String en = RegexUtil.findLastMatch(textBeforeCursor);

        if (!TextUtils.isEmpty(en) && candi.getType() != 54) {
            InputConnection ic = getCurrentInputConnection();
            if (null != ic) {
                int length = textBeforeCursor.length();
                ic.setComposingRegion(length - en.length(), length);
            }

        }

        changeCandidateState2Idle(true, candi.getDisplayText().toString(), false, true, false, true, null);
        EnglishRecognitionWrapper.getInstance().reset();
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
        // On pinyin or voice keyboards, a vertical tap commits the symbol while the bar holds
        // defaults, outside input, or when the only candidate is type 19.
        if (mKeyboardSwitcher.isPinyinQwertyMode()
                || mKeyboardSwitcher.isPinyinNineKeyMode()
                || mKeyboardSwitcher.isVoiceSubtype()) {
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
        // Otherwise a pinyin tap limits the composition to that pinyin and asks the nine-key
        // engine to select it.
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
                || mKeyboardSwitcher.isPhoneticMode()) {
            mEditWord.setPinyinLimit(index);
            mEditWord.setCandidateLimit(65535);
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
    // An empty pinyin list resets the vertical bar to punctuation.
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
        // The master keyboard shows pinyin in the horizontal bar. Others use the vertical bar
        // while the engine has pinyin.
        if (mKeyboardSwitcher.isMasterKeyboard()) {
            setSuggestions(list, false, false, false);
        } else {
            if (null != NineKeyRecognitionWrapper.getInstance().getPinyinList()
                    && NineKeyRecognitionWrapper.getInstance().getPinyinList().size() != 0) {
                mCandidateViewVert.setCandidateType(1);
                mCandidateViewVert.updateCandidates(list, false, false, false);

            } else {
                initVerticalCandidate();
            }
        }
    }

    // Outside input, a right swipe sends a DPAD right down event, then puts an empty composing
    // region one past the text before the cursor. mStringBuilder is cleared in every case.
    @Override
    public void swipeRight() {
        if (mCandidateState == CandidateState.STATE_INPUT) {
            return;
        }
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

    // The mirror of swipeRight: it moves one character left.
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
        // Finishes composing and resets before checking the editor, then loads the new mode and
        // refreshes candidates.
        finishComposingText();
        resetEditWord();
        if (mEditorInfo == null) {
            return;
        }
        if (mCandidateState == CandidateState.STATE_INPUT) {
            setCandidateState(CandidateState.STATE_IDLE);
        }
        mKeyboardSwitcher.loadKeyboard(keyboardMode, mImeOptions);

        initCandidates(false, false, false, null);
        initVerticalCandidate();
    }

    /**
     * 处理清空操作,需要将文本内容一次性清空掉
     */
    public void handleReset() {
        // Clears the composition at once. It is skipped when there is no edit text or while a
        // guide shows. The slide-delete guide is marked as done. English mode also ends its
        // composition, whether or not text existed.
        Logger.debug("cloudcandidate", "handleReset-->");
        shouldHideCloudCandidate = true;

        if (null == mEditWord || mEditWord.getEditText().length() == 0 || GuideController
                .getInstance().isGuideShowing()) {
            //编辑串为空或者当前正处于引导状态，则不进行处理
        } else {
            GuidePref.getInstance().setSlideDeleteGuided();
            resetEditWord();
            submitComposingText(mEditWord.getEditText());
            resetLastTextBeforeCursor();
            initCandidates(false, false, false, null);

            if (mKeyboardSwitcher.isPinyinQwertyMode() || mKeyboardSwitcher.isPinyinNineKeyMode()) {
                initVerticalCandidate();
            }

            updateEnterKey(false);
            updateParticipleKey();
            setSmartFlowerVisibilityByCursor();
            if (mKeyboardSwitcher.isQwertyKeyboard()) {
                Logger.debug("cloudcandidate", "handleReset-->1");
                QwertyRecognitionWrapper.getInstance().reset();
            } else if (mKeyboardSwitcher.isNineKeyKeyboard()) {
                Logger.debug("cloudcandidate", "handleReset-->2");
                NineKeyRecognitionWrapper.getInstance().reset();
            } else if (mKeyboardSwitcher.isEnglishMode()) {
                EnglishRecognitionWrapper.getInstance().reset();
            }
        }
        if (mKeyboardSwitcher.isEnglishMode()) {
            EnglishRecognitionWrapper.getInstance().reset();
            initCandidates(false, false, false, null);
            changeCandidateState2Idle(true, "", false, true, false, true, null);
        }
    }


    // Opens mode 276828160 from symbol modes and 538972240 otherwise, in input state with the
    // input Enter icon.
    private void handleSymbolKeyboardExt() {

        setCandidateState(CandidateState.STATE_INPUT);
        int keyboardMode = -1;
        // 需要兼做符号盘切换
        if (mKeyboardSwitcher.isSymbolMode() || mKeyboardSwitcher.isSymbolKeyboard()) {
            keyboardMode = 276828160;
        } else {
            keyboardMode = 538972240;
        }
        mKeyboardSwitcher.loadKeyboard(keyboardMode, mImeOptions);
        //更新回车键
        updateEnterKey(true);
    }

    // Finishes the composition, goes idle and loads mode 1052672 with default candidates.
    private void handleSymbolsKeyboard() {

        finishComposingText();
        commitBeforeDisCompoView();
        resetEditWord();
        // 符号状态不影响切换的目标键盘
        if (!mKeyboardSwitcher.isSymbolMode()) {
            mKeyboardSwitcher.isSymbolKeyboard();
        }

        setCandidateState(CandidateState.STATE_IDLE);
        mKeyboardSwitcher.loadKeyboard(1052672);

        initVerticalCandidate();
        initCandidates(false, false, false, null);
        mCandidateViewContainer.resetToCommonView();

    }

    // Picks 271585360 from symbol or special-A modes and 540020816 otherwise.
    private void handleMoreSymbolsKeyboard() {
        int keyboardMode = -1;
        // 兼做更多符号切换
        if (mKeyboardSwitcher.isSymbolMode() || mKeyboardSwitcher.isSpecialModeA()) {
            keyboardMode = 271585360;
        } else {
            keyboardMode = 540020816;
        }
        mKeyboardSwitcher.loadKeyboard(keyboardMode, mImeOptions);
        initCandidates(false, false, false, null);
    }


    /**
     * T9英文全键盘，符号盘，更多符号在全键盘之间切换
     */
    private void handleMoreSymbolsQwertyKeyboard() {
        int keyboardMode = -1;
        // 兼做更多符号切换
        if (mKeyboardSwitcher.isSymbolMode() || mKeyboardSwitcher.isSymbolKeyboard()) {
            keyboardMode = 277876736;
        } else {
            keyboardMode = 540020816;
        }
        mKeyboardSwitcher.loadKeyboard(keyboardMode, mImeOptions);
        //更新回车键
        updateEnterKey(true);
    }

    // Swaps between the full-width and half-width layouts.
    private void handleFullAddHalf() {
        if (mKeyboardSwitcher.isFullQwerty()) {
            mKeyboardSwitcher.loadKeyboard(538972240);
        } else if (mKeyboardSwitcher.isHalfQwerty()) {
            mKeyboardSwitcher.loadKeyboard(270536784);
        } else if (mKeyboardSwitcher.isFullNineKey()) {
            mKeyboardSwitcher.loadKeyboard(540020816);
        } else if (mKeyboardSwitcher.isHalfNineKey()) {
            mKeyboardSwitcher.loadKeyboard(271585360);
        }
    }

    // On key pressed event.
    @Override
    public void onPress(int keyCode) {
        setVibrateAndSound(keyCode);
    }

    public void setVibrateAndSound(int keyCode) {
        KeyClickEffectUtil.performKeyFeedback(keyCode);
    }

    // onPress
    public void onPress() {
        onPress(0);
    }

    @Override
    public void onRelease(int primaryCode) {
        Keyboard keyboard = mInputView.getKeyboard();
        if (keyboard instanceof LatinKeyboard) {
            ((LatinKeyboard) keyboard).resetTouchState();
        }
    }

    // Commits the composition as prefix plus first candidate, or only finishes composing, then
    // resets to idle.
    private void commitFirstCandidate() {
        if (!mEditWord.getEditText().isEmpty()) {
            List<CandidateWord> suggests = mCandidateViewContainer.getSuggestions();
            if (EmptyUtil.isNotEmpty(suggests)) {
                CandidateWord w = suggests.get(0);
                if (w != null && w.getText() != null) {
                    commitMixText(suggests, w);
                } else {
                    finishComposingText();
                }
            }
        }
        finishComposingText();
        resetEditWord();
        setCandidateState(CandidateWordPresenter.CandidateState.STATE_IDLE);
    }

    // Commits the prefix plus the candidate text.
    private void commitMixText(List<CandidateWord> suggests, CandidateWord word) {
        StringBuilder mixText = new StringBuilder();
        if (!TextUtils.isEmpty(mEditWord.getPrefix())) {
            mixText.append(mEditWord.getPrefix());
        }
        // a single candidate of type 19 adds no text of its own
        if (1 == suggests.size() && 19 == word.getType()) {
            mixText.append("");
        } else {
            mixText.append(word.getText().toString());
        }
        commitResultText(mixText.toString());
    }

    // Nine-key pinyin loads 1052672 for numeric fields and 11538432 otherwise. Handwriting loads
    // 14684160, and every other keyboard loads 1052672.
    private void toggleDigit() {
        this.commitFirstCandidate();
        if (KeyboardStatePref.getInstance().isFullScreenHandwrite()) {
            exitFullScreenHandWrite(false);
        }
        if (mKeyboardSwitcher.isNineKeyPinyin()) {
            if (EditViewUtil.isNumericInputType(mEditorInfo)) {
                mKeyboardSwitcher.loadKeyboard(1052672);
            } else {
                mKeyboardSwitcher.loadKeyboard(11538432);
            }
        } else if (mKeyboardSwitcher.isFromHandWriteKeyboard()) {
            mKeyboardSwitcher.loadKeyboard(14684160);
        } else {
            mKeyboardSwitcher.loadKeyboard(1052672);
        }
        setSmartFlowerVisibility(View.VISIBLE);
        initVerticalCandidate();
        resetLastTextBeforeCursor();
        initCandidates(false, false, false, null);
    }

    private void switchToPureSymbolKeyBoard() {
        commitFirstCandidate();
        mKeyboardSwitcher.restoreOrSwitchMode();
        resetLastTextBeforeCursor();
        initCandidates(false, false, false, null);
    }

    private void toggleEmoji(int keyboardId) {
        mKeyboardSwitcher.loadKeyboard(keyboardId);
    }

    /**
     * the function : judge the inputview popupwindow is showing
     *
     * @return true if the input view's popup window is showing
     */
    public boolean isInputViewPopupWindowShowing() {
        if (mInputView != null) {
            return mInputView.isPopupShowing();
        }
        return false;
    }

    public boolean isVoicePopupWindowShowing() {
        return mVoiceInputPopup.isShowing();
    }

    // The argument is compared with Configuration.ORIENTATION_PORTRAIT (1). A value of 1 picks the
    // portrait height and any other value the landscape height, converted from dp.
    private void setInputViewHeight(int orientation) {
        ViewGroup.LayoutParams inputViewParams = mInputViewContainer.getLayoutParams();
        int fullHeight = orientation == Configuration.ORIENTATION_PORTRAIT
                ? SystemUtil.dpToPx(mThemeManager.getKeyboardDimenInfo().getPortraitKeyboardHeight())
                : SystemUtil.dpToPx(mThemeManager.getKeyboardDimenInfo().getLandscapeKeyboardHeight());
        inputViewParams.height = fullHeight;
        mInputViewContainer.setLayoutParams(inputViewParams);
    }

    private void clearResultText() {
        mStringBuilder.setLength(0);
        mStringBuilder.delete(0, mStringBuilder.length());
    }

    // Removes one character from both local copies. An empty or missing cache marks the text
    // before the cursor for refresh.
    private void deleteResultText() {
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
        return mKeyboardSwitcher.isQwertyEnglish() || mKeyboardSwitcher.isNineKeyEnglish() ||
                mKeyboardSwitcher.isQwertyPinyin();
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
        // Commits text and keeps local copies. Example: a 45-character buffer keeps its last 15
        // before the append. A cache over 300 keeps its last 300 and is marked cleared. The
        // user-dictionary report happens at most once per enable. Composing is finished and the
        // cloud popup closed.
        if (ic == null) {
            return false;
        }

        mClearFlag = false;
        if (mStringBuilder.length() > 40) {
            mStringBuilder.delete(0, mStringBuilder.length() - 15);
            mStringBuilder.append(text);
        } else {
            mStringBuilder.append(text);
        }
        if (mTextBeforeCursorCache.text.length() > 300) {
            mTextBeforeCursorCache.text.delete(0, mTextBeforeCursorCache.text.length() - 300);
            mTextBeforeCursorCache.text.append(text);
            mTextBeforeCursorCache.cleared = true;
        } else {
            mTextBeforeCursorCache.text.append(text);
        }

        CharSequence committingText = text;
        // 对于浏览器地址输入框特殊处理
        if (SmartUtils.isTrusted(getTargetPackage())) {
            committingText = TextUtil.applySizeAndUnderline(this, text, false);
        }

        boolean result = ic.commitText(committingText, newCursorPosition);

        if (UserDictManager.getInstance().getEnabled()) {
            if (committingText != null) {
                LocalCore.getInstance().reportWord(committingText.toString());
            }
            Logger.info("LatinIME", "reportWord-->commitResultText--false");
            UserDictManager.getInstance().setEnabled(false);
        }

        dismissCloudCandidateView();
        ic.finishComposingText();
        SmartCandidateCache.recordKeyHit(text, false);
        return result;
    }

    @Override
    public void commitText(String inputText) {
        commitNumberAndLetter(inputText);
    }

    // The apostrophe rule and the length limit apply first. In English URL input, a dot after
    // "www" or after a www-prefixed word is composed rather than committed.
    @Override
    public void onSubmitSymbols(CharSequence text) {
        String beforeCursorWord = mEditWord.getEditWordBeforeCursor();

        if (text == null) {
            return;
        }

        // 禁止加点号小标点开头
        if (text.toString().equals("\'")
                && getCandidateState() == CandidateWordPresenter.CandidateState.STATE_INPUT
                && !mEditWord.endsWithKeyLetter()) {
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
            if (mKeyboardSwitcher.isQwertyEnglish() || mKeyboardSwitcher.isNineKeyEnglish()) {
                if ("www".equals(beforeCursorWord)
                        && ".".equals(text)) {
                    mEditWord.appendChar(text.charAt(0), null, -1, -1);
                    postUpdateSuggestions();
                    return;
                }

                if (TextUtil.isWwwPrefixed(beforeCursorWord)) {
                    mEditWord.appendChar(text.charAt(0), null, -1, -1);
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
                    || mKeyboardSwitcher.isPureLayoutMode();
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
        // Reads up to 65534 characters before the cursor. No connection or a null result gives an
        // empty string.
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
        if (getCurrentInputConnection()
                .getTextBeforeCursor(cursor, 0) == null) {
            return "";
        } else {
            return getCurrentInputConnection()
                    .getTextBeforeCursor(cursor, 0).toString();
        }
    }

    // Works like getInputtedText, but waits only 20 ms, and a timeout returns the empty string.
    public String getTextAfterCursor(int length) {
        long startTime = SystemClock.elapsedRealtime();
        InputConnection inputConnection = getCurrentInputConnection();
        String result = "";
        if (inputConnection != null) {
            FutureTask<String> textAfterCursor =
                    new FutureTask<>(new GetTextAfterCursorCallable(inputConnection, length));
            TaskExecutor.getInstance().execute(textAfterCursor);
            try {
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
                result = selectText.get(20, TimeUnit.MILLISECONDS);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                Logger.error("LatinIME", "getSelectedText exception:" + e);
            }
        }
        Logger.debug("LatinIME", "getSelectedText() consume time:" + (SystemClock.elapsedRealtime() - t));
        return result;
    }

    // Also hides the popups, blocks cloud results until new input arrives, and clears the imagine
    // engine's text.
    public void resetEditWord() {
        resetEditWordAndCapitalized();
        dismissComposingView();
        dismissCloudCandidateView();
        shouldHideCloudCandidate = true;
        if (mImagineEngine != null) {
            mImagineEngine.setText("");
        }
    }

    // On English keyboards, shift sets the selection start to 1. Unshifted with auto-cap off, it
    // sets 0. Unshifted with auto-cap on, the value left by reset stays.
    private void resetEditWordAndCapitalized() {
        if (mEditWord == null) {
            return;
        }
        mEditWord.reset();
        if (mKeyboardSwitcher.isEnglishKeyboard()) {
            // 首字母大写
            if (mInputView.isShifted()) {
                mEditWord.setSelectionStart(1);
            } else if (!Settings.getInstance().isAutoCap() &&
                    !(mInputView.isShifted())) {
                mEditWord.setSelectionStart(0);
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
        // The rest of this method returns true on English keyboards with auto-cap and a
        // non-password field when the text is empty, when its last line is blank, when it ends
        // with a line break, or when it ends in a space after . ? ! or …. Example: "Hi. " gives
        // true, while "Hi " and "Hi" give false.
        if (mEditorInfo != null) {
            inputType = (mEditorInfo.inputType & InputType.TYPE_MASK_VARIATION);
        }
        if (!Settings.getInstance().isAutoCap()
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
        if (!TextUtils.isEmpty(lastLine) && "".equals(lastLine.replace(" ", ""))) {
            return true;
        }

        // 最后一个字符是回车
        if (String.valueOf(inputtedText.charAt(length - 1)).hashCode() == '\n') {
            return true;
        }

        // 是标点符号
        String lastChar = String.valueOf(inputtedText.charAt(length - 1));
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

    // Going from input to idle resets all three engines. Any change, except on number and symbol
    // keyboards, sends message 1021 to refresh the arrows.
    private void setCandidateState(CandidateWordPresenter.CandidateState newState) {
        if (mCandidateState != newState) {
            if (newState == CandidateWordPresenter.CandidateState.STATE_IDLE &&
                    mCandidateState == CandidateWordPresenter.CandidateState.STATE_INPUT) {
                QwertyRecognitionWrapper.getInstance().reset();
                NineKeyRecognitionWrapper.getInstance().reset();
                EnglishRecognitionWrapper.getInstance().reset();
            }
            mCandidateState = newState;
            if (!mKeyboardSwitcher.isNumberKeyboard() && !mKeyboardSwitcher.isSymbolKeyboard()) {
                mHandler.sendEmptyMessage(1021);
            }
        }
    }

    /**
     * 初始化竖排候选栏（非return key）
     */
    private void initVerticalCandidate() {
        // Chinese keyboards show Chinese punctuation and number keyboards digit punctuation.
        // Others keep their vertical content.
        mKeyboardSwitcher.getCurrentMode();
        if (mKeyboardSwitcher.isChineseKeyboard()) {
            mCandidateViewVert.setCandidateType(0);
            List<CandidateWord> list = FixedCandidate.getFixedCandidates(this, R.array.candidate_vertical_default_punctuation_chn, 0);
            mCandidateViewVert.setSuggestions(list, false, false, false);

        } else if (mKeyboardSwitcher.isNumberKeyboard()) {
            mCandidateViewVert.setCandidateType(0);
            List<CandidateWord> list = FixedCandidate.getFixedCandidates(this, R.array.candidate_vertical_default_punctuation_digit, 0);
            mCandidateViewVert.setSuggestions(list, false, false, false);

        }
    }

    // Clears the long-press flag and any pending repeat, then sends message 1000 after repeat
    // milliseconds.
    @Override
    public void sendLongPressDeleteMsg(int repeat) {
        mLongPressDeleteFlag = false;
        removeLongPressDeleteMsg();
        Message msg = mHandler.obtainMessage(1000);
        mHandler.sendMessageDelayed(msg, repeat);
    }

    // Reports a completed long press, lets handleUpDelete query again, and clears the flag after
    // posting message 1008.
    @Override
    public void sendUpDeleteMsg() {
        removeLongPressDeleteMsg();
        Message msg = mHandler.obtainMessage(1008);
        if (mLongPressDeleteFlag) {
            HWReportManager.getInstance().reportResultEvent(312, 1);
            UMReportManager.getInstance().reportKeyCode(-5,
                    mKeyboardSwitcher.getCurrentMode(), 1);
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

    // Wires the handwriting panel and starts HandWriteManager, and a changed orientation resets
    // its layout. With the full-screen preference set, a fresh view waits 1000 ms (message 1010)
    // at height value 2, and other views enter full screen at once.
    public void enterHandWriteMode() {
        int orientation = mResources.getConfiguration().orientation;
        Logger.debug("LatinIME", "enter HandWrite Mode orientation:"
                + orientation + " settingsOrientation:" +
                KeyboardStatePref.getInstance().getPortraitLandscape());

        if (mHandWriteView != null) {
            updateWriteDeleteAndZoomLayoutParams();
            mWriteDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    handleDeleteOperate();
                    removeLongPressDeleteMsg();
                    mDeleteCount = 0;
                    mAutoAddSpace.reset();
                    HWReportManager.getInstance().reportKeyPathDirect("delete", mKeyboardSwitcher.getCurrentMode(), 1);
                }
            });

            mWriteDelete.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View p1) {
                    sendLongPressDeleteMsg(0);
                    return false;
                }
            });

            mWriteDelete.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A touch-down first closes an open keyboard-switcher preview and swallows the
                    // touch.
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
                        if (!(x >= pos[0])
                                || !(x <= pos[0] + v.getWidth())
                                || !(y >= pos[1])
                                || !(y <= pos[1] + v.getHeight())) {
                            removeLongPressDeleteMsg();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Releasing the button posts the key-up delete, which ends the repeat and
                        // refreshes the candidates.
                        sendUpDeleteMsg();
                    }

                    return false;
                }
            });

            mWriteZoom.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View p1, MotionEvent p2) {
                    if (p2.getAction() == MotionEvent.ACTION_DOWN) {
                        return dismissKeyboardSwitcher(false);
                    }
                    return false;
                }
            });

            // The zoom button toggles full-screen handwriting and its icon, and only acts on the
            // handwriting keyboard.
            mWriteZoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mKeyboardSwitcher.isHandWriteKeyboard() == false) {
                        Logger.error("LatinIME", "current keyboard is not hand write keyboard");
                    } else {
                        onPress();
                        if (KeyboardStatePref.getInstance().isFullScreenHandwrite()) {
                            HWReportManager.getInstance().reportKeyPathDirect("ZoomIn", mKeyboardSwitcher.getCurrentMode(), 1);
                            mWriteZoom.setImageResource(R.drawable.ic_input_full_screen);
                            exitFullScreenHandWrite(true);
                        } else {
                            HWReportManager.getInstance().reportKeyPathDirect("ZoomOut", mKeyboardSwitcher.getCurrentMode(), 1);
                            enterFullScreenHandWrite(true);
                            mWriteZoom.setImageResource(R.drawable.ic_input_exit_full_screen);
                        }
                        updateWriteDeleteAndZoomLayoutParams();
                    }
                }
            });

            if (KeyboardStatePref.getInstance().isFullScreenHandwrite()) {
                mWriteZoom.setImageResource(R.drawable.ic_input_exit_full_screen);
            } else {
                mWriteZoom.setImageResource(R.drawable.ic_input_full_screen);
            }

            mHandWriteView.setService(this);

            if (orientation != KeyboardStatePref.getInstance().getPortraitLandscape()) {
                mHandWriteView.setChangeOrientation(true);
                mHandWriteView.resetLayout();
            }

            // 刷新全屏手写设置
            if (mHandWriteLayout != null) {
                mHandWriteLayout.setVisibility(View.VISIBLE);
            }

            KeyboardStatePref.getInstance().setPortraitLandscape(orientation);

            mHandWriteManager.initialize(this);
            mHandWriteManager.setWriteView(mHandWriteView);
            mHandWriteManager.start();
        }

        if (KeyboardStatePref.getInstance().isFullScreenHandwrite()) {
            if (mEnterOnCreateInputView) {
                Logger.debug("LatinIME", "enter Fullscreen HandwriteView soon later");
                setInputViewHeight(Configuration.ORIENTATION_LANDSCAPE);
                mHandler.sendEmptyMessageDelayed(1010, 1000);
            } else {
                enterFullScreenHandWrite(false);
            }
        }
    }

    // The padding comes from fractions of the screen. Landscape uses one value in both directions,
    // and portrait uses a different vertical value in full screen. The zoom button gets half
    // padding and top-left margins, with RelativeLayout rule 0 (LEFT_OF) removed.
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
     * point is also formatted into a debug string. The recogniser's results become the candidates.
     */
    public void startRecog() {
        this.mHandwriteRegStart = System.currentTimeMillis();
        Logger.error("LatinIME", "HandWrite startRecog");
        short[] strokeData = StrokeMgr.getInstance().getData();
        int pointCount = StrokeMgr.getInstance().getPointCount();
        StringBuffer strBuffer = new StringBuffer();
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
        // The native recogniser returns the result count, and the results are then read one by
        // one.
        String[] results = new String[ImeCHSEngine.nativeImHandWriteRecognize(strokeData2, strokeData2.length)];
        for (int i = 0; i < results.length; i++) {
            results[i] = ImeCHSEngine.nativeImGetHandWriteItem(i);
        }
        handleWriteResult(results);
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
     * becomes the composing text; the previous character's result, still composing, is committed.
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
            // The full-width yen sign becomes the standard yen sign.
            if (TextUtils.equals("￥", word)) {
                word = "¥";
            }
            if (!RegexUtil.matchesWholeText(word)) {
                if (firstResult == null) {
                    firstResult = word;
                }
                CandidateWord candidateWord = new CandidateWord();
                candidateWord.setText(word);
                this.mCandidateWords.add(candidateWord);
            }
        }
        // Ends any earlier composing text, then shows the first result as composing text.
        if (firstResult != null) {
            finishComposingText();
            getCurrentInputConnection().setComposingText(firstResult, 1);
        }
        setSuggestions(this.mCandidateWords, false, false, false);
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

    // 1 is Service.START_STICKY.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("LatinIME", "LatinIME onStartCommand");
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

    // 0 is View.VISIBLE.
    private void setViewVisibilityInputMethod() {
        if (isPreferencesGuideViewShown()) {
            Logger.debug("LatinIME", "guide view is shown hide input view");
            return;
        }
        setCandidatesViewVisibility(0);
        this.mInputViewContainer.setVisibility(View.VISIBLE);
        int candidateViewHeight = SystemUtil.scaleForPortrait(this.mThemeManager.getKeyboardDimenInfo().getCandidateStripHeight());
        ViewGroup.LayoutParams candidateViewParam = this.mCandidateViewContainer.getLayoutParams();
        candidateViewParam.height = candidateViewHeight;
        this.mCandidateViewContainer.setLayoutParams(candidateViewParam);
    }

    public EditorInfo getEditorInfo() {
        return this.mEditorInfo;
    }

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
        if (this.mIsSwipeMode) {
            getCandidate();
            this.mIsSwipeMode = false;
            HWReportManager.getInstance().reportResultEvent(311, 1);
        }
    }

    // Leaves single-character mode.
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

    // After a delete key is released during input, the active engine queries again when needed.
    // Outside input, smart candidates are refreshed.
    private void handleUpDelete() {
        if (CandidateWordPresenter.CandidateState.STATE_INPUT == this.mCandidateState) {
            if (this.mIsNeedUpdateSuggestionWordAfterDelete) {
                if (this.mKeyboardSwitcher.isQwertyKeyboard()) {
                    QwertyRecognitionWrapper.getInstance().queryCandidates();
                } else if (this.mKeyboardSwitcher.isNineKeyKeyboard()) {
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

    // A chosen nine-key pinyin (limit not 65535) queries mode 2 without pinyin. Otherwise short
    // input closes the popup, and a single-segment pinyin is queried with mode 1 for QWERTY and 2
    // for nine-key.
    private void handleUpdateCouldCandidate() {
        boolean is9Key = this.mKeyboardSwitcher.isNineKeyKeyboard();
        boolean isQwerty = this.mKeyboardSwitcher.isQwertyKeyboard();
        if (!this.mCloudCandidatesController.isCloudEnabled()) {
            return;
        }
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

    // Only a single segment counts as pinyin.
    private String getCurrentPinyin() {
        String pinyinStr = null;
        List<String> pinyinList = this.mEditWord != null ? this.mEditWord.getOriginalSegments() : null;
        if (pinyinList != null && pinyinList.size() == 1) {
            pinyinStr = pinyinList.get(0);
        }
        return pinyinStr;
    }

    // Nine-key measures the edit text and QWERTY the pinyin, against a threshold of 3, or 2 in
    // matrix mode. "ni" fails and "nih" passes.
    private boolean checkNeedCloudQuery(boolean is9Key, boolean isQwerty) {
        int spl = -1;
        String currentPinyin = getCurrentPinyin();
        if (is9Key) {
            spl = this.mEditWord.getEditText().length();
        } else if (isQwerty) {
            spl = currentPinyin.length();
        }
        int threshold = 3;
        if (this.mKeyboardSwitcher.isMatrixMode()) {
            threshold = 2;
        }
        if (spl < threshold) {
            Logger.debug("LatinIME", "checkNeedCloudQuery: spl = " + spl + "; threshold = " + threshold + "; not conform no need to do cloud query");
            return false;
        }
        return true;
    }

    // arg1 1 means popup only (pos -1), while 2 and 3 insert at 0 and 1. A match after pos is
    // removed so the cloud word takes pos. With pos -1 the match is removed without insertion.
    // Example: arg1 3 with [A, B, W, C] gives [A, W, B, C]. A type-39 candidate at pos pushes the
    // cloud word one later.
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
        boolean isMatrixCandidateView = this.mKeyboardSwitcher.isMatrixMode();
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
        if (isEquals) {
            int tempPos = pos;
            if (tempPos >= 0 && candidateList.size() > tempPos) {
                CandidateWord currentPosCandidate = candidateList.get(tempPos);
                if (currentPosCandidate != null && currentPosCandidate.getType() == 39) {
                    Logger.debug("LatinIME", "add cloud candidate,meet Emoji,add to next position");
                    pos++;
                }
            }
            insertCloudCandidate(candidateList, pos, pinyin, word, isMatrixCandidateView);
        }
    }

    // Checks up to 3 cloud words against at most 10 visible candidates. The first word missing
    // from them is shown in the popup, unless the network result is invalid or the nine-key
    // composition is not new.
    private void handleCloudCandidateResult(String pinyin, List<String> cloudCandidate) {
        String forCloudCandidate = "";
        if (this.shouldHideCloudCandidate) {
            dismissCloudCandidateView();
            return;
        }
        List<CandidateWord> candidatesList = this.mKeyboardSwitcher.isMatrixMode() ? this.mCandidateViewMatrix.getSuggestions() : this.mCandidateViewContainer.getSuggestions();
        boolean isCloudWordNew = false;
        if (cloudCandidate != null) {
            for (int i = 0; i < cloudCandidate.size() && i < 3; i++) {
                forCloudCandidate = cloudCandidate.get(i);
                int totalCandidateSize = candidatesList.size();
                HorizontalCandidateView mHorizontalCandidateView = this.mCandidateViewContainer.getCurrentShowCandidateView();
                int z = 0;
                while (true) {
                    if (z >= totalCandidateSize || z >= 10) {
                        break;
                    }
                    CandidateWord temp = candidatesList.get(z);
                    if (temp.getParam() == null || temp.getParam().getXOffset() <= mHorizontalCandidateView.getWidth()) {
                        if (temp != null) {
                            Logger.debug("LatinIME", "handleCloudCandidateResult-->textCloud = " + forCloudCandidate + "; " + temp.getDisplayText());
                        }
                        // isCloudWordNew ends true only when the scan advanced past at least one
                        // candidate without finding a match. With an empty candidate list it stays
                        // false, and the cloud view is dismissed.
                        if (temp == null || !TextUtils.equals(temp.getDisplayText(), forCloudCandidate)) {
                            z++;
                            isCloudWordNew = true;
                        } else {
                            Logger.debug("LatinIME", "Already exists same candidate word");
                            isCloudWordNew = false;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (isCloudWordNew) {
                    break;
                }
            }
        }
        if (isCloudWordNew && NetworkManager.isCloudResultValid()) {
            if (!this.mKeyboardSwitcher.isNineKeyKeyboard() || NineKeyRecognitionWrapper.getInstance().isNewComposition()) {
                String candidate = pinyin + forCloudCandidate;
                showCloudCandidateView(candidate, getCurrentPinyin());
            } else {
                dismissCloudCandidateView();
            }
        } else {
            dismissCloudCandidateView();
        }
    }

    // Only positions 0 to 2 are used. A list shorter than the position gets the word at 0, so size
    // 1 with position 2 gives 0. The label keeps the pinyin, so a tap knows how many characters
    // the word covers.
    private void insertCloudCandidate(List<CandidateWord> candidatesList, int cloudPosition, String forCloudQuery, String forCloudCandidate, boolean isMatrixCandidateView) {
        if (cloudPosition == 0 || cloudPosition == 1 || cloudPosition == 2) {
            Logger.debug("LatinIME", "Add cached cloud IME directly into suggestions. position = " + cloudPosition);
            CandidateWord cloudCandidate = new CandidateWord(forCloudCandidate, 42);
            cloudCandidate.setSelected(true);
            cloudCandidate.setLabel(forCloudQuery);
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

    // Puts the cloud word first, except in matrix mode, when the list is empty, or when the word
    // is among the first 10 visible candidates.
    private void insertCloudCandidate(String cloudCandidate) {
        if (this.mKeyboardSwitcher.isMatrixMode()) {
            return;
        }
        boolean isExistsTheSame = false;
        List<CandidateWord> candidatesList = this.mCandidateViewContainer.getSuggestions();
        int totalCandidateSize = candidatesList.size();
        HorizontalCandidateView mHorizontalCandidateView = this.mCandidateViewContainer.getCurrentShowCandidateView();
        int z = 0;
        while (true) {
            if (z >= totalCandidateSize || z >= 10) {
                break;
            }
            CandidateWord temp = candidatesList.get(z);
            if (temp.getParam() == null || temp.getParam().getXOffset() <= mHorizontalCandidateView.getWidth()) {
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

    // A guide may take the press instead. Otherwise it deletes once and counts non-input deletes,
    // switching to 50 ms after 10 of them. It then posts message 1000 again.
    private void handleLongPressDelete() {
        if (GuideController.getInstance().showSlideDeleteGuide(this.mCandidateState, this.mKeyboardSwitcher.getCurrentMode())) {
            return;
        }
        int longDeleteSpeed = 70;
        Logger.debug("longdelete", "handleLongPressDelete-->mDeleteCount = " + this.mDeleteCount);
        this.mLongPressDeleteFlag = true;
        if (handleDeleteOperate()) {
            this.mDeleteCount++;
            if (this.mDeleteCount > 10) {
                longDeleteSpeed = 50;
            }
        }
        Message msg = this.mHandler.obtainMessage(1000);
        this.mHandler.sendMessageDelayed(msg, longDeleteSpeed);
    }

    // Reads the options and candidate state through mLatinIME, so it works only while the service
    // exists.
    public void invalidateKeyboardView() {
        if (this.mInputView == null) {
            return;
        }
        Keyboard keyboard = this.mInputView.getKeyboard();
        if (keyboard instanceof LatinKeyboard) {
            LatinKeyboard mLatinKeyboard = (LatinKeyboard) keyboard;
            mLatinKeyboard.setImeOptions(mLatinIME.getImeOptions());
            mLatinKeyboard.refreshLanguageKey(mLatinIME.getCandidateState() == CandidateWordPresenter.CandidateState.STATE_INPUT);
            this.mInputView.invalidateKeyboard();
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

    // The answer is dropped when the text before the cursor or the editor package has changed
    // since the request, or while composing.
    @Override // com.huawei.hiime.presenter.CandidateWordContract.ICandidateWordView
    public void onCandidateWordsUpdate(ImeInfo info, CandidateWordPresenter.CandidateState candidateState, int candidateStartPos, List<CandidateWord> candidates) {
        Logger.debugWithCode("LatinIME", info.getCode(), "updateCandidates textBeforeCursor length : " + (info.getTextBeforeCursor() == null ? 0 : info.getTextBeforeCursor().length()));
        if (!TextUtils.equals(info.getTextBeforeCursor(), this.mLastTextBeforeCursor)) {
            Logger.errorWithCode("LatinIME", info.getCode(), "onCandidateWordsUpdate text before cursor has changed, ignore.");
            return;
        }
        String currentPackageName = this.mEditorInfo == null ? null : this.mEditorInfo.packageName;
        if (!TextUtils.equals(currentPackageName, SmartUtils.getPackageName(info))) {
            Logger.errorWithCode("LatinIME", info.getCode(), "onCandidateWordsUpdate package name has changed, ignore.");
        } else if (CandidateWordPresenter.CandidateState.STATE_INPUT == this.mCandidateState) {
            Logger.errorWithCode("LatinIME", info.getCode(), "onCandidateWordsUpdate candidate state is input, ignore.");
        } else {
            onCandidateWordsUpdate(CandidateWordPresenter.ResponseCode.SUCCESS, candidateState, candidateStartPos, false, candidates);
        }
    }

    // Failures post message 11. Empty smart lists are ignored, and so are type-1 smart words in
    // unsupported edit views. isHighlight makes the next selection update be skipped. Idle arrives
    // through a posted changeCandidateState2Idle, while other states are set at once. The words go
    // through message 1.
    @Override
    public void onCandidateWordsUpdate(CandidateWordPresenter.ResponseCode code,
                                       CandidateWordPresenter.CandidateState updateState, int directLike, boolean isHighlight,
                                       List<CandidateWord> words) {
        boolean b = !EmptyUtil.isEmpty(words);
        Logger.debug(TAG, "onCandidateWordsUpdate code: " + code + ", word size: " +
                (b ? words.size() : null) +
                ", animation type: " + directLike);
        if (CandidateWordPresenter.ResponseCode.SUCCESS != code) {
            Message msg = mHandler.obtainMessage(11);
            msg.obj = code;
            mHandler.sendMessage(msg);
            return;
        }

        if (updateState == CandidateWordPresenter.CandidateState.STATE_SMART) {
            if (!b) {
                return;
            }
            if (1 == words.get(0).getType() && EditViewUtil.isUnsupportedEditView(mEditorInfo)) {
                return;
            }
        }

        mIgnoreUpdateSelection = isHighlight;
        if (!isInputViewShown()) {
            Logger.error(TAG, "onCandidateWordsUpdate input view has hidden, ignore.");
            resetLastTextBeforeCursor();
            return;
        }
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

    // Extracts the text off the main thread. The callback skips unchanged text unless the keyboard
    // needs an update. Otherwise it updates shift and caches the input. A hidden first candidate
    // is shown again instead of requesting. Before a request, the text is recorded as
    // mLastTextBeforeCursor.
    private void initCandidates(final boolean isBeginKey,
                                final boolean needCacheMsg,
                                final boolean isDeleteKey,
                                final String candidateWord, final Message commitMsg) {
        Logger.info(TAG, "initCandidates. isStart=" + isBeginKey);
        if (isBeginKey) {
            resetLastTextBeforeCursor();
        }

        if (isCandidateNeedRefresh()) {
            setCandidateState(CandidateWordPresenter.CandidateState.STATE_IDLE);
        }
        final TextExtractionRunnable textExtractionRunnable = new TextExtractionRunnable(getCurrentInputConnection(), isBeginKey, new TextExtractionListener() {
            @Override
            public void onTextExtracted(int requestId, String textBeforeCursor, String textAfterCursor, DialogText dialogueTexts) {
                if (TextUtils.isEmpty(textBeforeCursor)) {
                    Logger.infoWithCode(TAG, requestId, "textBeforeCursor length : 0");
                }

                if (TextUtils.equals(textBeforeCursor, mLastTextBeforeCursor)
                        && !mKeyboardSwitcher.needsCandidateUpdate()) {
                    Logger.infoWithCode(TAG, requestId, "textBeforeCursor is not changed, ignore get candidate words.");
                    return;
                }
                updateShiftKeyState(textBeforeCursor);

                String allTextBeforeAndAfterRequestCandidate = getFullText(requestId, textBeforeCursor, textAfterCursor);

                doCacheInputMessage(requestId, textBeforeCursor, allTextBeforeAndAfterRequestCandidate);

                if (!isCandidateNeedRefresh()) {
                    List<CandidateWord> list = mCandidateViewContainer.getSuggestions();
                    list.get(0).setVisible(true);
                    return;
                }

                String oldTextBeforeCursor = mLastTextBeforeCursor;
                mLastTextBeforeCursor = textBeforeCursor;
                mCandidateWordPresenter.requestCandidateWords(mKeyboardSwitcher.getCurrentMode(),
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
                if (commitMsg == null) {
                    return;
                }
                mHandler.sendMessage(commitMsg);
                Logger.debugWithCode(TAG, requestId, "send specified msg after cache msg.");
            }
        });
        TaskExecutor.getInstance().executeFixed(textExtractionRunnable);
    }

    // Concatenates the text before and after the cursor, and either part may be empty.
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

    // True when there are no candidates or the first one is visible.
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

    // In input state the results are ignored and loading stops. Smart results are saved and shown,
    // and in mode 6291456 they are also copied to the matrix.
    private void updateCandidateWords(List<CandidateWord> wordList, int directLike) {
        if (mCandidateState == CandidateWordPresenter.CandidateState.STATE_INPUT) {
            Logger.info(TAG, "is in input state don not update candidate");
            mHandler.sendEmptyMessage(3);
            return;
        }
        if (mCandidateState == CandidateWordPresenter.CandidateState.STATE_SMART) {
            mSmartCandidatesList.clear();
            mSmartCandidatesList.addAll(wordList);
        }
        setSuggestions(wordList, directLike);

        if (mKeyboardSwitcher.getCurrentMode() == 6291456) {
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

    // The same full text with a different before-cursor length means the cursor moved, so guide
    // 101 is posted.
    private void doCursorMoveGuideAnimation(String textBeforeCursor, String allTextBeforeAndAfterRequestCandidate, String oldTextBeforeCursor, boolean isBeginKey) {
        if (!GuidePref.getInstance().isCursorMoveGuided()) {
            if (isVoicePopupWindowShowing()) {
                return;
            }
            if (!isBeginKey && oldTextBeforeCursor != null && textBeforeCursor != null && oldTextBeforeCursor.length() != textBeforeCursor.length()
                    && !TextUtils.isEmpty(allTextBeforeAndAfterRequestCandidate) && TextUtils.equals(mLastFullText, allTextBeforeAndAfterRequestCandidate)) {
                mHandler.sendEmptyMessage(101);
            }
            mLastFullText = allTextBeforeAndAfterRequestCandidate;
        }
    }

    public boolean isHardwareAcceleratedDrawingEnabled() {
        return mIsHardwareAcceleratedDrawingEnabled;
    }

    // Clearing mLastTextBeforeCursor makes the answer's null text compare as current.
    public void requestSymbolKeyboardCandidateWords() {
        mLastTextBeforeCursor = null;
        mCandidateWordPresenter.requestCandidateWords(mKeyboardSwitcher.getCurrentMode(),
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
        mVoiceInputPopup.startVoiceInput(this);
    }

    public void handWriteToVoice() {
        if (mKeyboardSwitcher != null
                && mKeyboardSwitcher.isHandWriteKeyboard() && mIsFullScreenByVoice) {
            exitFullScreenHandWrite(true);
        }
    }

    public void voiceToHandWrite() {
        if (mKeyboardSwitcher != null
                && mKeyboardSwitcher.isHandWriteKeyboard() && mIsFullScreenByVoice) {
            enterFullScreenHandWrite(true);
            mIsFullScreenByVoice = false;
        }
    }

    // Leaves single-character mode and resets the toggle icon.
    private void exitSingleModeIfNeeded() {
        if (mSuggest.isCollectGarbage()) {
            mSuggest.setCollectGarbage(false);
            CandidateKeyboardTheme theme = ChocolateApp.getInstance().getThemeManager().getCandidateKeyboardTheme();
            ImageView multipleOrSingleImageView = (ImageView) mInputViewContainer.findViewById(R.id.toggle_btn);
            multipleOrSingleImageView.setImageResource(theme.getTotalCandidatesIcon());
        }
    }

    // A key labelled with an apostrophe on pure handwriting, or a key listed in
    // pure_mode_symbol_kb_back on pure symbol keyboards, goes back.
    public void handleSymbolPureKbGoBack(Keyboard.Key key) {
        if (null == key) {
            return;
        }

        if (mKeyboardSwitcher.isPureHandWriteChinese()) {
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

    // The extract text view gets a white background.
    @Override
    public View onCreateExtractTextView() {
        View view = super.onCreateExtractTextView();
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    // Any real keyboard switch cancels a pending message 1010.
    public void onKeyboardSwitch(int fromKeyboard, int toKeyboard) {
        if (null == mKeyboardSwitcher || fromKeyboard == toKeyboard) {
            return;
        }

        Logger.debug(TAG, "onKeyboardSwitch from " + fromKeyboard + " to " + toKeyboard);
        removeFullscreenHandWriteMessage();
    }

    public void removeFullscreenHandWriteMessage() {
        if (null != mKeyboardSwitcher &&
                mKeyboardSwitcher.isHandWriteKeyboard()) {
            mHandler.removeMessages(1010);
        }
    }

    // Maps failures to toasts, clears the bar, and opens LocationRemindActivity when location is
    // off.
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
        setSuggestions(null, 2);

        if (CandidateWordPresenter.ResponseCode.LOCATION_OFF == code) {
            startActivity(new Intent(LatinIME.this, LocationRemindActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

    }

    // The colour-font preview needs its preference, a chat input and the read-only composing
    // popup.
    private void showColorFontView(String firstWord) {
        if (null == firstWord) {
            return;
        }
        ColorFontAndDouTuPopupWindow colorFontAndDouTuPopupWindow = mColorFontAndDouTuPopupWindow;
        if (null == colorFontAndDouTuPopupWindow) {
            return;
        }
        boolean isWeChat = isWeChatInput();
        if (KeyboardStatePref.getInstance().isColorFontState() && isWeChat && mIsComposingView) {
            colorFontAndDouTuPopupWindow.showColorFontView(mCandidateViewContainer, firstWord, isFullscreenMode());
        }
    }

    // imeOptions must equal 1140850694 as a whole value, so any extra or missing flag gives false.
    public boolean isWeChatInput() {
        boolean isWeChat = false;
        boolean isChatRoom = false;
        if (null != mEditorInfo) {
            isWeChat = ColorFontUtils.isWeChat(mEditorInfo.packageName);
            isChatRoom = (mEditorInfo.imeOptions == 1140850694);
        }
        return isWeChat && isChatRoom;
    }

    // Touch is turned off when the animation starts. When it ends, either the keyboard or the
    // matrix is hidden, depending on the mode.
    private class AnimationEndListener implements AnimationHelper.IMEAnimationListener {
        @Override
        public void onAnimationEnd() {
            Logger.debug(TAG, "enter AnimationEndListener.onAnimationEnd()");
            if (mKeyboardSwitcher.isMatrixMode()) {
                mKeyboardViewParent.setVisibility(View.GONE);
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

    // The weak reference lets messages for a service that no longer exists be dropped.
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
                    handleOtherMsg(msg, latinIME);
                    break;
            }
        }

        private void handleOtherMsg(Message msg, LatinIME latinIME) {
            switch (msg.what) {
                case 101:
                    if (!latinIME.isEmotionKeyBoard() && !latinIME.isFunnyChatShowing() && !latinIME.isSearchResultShowing()) {
                        GuideController.getInstance().showCursorMoveGuide(latinIME.mCandidateState, latinIME.mKeyboardSwitcher);
                    }
                    break;
                case 100:
                    GuideController.getInstance().showSymbolLockGuide();
                    break;
                case 102:
                    GuideController.getInstance().showLanguageKeyGuide(latinIME.getKeyboardSwitcher().getCurrentMode());
                    break;
                default:
                    break;
            }
        }

        private void handleFullscreenMsg(LatinIME latinIME) {
            if (null != latinIME.mKeyboardSwitcher &&
                    latinIME.mKeyboardSwitcher.isHandWriteKeyboard()) {
                latinIME.enterFullScreenHandWrite(false);
                latinIME.mEnterOnCreateInputView = false;
            }
        }
    }

    // Refreshes the voice key and the voice popup when a connectivity broadcast arrives.
    class NetworkChangeReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null
                    && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                invalidateVoiceKeyIcon();
            }
        }
    }
}
