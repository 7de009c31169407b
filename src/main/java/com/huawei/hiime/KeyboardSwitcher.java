/*
 * Turns an integer keyboard mode into the keyboard and views the input method shows. It also
 * answers questions about the current keyboard by masking that mode's hex nibbles. loadKeyboard
 * goes through loadMode, which may swap the mode for its online or local partner and switches the
 * candidate, handwriting and symbol views on LatinIME in applyModeViews. loadMode then maps the
 * mode to a theme XML through buildKeyboardXmlInfo and fetches or builds the LatinKeyboard from a
 * cache keyed by mode before handing it to keyboardView. The shared state is currentMode,
 * previousMode, imeOptions and keyboardInfo, the last main keyboard, which KeyboardStatePref also
 * persists. setKeyboardView must come before any load has effect, and setLanguageSwitcher before
 * keyboards are built, since each new keyboard is handed the switcher held at that moment.
 */
package com.huawei.hiime;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.huawei.hiime.model.bean.KeyboardXmlInfo;
import com.huawei.hiime.model.constant.KmxLanguage;
import com.huawei.hiime.model.storage.prefs.GuidePref;
import com.huawei.hiime.model.storage.prefs.KeyboardStatePref;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.model.touch.TouchModel;
import com.huawei.hiime.report.HWReportManager;
import com.huawei.hiime.report.UMReportManager;
import com.huawei.hiime.ui.theme.ThemeManager;
import com.huawei.hiime.ui.view.LatinKeyboardView;
import com.huawei.hiime.ui.view.guide.GuideController;
import com.huawei.hiime.util.EditViewUtil;
import com.huawei.hiime.util.IMEUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SystemUtil;

import java.util.List;

public class KeyboardSwitcher {
    private static final String TAG = "KeyboardSwitcher";

    public boolean isExtraModeDisabled() {
        return false;
    }
    public boolean isLegacyModeId(int mode) {
        return false;
    }
    public boolean isSecondaryDisabled() {
        return false;
    }
    public boolean isSplitModeDisabled() {
        return false;
    }
    public boolean isCustomKeyboardDisabled() {
        return false;
    }
    /**
     * Editor options of the last load. The one-argument loadKeyboard and getKeyboard reuse them,
     * and setImeAction overwrites them without reloading anything.
     */
    private int imeOptions;
    /**
     * Mode of the keyboard last loaded, taken after the local/cloud swap in loadMode. It starts at
     * 0, so before the first load every nibble test on it sees 0.
     */
    private int currentMode;
    /**
     * The value currentMode held before the latest load. restoreOrSwitchMode returns to it and
     * isFromHandWriteKeyboard tests its 0x0f000000 nibble.
     */
    private int previousMode;
    private int keyboardState;
    private boolean switchPending = false;
    /**
     * Built keyboards keyed by KeyboardXmlInfo.mode. An entry is reused until clearKeyboardCache
     * runs or until its modeId no longer matches the one asked for.
     */
    private SparseArray<LatinKeyboard> keyboardCache;
    /**
     * The main keyboard, seeded from the saved layout. After that it is replaced only by loadMode,
     * for modes with a nonzero 0x0f000000 nibble that are not a symbol page, or by
     * updateKeyboardInfo. Symbol, number and matrix modes leave it alone, so it still names the
     * keyboard underneath, and the language predicates such as isEnglishKeyboard read it rather
     * than currentMode.
     */
    private KeyboardXmlInfo keyboardInfo = null;
    private boolean modeLocked = false;
    /**
     * Action value that applyHandWriteLabel turns into the label of key 10; it stays 0 until
     * setHandWriteAction is called.
     */
    private int handWriteAction = 0;
    private LanguageSwitcher languageSwitcher;
    LatinKeyboardView keyboardView;
    Context context;
    private ThemeManager themeManager;
    private LatinIME latinIme;
    private View candidateView;
    private View handWriteView;

    KeyboardSwitcher(Context context) {
        this.keyboardState = 0;
        this.context = context;
        keyboardCache = new SparseArray<LatinKeyboard>();
        // The context must be the LatinIME service itself; any other Context fails this cast with
        // ClassCastException.
        latinIme = (LatinIME) context;
        themeManager = ChocolateApp.getInstance().getThemeManager();
        // Runs last because buildKeyboardXmlInfo reads themeManager. Seeding keyboardInfo here
        // lets the keyboard predicates answer before the first load.
        initKeyboardInfo();
    }

    private void initKeyboardInfo() {
        keyboardInfo = buildKeyboardXmlInfo(KeyboardStatePref.getInstance().getKeyboardLayout());
    }

    void setLanguageSwitcher(LanguageSwitcher languageSwitcher) {
        this.languageSwitcher = languageSwitcher;
    }

    void setKeyboardView(LatinKeyboardView latinKeyboardView) {
        this.keyboardView = latinKeyboardView;
    }

    public void setCandidateView(View view) {
        this.candidateView = view;
    }

    public void setCandidateViewVisible(boolean b) {
        // Calls made before setCandidateView are ignored instead of failing.
        if (candidateView == null) {
            return;
        }
        candidateView.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    public void setHandWriteView(View view) {
        this.handWriteView = view;
    }

    public void setHandWriteViewVisible(boolean b) {
        // Calls made before setHandWriteView are ignored instead of failing.
        if (handWriteView == null) {
            return;
        }
        handWriteView.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    public void loadKeyboard(int mode) {
        // Reuses the editor options stored by the previous load.
        loadKeyboard(mode, imeOptions);
    }

    public void loadKeyboard(int mode, int imeOptions) {
        Logger.debug(TAG, "enter loadKeyboard");
        loadMode(mode, imeOptions);
        // Any guide is dismissed even when loadMode returned early because there was no keyboard
        // view.
        GuideController.getInstance().dismissGuide();
        Logger.debug(TAG, "exit loadKeyboard");
    }

    private void loadMode(int mode, int imeOptions) {
        KeyboardXmlInfo keyboardXmlInfo;
        Logger.info(TAG, " enter load mode:" + mode);
        // Without a keyboard view nothing changes: currentMode, previousMode and the saved prefs
        // all keep their values.
        if (keyboardView == null) {
            return;
        }
        // Gets the mode as asked, before the swap below.
        latinIme.setKeyBoardHeight(mode);
        boolean isOnlineVoiceSupport;
        // The two arrays pair up by index, and each pair differs only in the top nibble. 285282560
        // is 0x11011100 and 822153472 is 0x31011100; 301993984 is 0x12001000 and 838864896 is
        // 0x32001000.
        int[] keyboardLocalTypes = new int[]{
                285282560, 301993984
        };
        int[] keyboardCloudTypes = new int[]{
                822153472, 838864896
        };
        isOnlineVoiceSupport = Settings.getInstance().isOnlineVoiceSupported();

        // With online voice supported, a mode from the first array becomes its partner in the
        // second; with it unsupported, the swap goes the other way. Example: online on and mode
        // 301993984 gives 838864896. Any mode not in the arrays passes unchanged.
        for (int i = 0; i < keyboardLocalTypes.length; i++) {
            boolean flag = isOnlineVoiceSupport ? (mode == keyboardLocalTypes[i]) : (mode == keyboardCloudTypes[i]);
            if (flag) {
                mode = (isOnlineVoiceSupport ? keyboardCloudTypes[i] : keyboardLocalTypes[i]);
                break;
            }
        }
        // Called while currentMode still holds the old value, so the IME is told both the old and
        // the new mode.
        latinIme.onKeyboardSwitch(currentMode, mode);
        // Uses only the mode argument, which is why it can run before currentMode is updated.
        applyModeSideEffects(mode);
        // currentMode must be set before applyModeViews, because its applyCandidateLayout reads
        // isPureLayoutMode from currentMode.
        previousMode = currentMode;
        currentMode = mode;
        this.imeOptions = imeOptions;


        // Compares after the swap. With online voice on, 285282560 is always replaced by
        // 822153472, so the touch model is enabled only when online voice is off.
        if (285282560 == currentMode) {
            TouchModel.setUserEnabled(true);
        } else {
            TouchModel.setUserEnabled(false);
        }

        applyModeViews(mode);
        latinIme.hideEmotionView();

        // Modes with 0x6 in the 0x00f00000 nibble, such as the matrix mode 6291456 (0x600000),
        // stop here. Their views are switched, but no keyboard is built, reported or saved, and
        // keyboardInfo keeps the keyboard below.
        if (isHandWriteLayout()) {
            return;
        }

        keyboardXmlInfo = buildKeyboardXmlInfo(mode);
        // Reports use the final mode, after the swap.
        int eventId = HWReportManager.getInstance().getKeyEventId(mode);
        HWReportManager.getInstance().reportResultEvent(eventId, 1);
        UMReportManager.getInstance().reportKeyboardType(mode);

        // Only modes with a nonzero 0x0f000000 nibble can update keyboardInfo. Example: 553718016
        // (0x21011100) passes, while 7340032 (0x00700000) and symbol pages such as 270536784
        // (0x10201050) do not.
        if (hasSpecialFlag()) {
            if (!isSpecialEditMode()) {
                keyboardInfo = keyboardXmlInfo;
                // The layout pref is written only for modes with 0 in the 0x000000f0 nibble that
                // are not the password keyboard: 553718016 (0x21011100) is saved, 553718064
                // (0x21011130) is not. isEnglishKeyboard reads keyboardInfo, which was just
                // assigned, so it judges the new mode.
                if (!isPasswordKeyboard() && !hasSubMode()) {

                    Logger.debug(TAG, "loadKeyboard(), Keyboard Mode = " + mode);

                    KeyboardStatePref.getInstance().setKeyboardLayout(mode);
                    if (!isEnglishKeyboard()) {
                        KeyboardStatePref.getInstance().setLastUsedNonEnglishMasterKeyboard(mode);
                    }

                }
                // Written on every keyboardInfo update, so the flag clears as soon as a
                // non-password main keyboard loads.
                KeyboardStatePref.getInstance().setPasswordKeyboardShowing(isPasswordKeyboard());
            }
        }

        LatinKeyboard latinKeyboard;

        // Whether cached or new, the keyboard comes back unshifted and with shift lock off.
        latinKeyboard = getKeyboard(keyboardXmlInfo);
        latinKeyboard.setImeOptions(imeOptions);
        // Keyboards with top nibble 0x2 show on their language key the mode a language switch
        // would go to.
        if (isEnglishModeId(mode)) {
            latinKeyboard.updateLanguageKeyIcon(getNextModeForLanguageSwitch(latinIme.getEditorInfo()), context);
        }

        keyboardView.setKeyboard(latinKeyboard);
        if (isCustomKeyboardDisabled()) {
            Keyboard.Key key;
            key = latinKeyboard.findKey(-110);
            if (key != null) {
                key.label = this.context.getResources().getString(R.string.language_text_handwrite);
            }
            applyHandWriteLabel(handWriteAction, latinKeyboard);
            keyboardView.setFullScreenHandWrite(KeyboardStatePref.getInstance().isFullScreenHandwrite());
        }

        // Key preview is on only when the 0x0000f000 nibble is 1: 0x21011100 turns it on, and
        // 7340032 (0x00700000) turns it off.
        keyboardView.setPreviewEnabled(isOverlayMode(mode));
        latinIme.setNeedProcess(false);
        // Posts message 1020 after 50 ms and message 102 at once on the IME's handler; what they
        // do is decided by that handler.
        Handler handler = latinIme.getHandler();
        handler.sendEmptyMessageDelayed(1020, 50);
        handler.sendEmptyMessage(102);
        Logger.debug(TAG, " exit load mode:" + mode);
    }

    /**
     * Changes the main keyboard without loading or showing anything, and without touching the
     * saved layout.
     */
    public void updateKeyboardInfo(int mode) {
        keyboardInfo = buildKeyboardXmlInfo(mode);
    }

    /**
     * Relabels the key with code 10 only while online voice is supported. Otherwise, or when the
     * keyboard has no such key, the label is left as built.
     */
    private void applyHandWriteLabel(int action, LatinKeyboard latinKeyboard) {
        Keyboard.Key key;
        key = latinKeyboard.findKey(10);
        if (key == null) {
            return;
        }
        if (Settings.getInstance().isOnlineVoiceSupported()) {
            // Actions 2, 5 and 6 each get their own string. Every other value, the initial 0
            // included, gets the kbd_handwrite_entry_line_trad label.
            switch (action) {
                case 2:
                    key.label = context.getResources().getString(R.string.kbd_handwrite_entry_go_trad);
                    break;
                case 5:
                    key.label = context.getResources().getString(R.string.kbd_handwrite_entry_next_trad);
                    break;
                case 6:
                    key.label = context.getResources().getString(R.string.kbd_handwrite_entry_confirm_trad);
                    break;
                default:
                    key.label = context.getResources().getString(R.string.kbd_handwrite_entry_line_trad);
                    break;
            }
        }
    }

    public void setHandWriteAction(int action) {
        handWriteAction = action;
    }

    public KeyboardXmlInfo getKeyboardInfo() {
        return keyboardInfo;
    }

    /**
     * Cached keyboards keep the screen width and keyboard height read when they were built.
     * Clearing the cache is how later loads pick up new sizes.
     */
    public void clearKeyboardCache() {
        keyboardCache.clear();
    }

    /**
     * Looks up by keyboardInfo.mode and builds a new keyboard when none is cached or the cached
     * one has another modeId. Example: after the pure layout setting flips a mode from
     * R.id.mode_normal to R.id.mode_pure, the old entry is rebuilt and replaced under the same
     * key.
     */
    public LatinKeyboard getKeyboard(KeyboardXmlInfo keyboardInfo) {
        Logger.debug(TAG, "enter getKeyboard");
        LatinKeyboard latinKeyboard;

        // indexOfKey is negative when the mode has never been cached.
        if (keyboardCache.indexOfKey(keyboardInfo.mode) < 0) {
            Logger.debug(TAG, "getKeyboard(), new LatinKeyboard");
            int screenWidth = ChocolateApp.getInstance().getScreenWidth();
            int keyboardHeight = ChocolateApp.getInstance().getKeyboardHeight();
            latinKeyboard = new LatinKeyboard(this.context,
                    keyboardInfo.xmlResId,
                    keyboardInfo.modeId, screenWidth, keyboardHeight);
            latinKeyboard.setKeyboardSwitcher(this);
            latinKeyboard.setLanguageSwitcher(languageSwitcher);
            keyboardCache.put(keyboardInfo.mode, latinKeyboard);
        } else {
            Logger.debug(TAG, "getKeyboard(), get LatinKeyboard from cache");
            int screenWidth;
            int keyboardHeight;
            latinKeyboard = keyboardCache.get(keyboardInfo.mode);
            // Also rebuilds when the slot holds null.
            if (latinKeyboard == null || latinKeyboard.modeId != keyboardInfo.modeId) {
                screenWidth = ChocolateApp.getInstance().getScreenWidth();
                keyboardHeight = ChocolateApp.getInstance().getKeyboardHeight();
                latinKeyboard = new LatinKeyboard(this.context,
                        keyboardInfo.xmlResId,
                        keyboardInfo.modeId, screenWidth, keyboardHeight);
                latinKeyboard.setKeyboardSwitcher(this);
                latinKeyboard.setLanguageSwitcher(languageSwitcher);
                keyboardCache.put(keyboardInfo.mode, latinKeyboard);
            }
        }
        // Whatever state it was left in, every returned keyboard starts unshifted, unlocked and
        // with the stored imeOptions.
        latinKeyboard.setShifted(false);
        latinKeyboard.setShiftLocked(false);
        latinKeyboard.setImeOptions(imeOptions);
        Logger.debug(TAG, "getKeyboard(), KeyboardCache.size():" + keyboardCache.size());

        Logger.debug(TAG, "exit getKeyboard");
        return latinKeyboard;
    }

    /**
     * The password mode 553718032 gets its own pair of modeIds, while every other mode gets the
     * pure or normal one. Both choices follow isPureLayout at call time.
     */
    private KeyboardXmlInfo makeKeyboardXmlInfo(int mode, int xmlResId) {
        if (mode == 553718032) {
            return isPureLayout() ?
                    new KeyboardXmlInfo(xmlResId, mode, R.id.mode_password_pure) :
                    new KeyboardXmlInfo(xmlResId, mode, R.id.mode_password);
        } else {
            return isPureLayout() ?
                    new KeyboardXmlInfo(xmlResId, mode, R.id.mode_pure) :
                    new KeyboardXmlInfo(xmlResId, mode, R.id.mode_normal);
        }
    }

    private KeyboardXmlInfo getEnglishKeyboardInfo(int mode) {
        // The five modes 553718016 to 553718080, in steps of 16, share the qwerty XML. Any other
        // mode returns null so the caller keeps looking.
        if (mode != 553718016 && mode != 553718048 && mode != 553718064
                && mode != 553718080 && mode != 553718032) {
            return null;
        }
        return makeKeyboardXmlInfo(mode, themeManager.getKeyboardDimenInfo().getQwertyKeyboard());
    }

    private KeyboardXmlInfo buildKeyboardXmlInfo(int keyboardType) {
        // Tries the qwerty family first, then the fixed modes of the switch, then buildInfoByMode.
        KeyboardXmlInfo keyboardXmlInfo = getEnglishKeyboardInfo(keyboardType);
        if (keyboardXmlInfo != null) {
            return keyboardXmlInfo;
        }
        // Used only by the default branch. The listed cases fix their own modeId, and 14684160
        // always gets R.id.mode_pure whatever the setting.
        int imageKeyId = isPureLayout() ? R.id.mode_pure : R.id.mode_normal;

        switch (keyboardType) {
            case 1052672:
                return new KeyboardXmlInfo(
                        themeManager.getKeyboardDimenInfo().getDigitKeyboard(),
                        keyboardType, R.id.mode_normal);
            case 7340032:
            case 12582912:
                return new KeyboardXmlInfo(
                        themeManager.getKeyboardDimenInfo().getSymbolSetKeyboard(),
                        keyboardType, R.id.mode_normal);
            case 11538432:
                return new KeyboardXmlInfo(
                        themeManager.getKeyboardDimenInfo().getDigitTibetanKeyboard(),
                        keyboardType, R.id.mode_normal);
            case 13631488:
                return new KeyboardXmlInfo(
                        themeManager.getKeyboardDimenInfo().getSymbolCnKeyboard(),
                        keyboardType, R.id.mode_normal);
            case 14684160:
                return new KeyboardXmlInfo(
                        themeManager.getKeyboardDimenInfo().getDigitKeyboard(),
                        keyboardType, R.id.mode_pure);
            case 1157697792:
                return new KeyboardXmlInfo(
                        themeManager.getKeyboardDimenInfo().getTibetanKeyboard(),
                        keyboardType, R.id.mode_normal);
            default:
                return buildInfoByMode(keyboardType, imageKeyId);
        }
    }
    /**
     * Modes not listed, 285282560 and 6291456 among them, fall through to the getQwertyChsKeyboard
     * XML.
     */
    private KeyboardXmlInfo buildInfoByMode(int mode, int modeId) {
        KeyboardXmlInfo keyboardXmlInfo;
        switch (mode) {
            case 270536784:
                keyboardXmlInfo = new KeyboardXmlInfo(themeManager.getKeyboardDimenInfo().getSymbolCnKeyboard(),
                        mode, modeId);
                break;
            case 271585360:
                keyboardXmlInfo = new KeyboardXmlInfo(themeManager.getKeyboardDimenInfo().getSymbolCnMoreKeyboard(),
                        mode, modeId);
                break;
            case 276828160:
                keyboardXmlInfo = new KeyboardXmlInfo(themeManager.getKeyboardDimenInfo().getNineKeysStrokeKeyboard(),
                        mode, modeId);
                break;
            case 301993984:
            // The pair swapped by loadMode shares one XML here, while 822153472 has a layout of
            // its own and its partner 285282560 takes the default.
            case 838864896:
                keyboardXmlInfo = new KeyboardXmlInfo(themeManager.getKeyboardDimenInfo().getNineKeysChsKeyboard(),
                        mode, modeId);
                break;
            case 335548416:
                keyboardXmlInfo = new KeyboardXmlInfo(themeManager.getKeyboardDimenInfo().getHandWriteKeyboard(),
                        mode, modeId);
                break;
            case 538972240:
                keyboardXmlInfo = new KeyboardXmlInfo(themeManager.getKeyboardDimenInfo().getSymbolEnKeyboard(),
                        mode, modeId);
                break;
            case 540020816:
                keyboardXmlInfo = new KeyboardXmlInfo(themeManager.getKeyboardDimenInfo().getSymbolEnMoreKeyboard(),
                        mode, modeId);
                break;
            case 822153472:
                keyboardXmlInfo = new KeyboardXmlInfo(themeManager.getKeyboardDimenInfo().getQwertyChsKeyboard2(),
                        mode, modeId);
                break;
            default:
                keyboardXmlInfo = new KeyboardXmlInfo(themeManager.getKeyboardDimenInfo().getQwertyChsKeyboard(),
                        mode, modeId);
                break;
        }

        return keyboardXmlInfo;
    }
    public int getImeOptions() {
        return imeOptions;
    }
    //同时处理键盘和候选区
    private void applyModeViews(int mode) {
        // Read before the switch so the container gets this color in every mode.
        int topViewBackgroundColor = themeManager.getHorizontalCandidateTheme().getGrayColor();

        latinIme.removeOtherViewContainer();
        // Entering any mode other than 335548416 closes the handwriting view first.
        if (mode != 335548416) {
            latinIme.exitHandWriteView();
        }

        // Starts true and stays true for the five modes of the first case. Mode 6291456 keeps it
        // only when keyboardInfo's 0x0f000000 nibble is 2, and every other case sets it false.
        boolean candidateViewContainerVisibility = true;
        boolean candidateViewLayoutVisibility;
        boolean handWriteLayoutVisibility;
        int keyboardAreaLayoutVisibility;
        int candidatesViewVisibility;
        int otherCandidatesViewVisibility;
        int symbolViewVisibility;

        switch (mode) {
            // These five modes are the ones isVerticalCandidateKeyboard lists; the candidate
            // column is laid out before it is shown.
            case 1052672:
            case 11538432:
            case 14684160:
            case 301993984:
            case 838864896:
                applyCandidateLayout();
                candidateViewLayoutVisibility = false;
                handWriteLayoutVisibility = false;
                keyboardAreaLayoutVisibility = View.VISIBLE;
                candidatesViewVisibility = View.VISIBLE;
                otherCandidatesViewVisibility = View.GONE;
                symbolViewVisibility = View.GONE;
                break;

            // This mode hides the keyboard area and shows the candidate layout in its place.
            case 6291456:
                candidateViewLayoutVisibility = true;
                handWriteLayoutVisibility = false;
                keyboardAreaLayoutVisibility = View.GONE;
                candidatesViewVisibility = View.VISIBLE;
                otherCandidatesViewVisibility = View.GONE;
                symbolViewVisibility = View.GONE;
                if (!isSymbolKeyboardType()) {
                    candidateViewContainerVisibility = false;
                }
                break;

            case 7340032:
                candidateViewContainerVisibility = false;
                candidateViewLayoutVisibility = false;
                handWriteLayoutVisibility = false;
                keyboardAreaLayoutVisibility = View.VISIBLE;
                candidatesViewVisibility = View.GONE;
                otherCandidatesViewVisibility = View.VISIBLE;
                symbolViewVisibility = View.VISIBLE;
                break;

            case 12582912:
                candidateViewContainerVisibility = false;
                candidateViewLayoutVisibility = false;
                handWriteLayoutVisibility = false;
                keyboardAreaLayoutVisibility = View.VISIBLE;
                candidatesViewVisibility = View.VISIBLE;
                otherCandidatesViewVisibility = View.GONE;
                symbolViewVisibility = View.VISIBLE;
                break;

            case 13631488:
                candidateViewContainerVisibility = false;
                candidateViewLayoutVisibility = false;
                handWriteLayoutVisibility = false;
                keyboardAreaLayoutVisibility = View.VISIBLE;
                candidatesViewVisibility = View.VISIBLE;
                otherCandidatesViewVisibility = View.GONE;
                symbolViewVisibility = View.GONE;
                break;

            case 335548416:
                // Handwriting height is the theme ratio times the keyboard height, rounded.
                // Example: a ratio of 0.5 on a 600 px keyboard gives 300.
                float heightRatio = themeManager.getKeyboardDimenInfo().getHandWriteHeight();
                latinIme.setHandWriteLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        Math.round(ChocolateApp.getInstance()
                                .getKeyboardHeight() * heightRatio));
                latinIme.enterHandWriteMode();

                candidateViewContainerVisibility = false;
                candidateViewLayoutVisibility = false;
                handWriteLayoutVisibility = true;
                keyboardAreaLayoutVisibility = View.VISIBLE;
                candidatesViewVisibility = View.VISIBLE;
                otherCandidatesViewVisibility = View.GONE;
                symbolViewVisibility = View.GONE;
                break;

            default:
                candidateViewContainerVisibility = false;
                candidateViewLayoutVisibility = false;
                handWriteLayoutVisibility = false;
                keyboardAreaLayoutVisibility = View.VISIBLE;
                candidatesViewVisibility = View.VISIBLE;
                otherCandidatesViewVisibility = View.GONE;
                symbolViewVisibility = View.GONE;
                break;
        }

        // All views are set together after the switch, so each case only decides values and the
        // calls run in the same order for every mode.
        latinIme.setCandidateViewContainerBgColor(topViewBackgroundColor);
        latinIme.setCandidateViewVertVisibale(candidateViewContainerVisibility);
        setCandidateViewVisible(candidateViewLayoutVisibility);
        setHandWriteViewVisible(handWriteLayoutVisibility);
        // The right button is made visible in every mode.
        latinIme.getCandidateViewContainer().setRightBtnVisibility(View.VISIBLE);
        latinIme.setKeyboardAreaLayoutVisibility(keyboardAreaLayoutVisibility);
        latinIme.setCandidatesViewVisibility(candidatesViewVisibility);
        latinIme.setOtherCandidatesViewVisibility(otherCandidatesViewVisibility);
        latinIme.setSymbolViewVisibility(symbolViewVisibility);
    }

    /**
     * Height and bottom margin are scaled as portrait values, while left margin and width are
     * scaled as landscape values. The pure number layouts get their own left margin and width only
     * in landscape.
     */
    private void applyCandidateLayout() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.height = SystemUtil.scaleForPortrait(themeManager
                .getKeyboardDimenInfo().getNineKeyboardCandidateVertHeight());
        layoutParams.bottomMargin = SystemUtil.scaleForPortrait(themeManager
                .getKeyboardDimenInfo().getCandidateVertBottomMargin());

        if (SystemUtil.isLandscape() && isPureLayoutMode()) {
            layoutParams.leftMargin = SystemUtil.scaleForLandscape(themeManager
                    .getKeyboardDimenInfo().getCandidateVertNumKeyboardLeftMargin());
            layoutParams.width = SystemUtil.scaleForLandscape(themeManager
                    .getKeyboardDimenInfo().getCandidateVertNumKeyboardWidth());
        } else {
            layoutParams.leftMargin = SystemUtil.scaleForLandscape(themeManager
                    .getKeyboardDimenInfo().getCandidateVertLeftMargin());
            layoutParams.width = SystemUtil.scaleForLandscape(themeManager
                    .getKeyboardDimenInfo().getCandidateVertWidth());
        }
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        latinIme.setCandidateViewVerLayoutParams(layoutParams);
    }

    /**
     * Reads keyboardInfo, so it stays true while a symbol page is shown over a Chinese main
     * keyboard; isChineseMode reads currentMode instead. Example: 0x11011100 & 0xf0000000 is
     * 0x10000000, which is 268435456.
     */
    public boolean isChineseKeyboard() {
        if (keyboardInfo == null) {
            return false;
        }
        return 268435456 == (getKeyboardTypeBits() & 0xf0000000);
    }

    /**
     * Throws NullPointerException when keyboardInfo is null, which is why the predicates above
     * check for null first.
     */
    public int getKeyboardTypeBits() {
        return keyboardInfo.mode;
    }

    public boolean isChineseMode() {
        return 268435456 == (currentMode & 0xf0000000);
    }

    public boolean isTraditionalKeyboard() {
        if (keyboardInfo == null) {
            return false;
        }
        return 805306368 ==
                (getKeyboardTypeBits() & 0xf0000000);
    }

    public boolean isEnglishKeyboard() {
        if (keyboardInfo == null) {
            return false;
        }
        return 536870912 ==
                (getKeyboardTypeBits() & 0xf0000000);
    }

    /**
     * A nonzero 0x0f000000 nibble marks the modes that loadMode may save as the main keyboard.
     */
    public boolean hasSpecialFlag() {
        return (currentMode & 0xf000000) > 0;
    }

    /**
     * Same set as isVerticalCandidateKeyboard, minus the two modes 301993984 and 838864896.
     */
    public boolean isPureLayoutMode() {
        return 1052672 == currentMode ||
                11538432 == currentMode ||
                14684160 == currentMode;

    }

    public boolean isSymbolMode() {
        return 7340032 == currentMode;
    }

    public boolean isPinyinNineKeyMode() {
        return 301993984 == currentMode;
    }

    public boolean isPinyinQwertyMode() {
        return 838864896 == currentMode;
    }

    public boolean isPhoneticMode() {
        return 285282560 == currentMode;
    }

    public boolean isStrokeMode() {
        return 276828160 == currentMode;
    }

    public boolean isCangjieMode() {
        return 277876736 == currentMode;
    }

    public boolean isTraditionalNineMode() {
        return 822153472 == currentMode;
    }

    public boolean isNumericMode() {
        return 553718016 == currentMode;
    }

    /**
     * Reads the saved layout pref, not keyboardInfo, so it does not follow updateKeyboardInfo. It
     * is true when the 0x0f000000 nibble is 1 and the top nibble is 1 or 3, as in 0x31011100.
     */
    public boolean isChinesePasswordMode() {
        int keyboardBits = KeyboardStatePref.getInstance().getKeyboardLayout();
        int typeBits = keyboardBits & 0xf0000000;
        boolean isPwdSymbol = (keyboardBits & 0xf000000) == 16777216;
        boolean isChineseBits = typeBits == 268435456 ||
                typeBits == 805306368;
        return isPwdSymbol && isChineseBits;
    }

    /**
     * True when keyboardInfo's mode has nibble 1 under top nibble 2; 553718016 (0x21011100)
     * qualifies.
     */
    public boolean isChineseNumericMode() {
        if (keyboardInfo == null) {
            return false;
        }
        int keyboardBits = getKeyboardTypeBits();
        boolean isTxPSymbol = ((keyboardBits & 0xf000000) == 16777216);
        boolean isQwerty = ((keyboardBits & 0xf0000000) == 536870912);
        return isTxPSymbol && isQwerty;
    }

    public boolean isSymbolKeyboardType() {
        if (keyboardInfo == null) {
            return false;
        }
        return 33554432 ==
                (getKeyboardTypeBits() & 0xf000000);
    }

    /**
     * The subtype tests below mask the 0x00f00000 nibble of currentMode. This one matches 0x4 and
     * the next matches 0x5; the others match 0x2, 0x3, 0x6, 0x7, 0x8, 0x9 and 0xC.
     */
    public boolean isPrimarySubtype() {
        return (currentMode & 0xf00000) == 4194304;
    }

    public boolean isSecondarySubtype() {
        return (currentMode & 0xf00000) == 5242880;
    }

    public boolean isHandWriteChineseMode() {
        return (currentMode & 0xf0000000) == 268435456;
    }

    public boolean isHandWriteEnglishMode() {
        return (currentMode & 0xf0000000) == 536870912;
    }

    public boolean isVoiceSubtype() {
        return (currentMode & 0xf00000) == 2097152;
    }

    public boolean isSpecialSubtype() {
        return (currentMode & 0xf00000) == 8388608;
    }

    public boolean isCompositeSubtype() {
        return (currentMode & 0xf00000) == 3145728;
    }

    public boolean isChineseHandWrite() {
        return isVoiceSubtype() && isHandWriteChineseMode();
    }

    public boolean isEnglishHandWrite() {
        return isVoiceSubtype() && isHandWriteEnglishMode();
    }

    public boolean isChineseCompact() {
        return isCompositeSubtype() && isHandWriteChineseMode();
    }

    public boolean isEnglishCompact() {
        return isCompositeSubtype() && isHandWriteEnglishMode();
    }

    /**
     * Matches nibbles 0x2, 0x3, 0x8 and 0x9.
     */
    public boolean isInputSubtype() {
        boolean isComposite = (currentMode & 0xf00000) == 3145728;
        boolean isSymbolComposite = (currentMode & 0xf00000) == 9437184;

        return isVoiceSubtype() || isComposite ||
                isSpecialSubtype() || isSymbolComposite;
    }

    public boolean isEmailSubtype() {
        return (currentMode & 0xf00000) == 7340032;
    }

    public boolean isUrlSubtype() {
        return (currentMode & 0xf00000) == 12582912;
    }

    /**
     * The mask 0xd00000 drops the 0x200000 bit, so both nibble 0xD and nibble 0xF match: 13631488
     * (0xD00000) does, and 0xF00000 would too.
     */
    public boolean isNumberSubtype() {
        return (currentMode & 0xd00000) == 13631488;
    }

    /**
     * Nibble 0x6, as in 6291456 (0x600000), the mode for which loadMode stops early.
     */
    public boolean isHandWriteLayout() {
        return (currentMode & 0xf00000) == 6291456;
    }

    public boolean isPureHandWriteChinese() {
        return isChinesePasswordMode() && isHandWriteLayout();
    }

    public boolean isPureHandWriteEnglish() {
        return isChineseNumericMode() && isHandWriteLayout();
    }

    public boolean isPureHandWriteSpecial() {
        return isSymbolKeyboardType() && isHandWriteLayout();
    }

    public boolean isNumericLike() {
        return isPinyinNineKeyMode() ||
                isPinyinQwertyMode() || isPureHandWriteSpecial();
    }

    public boolean isSymbolSubtype() {
        return (currentMode & 0xf000000) == 16777216;
    }

    /**
     * Maps top nibble 0x1, 0x3, 0x2 and 0x4 of keyboardInfo.mode to the four languages. Any other
     * nibble, or a null keyboardInfo, gives CS_LANG_MAX.
     */
    public KmxLanguage getLanguage() {
        KmxLanguage language = KmxLanguage.CS_LANG_MAX;
        if (keyboardInfo == null) {
            return language;
        }
        int keyboardType = keyboardInfo.mode & 0xf0000000;
        switch (keyboardType) {
            case 268435456:
                language = KmxLanguage.CS_LANG_CHS;
                break;
            case 805306368:
                language = KmxLanguage.CS_LANG_CHT;
                break;
            case 536870912:
                language = KmxLanguage.CS_LANG_ENGLISH;
                break;
            case 1073741824:
                language = KmxLanguage.CS_LANG_BO;
                break;
        }
        return language;
    }

    /**
     * Compares the 0x00000f00 nibble with 1: 0x21011100 matches, and the symbol pages ending in
     * 0x1050 do not.
     */
    public boolean isSpecialCandidate() {
        return (currentMode & 0xf00) == 256;
    }

    public boolean isPasswordKeyboard() {
        return currentMode == 553718032;
    }

    /**
     * A nonzero 0x000000f0 nibble. loadMode uses it to keep modes such as 553718064 (0x21011130)
     * out of the saved layout.
     */
    public boolean hasSubMode() {
        return (currentMode & 0x000000f0) != 0;
    }

    public boolean isSpecialEditMode() {
        // Covers the four symbol-page modes that cycleSubMode toggles between.
        return isSpecialModeA() || isSpecialModeB();
    }

    public boolean isSpecialModeA() {
        return currentMode == 270536784 ||
                currentMode == 271585360;
    }

    public boolean isSpecialModeB() {
        return currentMode == 538972240 ||
                currentMode == 540020816;
    }

    public boolean isPasswordShowing() {
        return KeyboardStatePref.getInstance().isPasswordKeyboardShowing();
    }

    /**
     * Loading any of the nine listed modes clears a password-showing flag left set; other modes
     * leave the flag as it is.
     */
    public void applyModeSideEffects(int mode) {
        switch (mode) {
            case 285282560:
            case 301993984:
            case 335548416:
            case 553718016:
            case 553718048:
            case 553718064:
            case 553718080:
            case 822153472:
            case 838864896:
                if (isPasswordShowing()) {
                    KeyboardStatePref.getInstance().setPasswordKeyboardShowing(false);
                }
                break;
        }
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public int getPreviousMode() {
        return previousMode;
    }

    public boolean isNotSpecialMode() {
        return !isPhoneticMode() &&
                !isStrokeMode() &&
                !isTraditionalNineMode() &&
                !isInputSubtype();
    }

    /**
     * Unlike isNotSpecialMode, this also excludes 277876736, but of the subtypes it excludes only
     * 0x3 instead of the whole isInputSubtype set.
     */
    public boolean isNotSpecialMode2() {
        return !isPhoneticMode() &&
                !isStrokeMode() &&
                !isTraditionalNineMode() && !isCangjieMode() &&
                !isCompositeSubtype();
    }

    public boolean needsCandidateUpdate() {
        // True for any of six cases. Example: 553718016 counts through isNumericMode, and 1052672
        // counts through isPureLayoutMode.
        boolean needUpdate =
                isEnglishHandWrite() || isEmailSubtype() ||
                        isEnglishCompact();
        needUpdate = needUpdate ||
                (isNumericMode() && !isPasswordKeyboard());

        needUpdate = needUpdate ||
                isPureLayoutMode() || isPureHandWriteEnglish();
        return needUpdate;
    }

    /**
     * Reads the app setting on every call, and only the value 1 counts. Changing it affects
     * modeIds chosen by later builds; cached keyboards are replaced only when getKeyboard sees the
     * mismatch.
     */
    public boolean isPureLayout() {
        int screenSettingValue = ChocolateApp.getInstance().getSetting();
        return (1 == screenSettingValue);
    }

    /**
     * On an English main keyboard, this returns the last non-English mode saved by loadMode, or a
     * default, checked against the enabled list. On any other keyboard, it returns the editor's
     * own mode or 553718016. Example: saved 301993984 (0x12001000) has top nibble 1, so it is kept
     * if enabled-list index 1 is present.
     */
    public int getNextModeForLanguageSwitch(EditorInfo editorInfo) {
        int nextMode;
        if (isEnglishKeyboard()) {
            int savedMode = KeyboardStatePref.getInstance()
                    .getLastUsedNonEnglishMasterKeyboard();
            Logger.info(TAG,
                    " getNextMode2ChangeOnLanguageSwitchClicked() getLastUseChinaLayout: " + savedMode);

            if (isChineseModeId(savedMode) || isLegacyModeId(savedMode)) {
                nextMode = savedMode;
            } else {
                // With no usable saved mode, the default follows the same online test as loadMode:
                // 822153472 when online voice is supported, 285282560 otherwise, so loadMode will
                // not swap it.
                boolean isOnline = Settings.getInstance().isOnlineVoiceSupported();
                if (isOnline) {
                    nextMode = 822153472;
                } else {
                    nextMode = 285282560;
                }
            }

            // Even a saved mode goes through this check; if its keyboard is no longer enabled,
            // IMEUtil's default is used.
            if (!isModeAvailable(nextMode)) {
                Logger.info(TAG,"the last used china keyboard is not available");
                nextMode = IMEUtil.getDefaultChinaMode();
            }
        } else {
            nextMode = this.getModeForEditor(editorInfo);
            // No editor-specific mode (-1) falls back to 553718016.
            if (nextMode <= 0) {
                nextMode = 553718016;
            }
        }
        Logger.info(TAG,
                " getNextMode2ChangeOnLanguageSwitchClicked() the mode after handle: " + nextMode);
        return nextMode;
    }

    /**
     * Maps a mode to the index it needs in IMEUtil's enabled list, tested in this order. Top
     * nibble 1 or 3 with 0x0f000000 nibble 1 needs 0, with nibble 2 needs 1. Nibble 4 needs 4 for
     * any top nibble, and top 1 or 3 with nibble 3 needs 3. Top 2 with nibble 1 is always
     * available, top 4 needs 5, and anything else is false. Example: 1157697792 (0x45011100) needs
     * 5.
     */
    private boolean isModeAvailable(int mode) {
        boolean isChinese = isChineseModeId(mode);
        boolean isNhh = (mode & 0x0f000000) == 16777216;
        boolean isQwerty = (mode & 0x0f000000) == 33554432;
        List<Integer> list = IMEUtil.getEnabledKeyboardList();
        if (isChinese && isNhh) {
            return list.contains(0);
        } else if (isChinese && isQwerty) {
            return list.contains(1);
        } else if ((mode & 0x0f000000) == 67108864) {
            return list.contains(4);
        } else if (isChinese && (mode & 0x0f000000) == 50331648) {
            return list.contains(3);
        } else if (isEnglishModeId(mode) && isNhh) {
            return true;
        } else if ((mode & 0xf0000000) ==
                1073741824) {
            return list.contains(5);
        } else {
            return false;
        }
    }

    public void setKeyboardForEditor(EditorInfo info, int preKeyboardMode) {
        // The variation and class are separated from the editor's inputType with the platform
        // masks.
        int variation = info.inputType & InputType.TYPE_MASK_VARIATION;
        int inputType = info.inputType & InputType.TYPE_MASK_CLASS;
        // If an explicit keyboard mode has been set, use it
        int mode = getKeyboardModeForInput(inputType, variation);
        // The editor's own mode wins. Otherwise the caller's mode is kept, except in numeric
        // editors, which get 1052672.
        if (mode <= 0) { // The mode has not been set, use default
            mode = preKeyboardMode;
            if (EditViewUtil.isNumericInputType(info)) {
                mode = 1052672;
                // 1052672 has a zero 0x0f000000 nibble, so loadMode will not touch keyboardInfo.
                // It is reset here from the saved layout so the number pad sits over the saved
                // main keyboard.
                updateKeyboardInfo(KeyboardStatePref.getInstance().getKeyboardLayout());
            }
        }
        loadKeyboard(mode, info.imeOptions);
    }

    public int getModeForEditor(EditorInfo info) {
        int variation = info.inputType & InputType.TYPE_MASK_VARIATION;
        int inputType = info.inputType & InputType.TYPE_MASK_CLASS;
        return getKeyboardModeForInput(inputType, variation);
    }

    /**
     * Returns true only for the three text password variations; a null editor gives false.
     */
    public boolean isMultiLineInput(EditorInfo editorInfo) {
        if (editorInfo == null) {
            return false;
        }
        int variation = editorInfo.inputType & InputType.TYPE_MASK_VARIATION;
        return variation == InputType.TYPE_TEXT_VARIATION_PASSWORD ||
                variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD ||
                variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
    }

    public void loadEditorMode(EditorInfo editorInfo) {
        // Password editors get the single symbol set 12582912. Others get the symbol page of the
        // main keyboard's language, judged from keyboardInfo.
        if (isMultiLineInput(editorInfo)) {
            loadKeyboard(12582912);
        } else if (isChineseKeyboard() || isTraditionalKeyboard()) {
            loadKeyboard(270536784);
        } else {
            loadKeyboard(538972240);
        }
    }

    public void setSymbolMode() {
        loadKeyboard(7340032);
    }

    public void restoreOrSwitchMode() {
        if (isPureLayout()) {
            // Pure layout: from mode 14684160 it returns to the previous mode, and otherwise
            // it opens the symbol page for the current language. With pure layout off, it opens
            // the symbol set.
            if (currentMode == 14684160) {
                loadKeyboard(previousMode);
            } else {
                boolean isChinese = isChineseKeyboard() || isTraditionalKeyboard();
                if (isChinese) {
                    loadKeyboard(270536784);
                } else {
                    loadKeyboard(538972240);
                }
            }
        } else {
            setSymbolMode();
        }
    }

    /**
     * Toggles each symbol page with its partner, which differ only in the 0x00100000 bit
     * (0x10201050 and 0x10301050). From any other mode it does nothing and nothing is reloaded.
     */
    public void cycleSubMode() {
        switch (currentMode) {
            case 270536784:
                loadKeyboard(271585360);
                break;
            case 271585360:
                loadKeyboard(270536784);
                break;
            case 538972240:
                loadKeyboard(540020816);
                break;
            case 540020816:
                loadKeyboard(538972240);
                break;

        }

    }

    public boolean isSpecialInputMode() {
        return isEmailSubtype() || isUrlSubtype() || isNumberSubtype() ||
                isVoiceSubtype() || isCompositeSubtype();
    }

    private int getKeyboardModeForInput(int type, int variation) {
        // Email and URI variations count only in the text class, while the three password
        // variations return 553718032 in any class. Everything else gives -1, which callers treat
        // as no editor-specific mode.
        switch (variation) {
            case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
            case InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
                if (type == InputType.TYPE_CLASS_TEXT) {
                    return 553718064;
                }
                break;
            case InputType.TYPE_TEXT_VARIATION_URI:
                if (type == InputType.TYPE_CLASS_TEXT) {
                    return 553718080;
                }
                break;
            case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
            case InputType.TYPE_TEXT_VARIATION_PASSWORD:
            case InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD:
                return 553718032;
        }
        return -1;
    }

    private boolean isOverlayMode(int mode) {
        // Same test loadMode uses to turn key preview on.
        return 0x00001000 == (mode & 0x0000f000);
    }

    public boolean isChineseVariantMode() {
        return 805306368 == (currentMode & 0xf0000000);
    }

    public boolean isEnglishMode() {
        return 536870912 == (currentMode & 0xf0000000);
    }

    public boolean isTibetanMode() {
        return 1073741824 == (currentMode & 0xf0000000);
    }

    /**
     * The 0x0f000000 nibble of the mode is the layout: 1 the full (qwerty) keyboard, 2 the nine-key
     * keyboard, 4 handwriting.
     */
    public boolean isQwertyKeyboard() {
        return (currentMode & 0xf000000) == 16777216;
    }

    public boolean isNineKeyKeyboard() {
        return isNineKeyKeyboard(currentMode);
    }

    public boolean isNineKeyKeyboard(int mode) {
        return (mode & 0xf000000) == 33554432;
    }

    public boolean isBoKeyboard(int mode) {
        return (mode & 0xf0000000) == 1073741824;
    }

    public boolean isTibetanQwertyKeyboard(int mode) {
        return mode == 1157697792;
    }

    public boolean isHandWriteKeyboard() {
        return (currentMode & 0xf000000) == 67108864;
    }

    public boolean isQwertyPinyin() {
        return isChineseMode() && isQwertyKeyboard();
    }

    public boolean isQwertyEnglish() {
        return isEnglishMode() && isQwertyKeyboard();
    }

    /**
     * An English keyboard shown whose letters compose in the editor through the English engine: the last branch of
     * LatinIME.handleKeyboardInput, taken by no QWERTY and no nine-key keyboard, which compose in the edit word, and
     * no symbol or digit keyboard shown over it.
     */
    public boolean isEnglishComposingKeyboard() {
        return isEnglishMode() && !isQwertyKeyboard() && !isNineKeyKeyboard() && !isSymbolKeyboard();
    }

    public boolean isNineKeyPinyin() {
        return isChineseMode() && isNineKeyKeyboard();
    }

    public boolean isNineKeyEnglish() {
        return isEnglishMode() && isNineKeyKeyboard();
    }

    public boolean isPureQwertyKeyboard() {
        return isPureLayout() && isQwertyKeyboard();
    }

    public boolean isPureNineKeyboard() {
        return isPureLayout() && isNineKeyKeyboard();
    }

    /**
     * The symbol pages of both languages and the standalone symbol, number-symbol and password
     * symbol keyboards.
     */
    public boolean isSymbolKeyboard() {
        return isSpecialEditMode() || currentMode == 7340032 || currentMode == 11538432
                || currentMode == 12582912 || currentMode == 13631488;
    }

    /**
     * The symbol panel of a password editor (the symbol set key there): one page set, no tabs.
     */
    public boolean isSymbolOnlyMode() {
        return currentMode == 12582912;
    }

    public boolean isNumberKeyboard() {
        return currentMode == 1052672 || currentMode == 14684160;
    }

    /**
     * The expanded candidate matrix is shown as its own keyboard mode, 6291456.
     */
    public boolean isMatrixMode() {
        return currentMode == 6291456;
    }

    /**
     * The main keyboard, the last one saved in keyboardInfo; the current mode while there is none.
     */
    public int getMainMode() {
        return keyboardInfo == null ? currentMode : keyboardInfo.mode;
    }

    /**
     * A keyboard opened on top of the main one saved in keyboardInfo (symbol, number, matrix) is
     * showing, so there is a master keyboard to go back to.
     */
    public boolean isMasterKeyboard() {
        return keyboardInfo != null && currentMode != keyboardInfo.mode;
    }

    public boolean canGoBack() {
        return isMasterKeyboard();
    }

    /**
     * The modes that show the vertical candidate column beside the keyboard.
     */
    public boolean isVerticalCandidateKeyboard() {
        // These five modes match the first case of applyModeViews, which lays out the candidate
        // column for them.
        return currentMode == 1052672 || currentMode == 11538432 || currentMode == 14684160
                || currentMode == 301993984 || currentMode == 838864896;
    }

    public boolean hasVerticalCandidateLine() {
        // Unlike isVerticalCandidateKeyboard, this is a bit test: any mode with 0x0f000000 nibble
        // 2 and top nibble 1 or 3, such as 0x12001000 or 0x32001000, qualifies.
        return isNineKeyKeyboard() && isChineseModeId(currentMode);
    }

    public boolean isCapsLock() {
        // False while no keyboard view is set.
        return keyboardView != null && keyboardView.isShiftLocked();
    }

    public boolean isAllUpperCase() {
        return keyboardView != null && keyboardView.isShifted();
    }

    public boolean isShiftEnabled() {
        return isQwertyEnglish() || isTibetanMode();
    }

    public boolean isAutoUpperEnabled() {
        return Settings.getInstance().isAutoCap() && isQwertyEnglish();
    }

    public boolean isFromHandWriteKeyboard() {
        // Looks at the mode before the latest load: true right after leaving a nibble-4 mode such
        // as 335548416 (0x14001000).
        return (previousMode & 0xf000000) == 67108864;
    }

    public boolean isFullScreenHandwriting() {
        return isHandWriteKeyboard() && KeyboardStatePref.getInstance().isFullScreenHandwrite();
    }

    /**
     * Hot-spot zones serve the pinyin and English qwerty keyboards, whose shift, language, symbol
     * and enter keys are hit-tested against them.
     */
    public boolean isHotSpotDisabled() {
        return !isQwertyPinyin() && !isQwertyEnglish();
    }

    /**
     * The language key stays highlighted until its guide has been seen.
     */
    public boolean isLanguageKeyHighlighted() {
        return !GuidePref.getInstance().isLanguageKeyGuided();
    }

    /**
     * The back key of the symbol pages returns to the main keyboard, as the editor asks for it.
     */
    public void returnToMainKeyboard(EditorInfo editorInfo) {
        // Goes through setKeyboardForEditor, so the editor's own mode, or a numeric class, still
        // overrides the saved main mode.
        setKeyboardForEditor(editorInfo, getMainMode());
    }

    public boolean isPureSymbolKeyboard() {
        return isPureLayout() && isSymbolKeyboard();
    }

    public void showMoreEmotions() {
        latinIme.showEmotionView();
    }

    /**
     * The two expression keyboards, opened as subtypes 0x400000 and 0x500000.
     */
    public boolean isEmojiKeyboard() {
        return isPrimarySubtype() || isSecondarySubtype();
    }

    public void switchToNumberKeyboard() {
        loadKeyboard(1052672);
    }

    /**
     * The four symbol pages, each swapped with its counterpart by the full/half key.
     */
    public boolean isFullQwerty() {
        return currentMode == 270536784;
    }

    public boolean isHalfQwerty() {
        return currentMode == 538972240;
    }

    public boolean isFullNineKey() {
        return currentMode == 271585360;
    }

    public boolean isHalfNineKey() {
        return currentMode == 540020816;
    }

    public boolean isEnglishSymbolMode() {
        return currentMode == 553718048;
    }

    public boolean isEnglishNineKeyMode() {
        return currentMode == 553718064;
    }

    public boolean isEnglishMoreMode() {
        return currentMode == 553718080;
    }

    public void setImeAction(int imeAction) {
        // Only updates the stored options; the shown keyboard gets them at the next load or
        // getKeyboard.
        this.imeOptions = imeAction;
    }

    public boolean isChineseModeId(int mode) {
        // Top nibble 0x1 or 0x3; for example 0x31011100 & 0xf0000000 is 0x30000000, which is
        // 805306368.
        int typeBits = mode & 0xf0000000;
        return (typeBits == 268435456) ||
                (typeBits == 805306368);
    }

    public boolean isEnglishModeId(int mode) {
        return (536870912 == (mode & 0xf0000000));
    }
}
