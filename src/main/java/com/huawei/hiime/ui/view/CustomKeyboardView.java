/*
 * Renders a soft keyboard and turns touches on it into key events for the input method service.
 * setKeyboard must run before drawing or hit testing, because it fills the shared keys array, the
 * key detector and the touch slop. Most touch paths also need setKeyboardSwitcher and setService
 * to have been called. Touch events go to the static PointerTracker, which calls back into the
 * DrawingProxy methods here for press, release, long-press and slide previews and for sending
 * keys. Drawing goes straight to a hardware canvas, or through a cached bitmap in which only dirty
 * keys are repainted. Text keys are buffered and committed later through a weakly held handler.
 */
package com.huawei.hiime.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Trace;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.Keyboard;
import com.huawei.hiime.KeyboardSwitcher;
import com.huawei.hiime.LatinIME;
import com.huawei.hiime.LatinKeyboard;
import com.huawei.hiime.R;
import com.huawei.hiime.manager.TypefaceManager;
import com.huawei.hiime.model.bean.SoftKeyType;
import com.huawei.hiime.model.constant.KmxLanguage;
import com.huawei.hiime.model.out.imagine.ImagineEngine;
import com.huawei.hiime.model.storage.prefs.GuidePref;
import com.huawei.hiime.model.storage.prefs.KeyboardStatePref;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.model.touch.QwertyKeyboardHotSpot;
import com.huawei.hiime.model.touch.TouchModel;
import com.huawei.hiime.presenter.CandidateWordPresenter;
import com.huawei.hiime.report.HWReportManager;
import com.huawei.hiime.ui.theme.NineKeyboardTheme;
import com.huawei.hiime.ui.theme.QwertyKeyboardTheme;
import com.huawei.hiime.ui.theme.ThemeManager;
import com.huawei.hiime.ui.view.bubble.DrawingPreviewPlacerView;
import com.huawei.hiime.ui.view.bubble.DrawingProxy;
import com.huawei.hiime.ui.view.bubble.KeyDetector;
import com.huawei.hiime.ui.view.bubble.MasterKeyPreviewChoreographer;
import com.huawei.hiime.ui.view.bubble.PointerTracker;
import com.huawei.hiime.ui.view.bubble.TimerHandler;
import com.huawei.hiime.util.KeyClickEffectUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SystemUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 软键盘View，包含着：手势、预览、长按、按键布局信息或一些候选词的点击
 *
 */
public class CustomKeyboardView extends KeyboardView implements DrawingProxy {
    private static final String TAG = "CustomKeyboardView";
    /**
     * Message code handled by ActionHandler. sendKeyEvent removes any queued message with this
     * code before sending a new one, so at most one text commit is waiting at a time.
     */
    private static final int MSG_OUTPUT_TEXT = 2304;
    /**
     * Primary codes of keys that, while held by any tracked pointer, make handleTouchEvent refuse
     * a new ACTION_POINTER_DOWN. 32 (space) and 10 (Enter) are among them.
     */
    private static final List<Integer> blockingKeyCodes = new ArrayList<Integer>() {
        {
            add(Integer.valueOf(-118));
            add(Integer.valueOf(-120));
            add(Integer.valueOf(-302));
            add(Integer.valueOf(-130));
            add(Integer.valueOf(32));
            add(Integer.valueOf(10));
            add(Integer.valueOf(-119));
            add(Integer.valueOf(-301));
            add(Integer.valueOf(-1));
        }
    };

    /**
     * Handed to PointerTracker in setKeyboard. It is offset by the negative view padding so that
     * touch coordinates match key coordinates.
     */
    private KeyDetector keyDetector;
    /**
     * Array copy of the current keyboard's key list. The zone heuristics read fixed positions in
     * it (0, 2, 8, 9, 10, 12, 18, 20, 26, 27, 28), so they depend on the key order of the loaded
     * layout.
     */
    protected Keyboard.Key[] keys;
    private Keyboard keyboard;
    private Context context;
    private LatinIME latinIme;
    /**
     * Taken from keyboard.getHeight() in setKeyboard. onMeasure uses it as the measured height
     * whatever the height spec says.
     */
    private int keyboardHeight;
    private TimerHandler timerHandler;
    /**
     * Squared proximity radius in pixels, computed by updateKeyMetrics. getNearestKeyIndex accepts
     * a key whose squared distance to the touch is below this value.
     */
    private int touchSlopSquared;
    /**
     * Reusable buffer for getLocationInWindow when placing the popup keyboard.
     */
    private final int[] popupLocation = new int[2];
    /**
     * When false, getNearestKeyIndex counts only keys that contain the touch point, each at
     * distance 0.
     */
    private boolean proximityCorrection;
    // 是否需要显示单个键盘的popup预览框
    private boolean keyPreviewDisabled = false;
    private Paint previewPaint;// 绘制按键的画笔
    /**
     * Inflated popup layouts keyed by the key that opened them. Both setKeyboard and closeKeyboard
     * clear it, so no entry outlives its keyboard.
     */
    private Map<Keyboard.Key, View> popupViewCache;
    private View popupContentView;// 向上延伸的键的布局
    private CustomKeyboardView popupKeyboardView;// 向上延伸的键的View

    private int popupX;
    private int popupY;
    /**
     * Hit tester used in candidate mode instead of plain key rectangles. setKeyboard configures it
     * with the keys, screen width and keyboard height.
     */
    private QwertyKeyboardHotSpot hotSpotDetector = null;
    private boolean previewEnabled = true;
    /**
     * When not -1, getKeyIndexAt takes the plain nearest-key path in compact or non-candidate
     * mode. setKeyboard resets it to -1.
     */
    private int pendingKeyIndex = -1;
    private int popupLayoutId;
    /**
     * A value of 0 keeps the inflated popup layout's own background.
     */
    private int popupBackground = 0;
    /**
     * While true, drawKeysDirect paints a translucent black mask over the whole view. It is set
     * while the popup keyboard is showing.
     */
    private boolean keyboardDisabled;
    /**
     * Fraction of full opacity used for the disabled mask. The default 0.2 gives alpha 51.
     */
    private float backgroundDimAmount;// 键盘变成不可用时的透明度
    private KeyboardView.OnKeyboardActionListener actionListener;// 键盘操作监听
    private PopupWindow popupWindow;// 向上延伸的键的弹出框
    private TypefaceManager typefaceManager;
    private ThemeManager themeManager;
    /**
     * Holds the distance of each entry in the keyIndices array passed to getNearestKeyIndex, kept
     * sorted ascending. Its 48 slots match the 48-entry array that sendKeyEvent allocates.
     */
    private int[] keyDistances = new int[48];
    /**
     * Software-rendering cache. The view's size decides its size; it is released on size change
     * and on closeKeyboard.
     */
    private Bitmap drawBuffer;
    private Canvas bufferCanvas;
    /**
     * When set, the next draw repaints every key, and invalidateKey/invalidateKeyRect ignore
     * single keys because the whole view is already pending.
     */
    private boolean needsFullRedraw;
    /**
     * Keys to repaint on the next software draw when no full redraw is pending. drawKeysDirect
     * clears it.
     */
    private final HashSet<Keyboard.Key> dirtyKeys = new HashSet<Keyboard.Key>();
    private final Rect dirtyRect = new Rect();
    private KmxLanguage language = KmxLanguage.CS_LANG_ENGLISH;
    private KeyboardSwitcher keyboardSwitcher;
    /**
     * Filled with this view's window position by updateWindowLocation before a short hint preview
     * is shown.
     */
    int[] windowLocation = new int[2];
    /**
     * True when the app setting equals 1, re-read on every setKeyboard. It turns off hot-spot hit
     * testing, sliding previews and sub-labels.
     */
    boolean compactMode = false;
    private MasterKeyPreviewChoreographer previewChoreographer;
    private DrawingPreviewPlacerView previewPlacer;
    /**
     * Records whether the switcher reported a qwerty keyboard at the last setKeyboard.
     * isPreviewShowing returns it.
     */
    private boolean inputModeActive = false;
    /**
     * Text from text keys waiting to be committed. ActionHandler commits the slice from
     * textOutputOffset up to the length carried in its message.
     */
    private StringBuilder pendingText = new StringBuilder();
    /**
     * Start of the part of pendingText that has not been committed yet.
     */
    private int textOutputOffset;
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built the view.
     */
    private Handler actionHandler = new ActionHandler(this);
    /**
     * Shared by every drawSubText call, so sub-labels reuse one Paint and one FontMetrics instead
     * of allocating per key.
     */
    private Paint textPaint;
    private Paint.FontMetrics fontMetrics;
    /**
     * Set by hasFreeKeyPreview when a long-press preview is shown. Release and setKeyboard clear
     * it.
     */
    private boolean longPressActive;

    public CustomKeyboardView(Context context, AttributeSet attributeSet, int attrIdStyle) {
        // initView must run before setService can be called, because setService uses the preview
        // choreographer that initView creates.
        super(context, attributeSet, attrIdStyle);
        this.context = context;
        initView(context, attributeSet);
        setLongClickable(true);
        initTextPaint();
        hotSpotDetector = new QwertyKeyboardHotSpot();
    }

    /**
     * Constructor to use when CustomKeyboardView is instantiated from an XML
     * layout file without a style attribute.
     *
     * @param context
     *            The current context.
     * @param attributeSet
     *            The attributes of the resulting Widget that have been set in
     *            the XML layout file.
     */
    public CustomKeyboardView(Context context, AttributeSet attributeSet) {
        // Uses R.attr.keyboardViewStyle as the default style attribute when the layout gives none.
        this(context, attributeSet, R.attr.keyboardViewStyle);

    }

    /**
     * Center alignment makes the x passed to drawSubText the horizontal center of the sub-label.
     */
    private void initTextPaint() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setAlpha(255);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public LatinIME getService() {
        return latinIme;
    }

    /**
     * Also registers the service as the balloon-hint commit listener. The cast means the service
     * must implement BubbleHint.OnCommitBalloonHintListener, or a ClassCastException is thrown
     * here.
     */
    public void setService(LatinIME latinIMEservice) {
        this.latinIme = latinIMEservice;
        previewChoreographer.setCommitListener((BubbleHint.OnCommitBalloonHintListener) latinIMEservice);
    }

    /**
     * 初始化变量、资源文件对象
     *
     * @param context
     *            上下文参数
     * @param attributeSet
     *            属性集
     */
    private void initView(Context context, AttributeSet attributeSet) {
        // A hardware layer is used only when a global LatinIME instance exists and reports
        // hardware drawing enabled. The preview placer gets the same flag so both render the same
        // way.
        final LatinIME latinIME;
        boolean hardwareAcceleratedDrawingEnabled = false;
        previewPlacer = new DrawingPreviewPlacerView(context, attributeSet);
        latinIME = LatinIME.getLatinIME();
        if (latinIME != null) {
            hardwareAcceleratedDrawingEnabled = latinIME.isHardwareAcceleratedDrawingEnabled();
        }
        if (hardwareAcceleratedDrawingEnabled) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        previewPlacer.setHardwareAcceleratedDrawingEnabled(hardwareAcceleratedDrawingEnabled);
        fontMetrics = new Paint.FontMetrics();
        typefaceManager = ChocolateApp.getInstance().getTypefaceManager();
        themeManager = ChocolateApp.getInstance().getThemeManager();
        Resources globalResource = context.getResources();
        timerHandler = new TimerHandler(this);
        // Static setup shared by all trackers. This view becomes the DrawingProxy that trackers
        // call back for presses, releases, previews and sending keys.
        PointerTracker.init(context, timerHandler, this);
        final float hysteresisDistance = getResources()
                .getDimensionPixelSize(R.dimen.config_key_hysteresis_distance);
        final float hysteresisDistanceSlidingModifier = getResources()
                .getDimensionPixelSize(R.dimen.config_key_hysteresis_distance_for_sliding_modifier);
        // The two hysteresis distances come from dimension resources. The second one applies while
        // sliding from a modifier key.
        keyDetector = new KeyDetector(this, hysteresisDistance, hysteresisDistanceSlidingModifier);

        previewChoreographer = new MasterKeyPreviewChoreographer(this, previewPlacer);
        // Stays as the fallback unless the attribute loop below finds a popupLayout reference.
        popupLayoutId = R.layout.keyboard_popup_keyboard; // as fallback, in
                                                          // case parent
                                                          // inflater doesn't
                                                          // have one.
        backgroundDimAmount = 0.2f;
        // Only attributes whose value is a resource reference are considered, because literal
        // values give res == 0 and are skipped. Of those, popupLayout and backgroundDimAmount
        // override the defaults set above.
        for (int index = 0; index < attributeSet.getAttributeCount(); index++) {
            int attr = attributeSet.getAttributeNameResource(index);
            int res = attributeSet.getAttributeResourceValue(index, 0);
            if (attr == 0 || res == 0) {
                continue;
            }
            switch (attr) {
                case android.R.attr.popupLayout:
                    popupLayoutId = res;
                    break;
                case android.R.attr.backgroundDimAmount:
                    // The dim amount is read as a dimension resource and used as a 0–1 fraction in
                    // drawKeysDirect.
                    backgroundDimAmount = globalResource.getDimension(res);
                    break;
                default:
                    break;
            }
        }
        keyPreviewDisabled = false;
        popupWindow = new PopupWindow(context);
        // A null background means the popup shows only the inflated layout's own background.
        popupWindow.setBackgroundDrawable(null);
        previewPaint = new Paint();
        previewPaint.setAntiAlias(true);
        // The size starts at 0 because drawTextLabel sets size, color and typeface from the key's
        // SoftKeyType before each use.
        previewPaint.setTextSize(0);
        previewPaint.setTextAlign(Paint.Align.CENTER);
        previewPaint.setAlpha(255);
        popupViewCache = new HashMap<Keyboard.Key, View>();
    }

    /**
     * True for either nine-key layout. keyboardSwitcher must already be set.
     */
    private boolean isSpecialMode() {
        return keyboardSwitcher.isNineKeyPinyin() || keyboardSwitcher.isNineKeyEnglish();

    }

    @Override
    protected OnKeyboardActionListener getOnKeyboardActionListener() {
        return actionListener;
    }

    @Override
    public void setOnKeyboardActionListener(KeyboardView.OnKeyboardActionListener onKeyboardActionListener) {
        actionListener = onKeyboardActionListener;
        PointerTracker.setListener(onKeyboardActionListener);
    }

    @Override
    public Keyboard getKeyboard() {
        return keyboard;
    }

    @Override
    public void setKeyboard(Keyboard newKeyboard) {
        Logger.debug(TAG, "setKeyboard(-->keyboard=" + newKeyboard);
        if (newKeyboard == null) {
            return;
        }
        // Compact mode is refreshed from the app setting on every keyboard change. Later branches
        // in this method and in touch handling depend on it.
        compactMode = ChocolateApp.getInstance().getSetting() == 1;
        // Trackers ignore events until the next ACTION_DOWN, which handleTouchEvent uses to
        // unblock them. This stops a gesture begun on the old layout from acting on the new one.
        PointerTracker.setBlockAllEvents(true);
        if (previewChoreographer != null) {
            previewChoreographer.dismissAll();
        }
        inputModeActive = keyboardSwitcher != null && keyboardSwitcher.isQwertyKeyboard();
        keyboard = newKeyboard;
        // Large-key mode widens the offset PointerTracker uses by 1.5 times. For example, keys 96
        // wide and 120 high give offsets of 144 and 180; otherwise they stay 96 and 120.
        boolean isLargeKeyMode = keyboardSwitcher != null
                && (compactMode || keyboardSwitcher.isQwertyEnglish() || keyboardSwitcher.isQwertyPinyin());
        int keyWidth = keyboard.getKeyWidth();
        int keyHeight = keyboard.getKeyHeight();
        int offset = isLargeKeyMode ? (int) (keyWidth * 1.5) : keyWidth;
        int offsetHeight = isLargeKeyMode ? (int) (keyHeight * 1.5) : keyHeight;
        PointerTracker.setKeyOffset(offset, offsetHeight);

        List<Keyboard.Key> keys = keyboard.getKeys();
        this.keys = keys.toArray(new Keyboard.Key[keys.size()]);
        Logger.debug(TAG, "setKeyboard(), " + "mKeys.length:" + this.keys.length);
        keyboardHeight = keyboard.getHeight();

        // The detector is offset by the negative padding so that view coordinates line up with the
        // keyboard's key coordinates.
        keyDetector.setKeyboard(newKeyboard, -getPaddingLeft(), -getPaddingTop());
        PointerTracker.setKeyDetector(keyDetector);

        // Layout is requested before the repaint, and updateKeyMetrics runs after the keys array
        // is replaced so the touch slop reflects the new keys.
        requestLayout();
        invalidateKeyboard();
        updateKeyMetrics(newKeyboard);
        // Cached popups belong to keys of the old keyboard, so they are dropped along with any
        // long-press state.
        popupViewCache.clear();
        longPressActive = false;
        pendingKeyIndex = -1;

        // The hot-spot detector is set up only for a qwerty keyboard outside compact mode with hot
        // spots enabled, which are the same conditions under which getKeyIndexAt consults it.
        if (keyboardSwitcher != null && inputModeActive) {
            int screenWidth = ChocolateApp.getInstance().getScreenWidth();
            if (!compactMode && isCandidateMode()) {
                hotSpotDetector.setKeyboard(this.keys, screenWidth, keyboardHeight);
            }
        }
    }

    @Override
    public synchronized boolean setShifted(boolean shifted) {
        if (keyboard != null && keyboard.setShifted(shifted)) {
            invalidateKeyboard();
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean setSymbolShifted(boolean shifted) {
        if (keyboard != null && keyboard.setSymbolShifted(shifted)) {
            invalidateKeyboard();
            return true;
        }
        return false;
    }

    public void resetShift() {
        if (keyboard != null && keyboard instanceof LatinKeyboard) {
            LatinKeyboard latinKeyboard = (LatinKeyboard) keyboard;
            latinKeyboard.setShiftLocked(false);
            invalidateKeyboard();
        }
    }

    public void toggleCapsLock() {
        // Acts only in Tibetan mode. keyboardSwitcher must be set whenever a keyboard is loaded.
        if (keyboard != null && keyboardSwitcher.isTibetanMode() && keyboard instanceof LatinKeyboard) {
            LatinKeyboard latinKeyboard = (LatinKeyboard) keyboard;
            latinKeyboard.toggleShift();
            invalidateKeyboard();
        }
    }

    public void setCapsMode(boolean isUppercase) {
        if (keyboard != null && keyboard instanceof LatinKeyboard) {
            LatinKeyboard latinKeyboard = (LatinKeyboard) keyboard;
            latinKeyboard.setShifted(isUppercase);
            invalidateKeyboard();
        }
    }

    public void lockShift() {
        if (keyboard != null && keyboard instanceof LatinKeyboard && !isShiftLocked()) {
            LatinKeyboard latinKeyboard = (LatinKeyboard) keyboard;
            latinKeyboard.setShiftLocked(true);
            invalidateKeyboard();
        }
    }

    public boolean isShiftLocked() {
        if (keyboard != null && keyboard instanceof LatinKeyboard) {
            LatinKeyboard latinKeyboard = (LatinKeyboard) keyboard;
            return latinKeyboard.isShiftLocked();
        }
        return false;
    }

    public int getCapsType() {
        // Shift lock is checked first. For example, locked gives 2, shifted but not locked gives
        // 1, and neither gives 0.
        return isShiftLocked() ? 2 : (isShifted() ? 1 : 0);
    }

    @Override
    public boolean isShifted() {
        if (keyboard != null) {
            return keyboard.isShifted();
        }
        return false;
    }

    @Override
    public boolean isSymbolShifted() {
        if (keyboard != null) {
            return keyboard.isSymbolShifted();
        }
        return false;
    }

    @Override
    public void setPreviewEnabled(boolean previewEnabledIn) {
        previewEnabled = previewEnabledIn;
    }

    @Override
    public void dismissPopupPreview(int x, int y) {
        previewChoreographer.dismissSwitchBubble(false);
    }

    public void setKeyboardDisable(boolean keyboardDisabledIn) {
        // The repaint adds or removes the dim mask that drawKeysDirect paints while disabled.
        keyboardDisabled = keyboardDisabledIn;
        invalidateKeyboard();
    }

    public boolean isPopupShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    @Override
    public void setProximityCorrectionEnabled(boolean proximityCorrectionEnabled) {
        proximityCorrection = proximityCorrectionEnabled;
    }

    /**
     * 点击关闭按钮时收起弹出键盘
     */
    @Override
    public void onClick(View keyboardView) {
        dismissPopupKeyboard();
    }

    /**
     * Uppercases labels shorter than three characters whose first character is lowercase, and only
     * while shifted. For example, "q" becomes "Q", while "abc" and "Q" are unchanged.
     */
    private CharSequence applyShiftCase(CharSequence keyLabel) {
        if (keyboard.isShifted() && keyLabel != null && keyLabel.length() < 3 && Character
                .isLowerCase(keyLabel.charAt(0))) {
            return keyLabel.toString().toUpperCase(Locale.CHINA);
        }
        return keyLabel;
    }

    /**
     * Formulate the correct label text in order to display it in the simplified
     * keyboard based on the current language
     *
     * @param key
     *            current selected key
     * @return label to be shown in button
     */
    private String getKeyLabel(LatinKeyboard.LatinKey key) {
        String label;
        if (key.label != null && key.codes != null) {
            label = key.label.toString();
        } else {
            return null;
        }

        if (keyboard.isSymbolShifted() && !keyboard.isShifted() && key.codes.length > 1) {
            if ("\u0f72\u0f74\u0f7a\u0f7c\u0f62\u0f61".contains(label)) {
                label = String.valueOf((char) key.codes[1]);
            }
        } else if (keyboard.isShifted() && key.codes.length > 2) {
            label = String.valueOf((char) key.codes[2]);
        }
        // Prefix a dotted circle as base for combining marks
        if ("\u0f72\u0f7a\u0f7c\u0f80\u0f7b\u0f7d".contains(label)) {
            label = "\u25CC" + label;
        }
        if ("\u0f3c\u0f3d\u0f12\u0f08".contains(label) && SystemUtil.isLandscape()) {
            // Use 0.8 of default font size
            key.softKeyType.textSize = themeManager.getCommonTheme().getTibetanKeyTextSize() * 0.8f;

        } else if ("\u0f63\u0f5e\u0f54\u0f53".contains(label)) {
            key.softKeyType.textSize = themeManager.getCommonTheme().getTibetanKeyTextSize();
        }
        return label;
    }

    /**
     * 获取键盘的尺寸
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (keyboard != null) {
            int width = keyboard.getMinWidth();
            int height = keyboardHeight;
            int size = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(size < width + 10 ? size : width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 计算按键邻近判定距离的平方
     */
    private void updateKeyMetrics(Keyboard keyboard) {
        if (keyboard == null) {
            return;
        }
        if (keys == null) {
            return;
        }
        int avgWidth = 0;
        int count = 0;
        for (Keyboard.Key key : keys) {
            if (key.width < key.height) {
                avgWidth += key.width + key.gap;
            } else {
                avgWidth += key.height + key.gap;
            }
            count++;
        }
        if (avgWidth < 0 || count == 0)
            return;
        touchSlopSquared = (int) (avgWidth * 1.4f / count);
        touchSlopSquared = touchSlopSquared * touchSlopSquared;
    }

    @Override
    public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        // The bitmap is released so that the next software draw sees a missing buffer and rebuilds
        // at the new size.
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        // Release buffer, just in case the new width will mess up with the
        // cached data
        recycleBuffer();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Trace.beginSection("Keyboard_onDraw");

        if (canvas.isHardwareAccelerated()) {
            Trace.endSection();
            drawKeysDirect(canvas);
            return;
        }

        if (needsFullRedraw || !dirtyKeys.isEmpty() || null == drawBuffer) {
            // createBuffer returns true only when it made a new bitmap. That bitmap is blank, so a
            // full redraw is forced and the bitmap is bound to the buffer canvas.
            if (createBuffer()) {
                needsFullRedraw = true;
                bufferCanvas.setBitmap(drawBuffer);
            }

            Logger.info(TAG, "onDrawKeyboard without hardwareAccelerated");
            drawKeysDirect(bufferCanvas);
        }

        if (null != drawBuffer) {
            canvas.drawBitmap(drawBuffer, 0f, 0f, null);
        }
        Trace.endSection();

    }

    private void recycleBuffer() {
        if (null != drawBuffer && !drawBuffer.isRecycled()) {
            drawBuffer.recycle();
            drawBuffer = null;
        }
    }

    /**
     * Repaints every key when a full redraw is flagged or no key is dirty, and always on a
     * hardware canvas; otherwise only the dirty keys are repainted. drawKey moves the canvas to
     * the key's origin and the caller moves it back. Keys that are not LatinKeys are logged and
     * skipped.
     */
    private void drawKeysDirect(Canvas canvas) {
        final boolean drawAllKeys = needsFullRedraw || dirtyKeys.isEmpty();
        final boolean drawWithHardwareAcceleration = canvas.isHardwareAccelerated();

        Keyboard.Key[] drawingKeys = keys;
        int keyCount = drawingKeys.length;
        Paint drawingPaint = previewPaint;

        Drawable background = getBackground();

        if (drawAllKeys || drawWithHardwareAcceleration) {
            // On the software bitmap the old pixels are cleared to transparent before the view
            // background is redrawn beneath all keys.
            if (!drawWithHardwareAcceleration && background != null) {
                canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                background.draw(canvas);
            }
            for (int index = 0; index < keyCount; index++) {
                Keyboard.Key key = drawingKeys[index];
                try {
                    LatinKeyboard.LatinKey latinKey = (LatinKeyboard.LatinKey) key;
                    drawKey(drawingPaint, canvas, latinKey);
                    canvas.translate(-latinKey.x, -latinKey.y);
                } catch (ClassCastException classException) {
                    Logger.error(TAG, "cast key type e:" + classException.getMessage());
                }
            }
        } else {
            for (Keyboard.Key key : dirtyKeys) {
                // Skips dirty keys that belong to a keyboard replaced since they were marked.
                if (!keyboard.containsKey(key)) {
                    continue;
                }
                // Each dirty key's area, shifted by the padding, is clipped, cleared and given
                // fresh background so the key is redrawn over clean pixels only.
                if (background != null) {
                    int keyX = key.x + getPaddingLeft();
                    int keyY = key.y + getPaddingTop();
                    dirtyRect.set(keyX, keyY, keyX + key.width, keyY + key.height);
                    canvas.save();
                    canvas.clipRect(dirtyRect);
                    canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                    background.draw(canvas);
                    canvas.restore();
                }
                try {
                    LatinKeyboard.LatinKey latinKey = (LatinKeyboard.LatinKey) key;
                    drawKey(drawingPaint, canvas, latinKey);
                    canvas.translate(-latinKey.x, -latinKey.y);
                } catch (ClassCastException classException) {
                    Logger.error(TAG, "cast key type e:" + classException.getMessage());
                }
            }
        }

        if (keyboardDisabled) {
            // The mask is black with alpha equal to the dim fraction of 255. For example, 0.2
            // gives alpha 51, which is color 0x33000000.
            int gray = (int) (backgroundDimAmount * 0xFF);
            int maskColor = gray << 24;
            drawingPaint.setColor(maskColor);
            canvas.drawRect(0, 0, getWidth(), getHeight(), drawingPaint);
        }
        dirtyKeys.clear();
        needsFullRedraw = false;
    }

    /**
     * Returns false for a zero-size view or when the existing bitmap already matches the size.
     * Otherwise it swaps in a fresh canvas and ARGB_8888 bitmap, and onDraw binds them together.
     */
    private boolean createBuffer() {
        int width = getWidth();
        int height = getHeight();
        Bitmap renderTarget = drawBuffer;

        if (width == 0 || height == 0) {
            return false;
        }

        // 需要初始化buffer 或者 Bitmap大小发生变化，则重新创建缓存对象
        if (null == renderTarget || renderTarget.getWidth() != width || renderTarget.getHeight() != height) {
            bufferCanvas = new Canvas();
            recycleBuffer();
            drawBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            return true;
        }
        return false;
    }

    /**
     * Scans from the last key down to index 1 for the first key with primary code -130 and marks
     * it dirty. It acts only while a software buffer canvas exists.
     */
    public void showDeleteKeyPreview() {
        if (keys == null) {
            return;
        }
        for (int index = keys.length - 1; index > 0; index--) {
            if (((LatinKeyboard.LatinKey) keys[index]).codes[0] == -130
                    && bufferCanvas != null) {
                invalidateKey(index);
                break;
            }
        }
    }

    /**
     * 绘制单个按键
     *
     * @param key
     */
    private void drawKey(Paint paint, Canvas canvas, LatinKeyboard.LatinKey key) {
        if (key == null) {
            return;
        }
        if (key.softKeyType == null) {
            return;
        }
        canvas.translate(key.x, key.y);

        if (key.codes[0] == 32) {
            drawSpaceKey(paint, canvas, key);
        } else {
            drawKeyDrawable(key, canvas);
            String label = key.label == null ? null : key.label.toString();
            if (isLetterKeyActive(key)) {
                // Caps lock or the all-uppercase state forces uppercase whatever the keyboard's
                // own shift flag says.
                if (keyboardSwitcher.isCapsLock() || keyboardSwitcher.isAllUpperCase()) {
                    drawLetterKey(canvas, key, true);
                } else {
                    drawLetterKey(canvas, key, keyboard.isShifted());
                }
            } else if (isNumberOrEnterKey(key)) {
                drawSymbolKey(canvas, key);
            } else if (key.icon != null) {
                drawKeyIcon(key, canvas);
            } else if (label != null) {
                drawKeyLabel(paint, canvas, key);
            }

            if (key.topIcon != null) {
                drawKeyTopIcon(key, canvas);
            }
        }
    }

    /**
     * Returns 0 when a nearby key contains the touch, or when a nearby key's lowercased label is
     * not a substring of the lowercase alphabet. Otherwise it uses the rows of keys 0, 10 and 20
     * above key 28's top: it returns 2 for the gaps between rows or below the third row and 1
     * otherwise. It returns -1 at or below key 28 and for null input. Only the value 1 triggers
     * the candidate lookup in detectKeyIndex.
     */
    private int classifySwipe(int touchX, int touchY, int[] keyIndices) {
        if (keyIndices == null) {
            return -1;
        }

        int count = keyIndices.length;
        for (int i = 0; i < count; i++) {
            if (keyIndices[i] < 0) {
                continue;
            }
            Keyboard.Key key = keys[keyIndices[i]];
            if (key.isInside(touchX, touchY)) {
                return 0;
            }
            if (key.label == null
                    || !"abcdefghijklmnopqrstuvwxyz".contains(key.label.toString().toLowerCase(Locale.CHINA))) {
                return 0;
            }
        }

        Keyboard.Key key_Q = keys[0];
        Keyboard.Key key_A = keys[10];
        Keyboard.Key key_Z = keys[20];
        Keyboard.Key key_Shift = keys[28];
        int aboveQ = key_Q.y + key_Q.height;
        int belowQ = key_A.y;
        int aboveA = key_A.y + key_A.height;
        int belowA = key_Z.y;
        int aboveZ = key_Z.y + key_Z.height;

        if (touchY < key_Shift.y) {
            if (touchY > aboveQ && touchY < belowQ) {
                return 2;
            } else if (touchY > aboveA && touchY < belowA) {
                return 2;
            } else if (touchY > aboveZ) {
                return 2;
            } else {
                return 1;
            }
        }
        return -1;
    }

    /**
     * differenceWidth is the average horizontal slack per key on a ten-key row; for example, width
     * 1080 with 100-wide keys gives 8. The method returns {nextX, preX}. nextX is a nearby a–z key
     * whose right edge is within that slack of the touch, and preX is one whose left edge is. Both
     * must span the touch vertically, and either is -1 when none matches. Later matches overwrite
     * earlier ones.
     */
    private int[] getAdjacentLetterKeys(int touchX, int touchY, int[] keyIndices) {

        if (keyIndices == null) {
            return new int[0];
        }
        int validKeyCount = keyIndices.length;
        Keyboard.Key key_Q = keys[0];
        int differenceWidth = (getWidth() - key_Q.width * 10) / 10;
        int preX = -1;
        int nextX = -1;

        for (int i = 0; i < validKeyCount; i++) {
            if (keyIndices[i] < 0) {
                continue;
            }
            Keyboard.Key key = keys[keyIndices[i]];
            if (key == null) {
                continue;
            }
            if (key.codes[0] < 'a' || key.codes[0] > 'z') {
                continue;
            }
            if (Math.abs(touchX - key.x) < differenceWidth && touchY > key.y
                    && touchY < key.y + key.height) {
                preX = keyIndices[i];
            }
            if (Math.abs(touchX - key.x - key.width) < differenceWidth && touchY > key.y
                    && touchY < key.y + key.height) {
                nextX = keyIndices[i];
            }
        }
        return new int[] { nextX, preX };
    }

    /**
     * The zone is right of key 26's right edge, and between the bottom of key 18 and the bottom of
     * key 27. detectKeyIndex maps any touch in it to index 27.
     */
    private boolean isInShiftZone(int touchX, int touchY) {
        Keyboard.Key key_Right = keys[27];
        Keyboard.Key key_P = keys[18];
        Keyboard.Key key_L = keys[26];
        int bottomP = key_P.y + key_P.height;
        int rightL = key_L.x + key_L.width;
        int leftRight = key_Right.y + key_Right.height;
        if (touchY > bottomP && touchY < leftRight && touchX > rightL) {
            return true;
        }
        return false;
    }

    /**
     * The zone runs from the top of the view to the bottom of key 9, from key 9's left edge minus
     * key 8's gap out to the right. Touches there map to index 9. Layouts with ten keys or fewer
     * never match.
     */
    private boolean isInSideZone(int touchX, int touchY) {
        if (null == keys || 9 >= keys.length) {
            return false;
        }

        Keyboard.Key keyQ = keys[9];
        if (null == keyQ) {
            return false;
        }

        int keyHeight = keyQ.height;

        int sensorLeft = keyQ.x;
        int sensorTop = keyQ.y;
        int sensorBotton = sensorTop + keyHeight;

        int scale = keys[8].gap;
        sensorLeft -= scale;

        if (touchX >= sensorLeft && touchY >= 0 && touchY <= sensorBotton) {
            return true;
        }

        return false;
    }

    /**
     * Matches only on nine-key or number keyboards with more than 17 keys. It covers the gap strip
     * just right of key 2 across key 2's height. For example, x 200, width 300 and gap 10 give x
     * from 500 to 510, and detectKeyIndex maps such touches to index 3.
     */
    private boolean isInSymbolZone(int touchX, int touchY) {
        if (null == keys) {
            return false;
        }

        Keyboard.Key key = null;

        int keySze = keys.length;

        if ((keyboardSwitcher.isNineKeyPinyin() || keyboardSwitcher.isNineKeyEnglish()
                || keyboardSwitcher.isNumberKeyboard()) && keySze > 17) {
            key = keys[2];
        }
        if (null == key) {
            return false;
        }

        int keyLeft = key.x;
        int keyTop = key.y;

        int scale_X = key.width;
        int scale_Y = key.height;
        int scale_gap = key.gap;

        keyLeft += scale_X;

        int keyRight = keyLeft + scale_gap;

        int keyBottom = keyTop + scale_Y;

        if (touchX >= keyLeft && touchX <= keyRight && touchY >= keyTop && touchY <= keyBottom) {
            return true;
        }

        return false;
    }

    /**
     * Applies to nine-key, number and stroke layouts. The band width is twice the theme's
     * left-margin ratio times the screen width; for example, 1080 times 0.05 gives 54, so the band
     * is 108. Touches in the band above key 12's top make detectKeyIndex return -1, so no key is
     * hit.
     */
    private boolean isInLeftEdge(int touchX, int touchY) {
        if (null == keyboardSwitcher) {
            return false;
        }
        boolean valid = keyboardSwitcher.isNineKeyPinyin() || keyboardSwitcher.isNineKeyEnglish()
                ? true
                : keyboardSwitcher.isNumberKeyboard() ? true : keyboardSwitcher.isStrokeMode();
        if (!valid) {
            return false;
        }

        ChocolateApp chocolateApp = ChocolateApp.getInstance();
        int screenWidth = chocolateApp.getScreenWidth();

        float scaleLeft = themeManager.getKeyboardDimenInfo().getCandidateVertLeftMargin();
        int keyboardLeft = Math.round(screenWidth * scaleLeft);

        int keyboradContent = keyboardLeft + keyboardLeft;

        if (touchX < keyboradContent && keys.length > 12) {
            if (touchY < keys[12].y) {
                return true;
            }
        }

        return false;
    }

    /**
     * Order matters. The left-edge rejection comes first, then the qwerty and Tibetan zone snaps,
     * then the symbol-gap snap, then the candidate-based guess, and finally the plain nearest key.
     */
    private int detectKeyIndex(int touchX, int touchY, int[] keyIndices) {
        if (isInLeftEdge(touchX, touchY)) {
            return -1;
        }
        int[] nearbyKeys = keyboard.getNearestKeys(touchX, touchY);
        if (keyboardSwitcher != null) {
            if (keyboardSwitcher.isQwertyPinyin() || keyboardSwitcher.isQwertyEnglish()
                    || keyboardSwitcher.isQwertyEnglish() || keyboardSwitcher.isTibetanMode()) {
                if (isInShiftZone(touchX, touchY)) {
                    return 27;
                }

                if (isInSideZone(touchX, touchY)) {
                    return 9;
                }
            }

            if (isInSymbolZone(touchX, touchY) && null != keys) {
                return 3;
            }
        }

        // Only qwerty pinyin touches that classifySwipe puts inside a letter row, between keys,
        // use the candidate engine. When it returns a key, the engine's text is cleared.
        if (keyboardSwitcher != null && keyboardSwitcher.isQwertyPinyin() && 1 == classifySwipe(touchX, touchY,
                nearbyKeys)) {
            int imagineCandidate = getImagineCandidateIndex(touchX, touchY, nearbyKeys);
            if (-1 != imagineCandidate) {
                latinIme.getImagineEngine().setText("");
                return imagineCandidate;
            }
        }

        return getNearestKeyIndex(touchX, touchY, keyIndices);
    }

    /**
     * TouchModel wins whenever it is available and returns an index. In compact or non-candidate
     * mode, a pending key index, landscape or Tibetan mode bypasses the zone heuristics in favor
     * of the nearest key. Candidate mode uses hot spots only.
     */
    public int getKeyIndexAt(int touchX, int touchY, int[] keyIndices) {
        // The "isValid" trace section is closed on both paths, before the TouchModel lookup or
        // right after it.
        Trace.beginSection("isValid");

        if (TouchModel.isAvailable()) {
            Trace.endSection();
            Trace.beginSection("getMaxProCharsIndex");
            int retIndex = TouchModel.getKeyIndex(touchX, touchY);
            Trace.endSection();
            if (-1 != retIndex) {
                return retIndex;
            }
        }
        Trace.endSection();

        if (compactMode || !isCandidateMode()) {
            if (-1 != pendingKeyIndex) {
                return getNearestKeyIndex(touchX, touchY, keyIndices);
            }
            if (SystemUtil.isLandscape()) {
                return getNearestKeyIndex(touchX, touchY, keyIndices);
            }
            if (null != keyboardSwitcher && keyboardSwitcher.isTibetanMode()) {
                return getNearestKeyIndex(touchX, touchY, keyIndices);
            }
            return detectKeyIndex(touchX, touchY, keyIndices);
        } else {
            return getKeyIndexFromHotSpots(touchX, touchY, keyIndices);
        }
    }

    /**
     * True only for a qwerty keyboard whose hot spots are not disabled. The same condition gates
     * hot-spot setup in setKeyboard.
     */
    private boolean isCandidateMode() {
        return keyboardSwitcher != null && keyboardSwitcher.isQwertyKeyboard() && !keyboardSwitcher.isHotSpotDisabled();
    }

    /**
     * The comparisons are strict, so a touch exactly on the key's top or bottom edge does not
     * count as beside it.
     */
    private boolean isLeftOfKey(Keyboard.Key key, int touchX, int touchY) {
        if (key == null) {
            return false;
        }
        return touchX < key.x
                && touchY > key.y
                && touchY < key.y + key.height;
    }

    private boolean isRightOfKey(Keyboard.Key key, int touchX, int touchY) {
        if (key == null) {
            return false;
        }
        return touchX > key.x + key.width
                && touchY > key.y
                && touchY < key.y + key.height;
    }

    /**
     * Compares the two results from measureFrequency, where element 0 is the main score and
     * element 1 breaks ties. If one side is -1 the other wins; if both are -1 or empty, the result
     * is -1. With equal main scores, the smaller element 1 wins, and a tie goes to left. Opposite
     * signs pick left. The same sign picks the larger magnitude, with ties going right. For
     * example, {3,5} against {3,2} picks right.
     */
    private int pickBetterIndex(int[] left, int[] right, int leftIndex, int rightIndex, int fallbackIndex) {
        if (left.length == 0 || right.length == 0 || (-1 == left[0] && -1 == right[0])) {
            return -1;
        }
        if (-1 == right[0]) {
            return leftIndex;
        }
        if (-1 == left[0]) {
            return rightIndex;
        }
        if (left[0] == right[0]) {
            return left[1] > right[1] ? rightIndex : leftIndex;
        }
        if ((left[0] > 0 && right[0] < 0) || (left[0] < 0 && right[0] > 0)) {
            return leftIndex;
        }
        if ((left[0] > 0 && right[0] > 0) || (left[0] < 0 && right[0] < 0)) {
            return Math.abs(left[0]) > Math.abs(right[0]) ? leftIndex : rightIndex;
        }
        return fallbackIndex;
    }

    private int getImagineCandidateIndex(int touchX, int touchY, int[] keyIndices) {
        if (keyIndices == null) {
            return -1;
        }

        // Keys 10 and 18 bound a letter row. A touch left of key 10 or right of key 18 within that
        // row's height snaps straight to the edge key.
        Keyboard.Key keyQ = keys[10];
        Keyboard.Key keyP = keys[18];

        if (isLeftOfKey(keyQ, touchX, touchY)) {
            return 10;
        }

        if (isRightOfKey(keyP, touchX, touchY)) {
            return 18;
        }

        int[] adjacentIndices = getAdjacentLetterKeys(touchX, touchY, keyIndices);
        final int count = adjacentIndices.length;
        Keyboard.Key[] adjacentKeys = new Keyboard.Key[2];
        for (int i = 0; i < count; i++) {
            if (adjacentIndices[i] >= 0) {
                adjacentKeys[i] = keys[adjacentIndices[i]];
            }
        }

        // When only one neighbor was found it is returned directly, without consulting the
        // candidate engine.
        if (adjacentKeys[0] == null && adjacentKeys[1] == null) {
            return -1;
        }
        if (adjacentKeys[0] == null) {
            return adjacentIndices[1];
        }
        if (adjacentKeys[1] == null) {
            return adjacentIndices[0];
        }

        CharSequence codePre = adjacentKeys[0].label;
        CharSequence codeNext = adjacentKeys[1].label;

        // A missing label is replaced with "#" so the engine still receives a query string.
        if (codePre == null) {
            codePre = "#";
        }
        if (codeNext == null) {
            codeNext = "#";
        }

        // Each neighbor's label is appended to the engine's current text and scored. Without
        // engine text there is nothing to extend, so -1 is returned.
        ImagineEngine imagineEngine = latinIme.getImagineEngine();
        if (imagineEngine == null || TextUtils.isEmpty(imagineEngine.getText())) {
            return -1;
        }

        int[] infoPre = imagineEngine
                .measureFrequency(imagineEngine.getText() + codePre.toString().toLowerCase(Locale.CHINA));
        int[] infoNext = imagineEngine
                .measureFrequency(imagineEngine.getText() + codeNext.toString().toLowerCase(Locale.CHINA));

        return pickBetterIndex(infoPre, infoNext, adjacentIndices[0], adjacentIndices[1], -1);
    }

    /**
     * The caller's array is replaced with the keyboard's nearest keys for this point. The first of
     * those that the hot-spot detector accepts is returned. A miss is logged and yields -1.
     */
    private int getKeyIndexFromHotSpots(int touchX, int touchY, int[] keyIndices) {
        int primaryKeyIndex = -1;
        Keyboard.Key[] drawingKeys = keys;
        int validKeyCount;
        keyIndices = keyboard.getNearestKeys(touchX, touchY);
        validKeyCount = keyIndices.length;
        for (int i = 0; i < validKeyCount; i++) {
            Keyboard.Key key = drawingKeys[keyIndices[i]];
            final boolean hitThisKey = hotSpotDetector.hitTest(key, touchX, touchY);
            if (hitThisKey) {
                primaryKeyIndex = keyIndices[i];
            }
            if (primaryKeyIndex != -1) {
                break;
            }
        }
        if (primaryKeyIndex == -1) {
            Logger.error(TAG, "Fatal error getKeyIndicesFromHotSpots [" + touchX + ',' + touchY + "] is:"
                    + primaryKeyIndex);
        }
        return primaryKeyIndex;
    }

    /**
     * Returns the last nearby key that contains the touch, or else the closest key within the
     * slop. When keyIndices is given, it is filled with the key codes (not indices) of every
     * candidate, ordered by ascending distance, while keyDistances holds the matching distances.
     */
    private int getNearestKeyIndex(int touchX, int touchY, int[] keyIndices) {
        int primaryIndex = -1;
        int closestKey = -1;
        // Starting one above the slop guarantees that any accepted candidate, whose distance is
        // below the slop or 0 when inside, replaces it.
        int closestKeyDist = touchSlopSquared + 1;
        Keyboard.Key[] drawingKeys = keys;
        Arrays.fill(keyDistances, Integer.MAX_VALUE);
        int[] nearbyKeys = keyboard.getNearestKeys(touchX, touchY);
        int nearbyCount = nearbyKeys.length;
        for (int i = 0; i < nearbyCount; i++) {
            Keyboard.Key key = drawingKeys[nearbyKeys[i]];
            int dist = 0;
            boolean isInside = key.isInside(touchX, touchY);
            if (isInside) {
                primaryIndex = nearbyKeys[i];
            }
            // With correction on, the distance is computed before isInside is consulted. A key
            // that contains the point but lies beyond the slop is still accepted with its real
            // distance.
            if ((proximityCorrection && (dist = key.squaredDistanceFrom(touchX, touchY)) < touchSlopSquared)
                    || isInside) {
                int nearestKeyIndex = nearbyKeys[i];
                int freq = key.codes.length;
                if (dist < closestKeyDist) {
                    closestKeyDist = dist;
                    closestKey = nearestKeyIndex;
                }
                if (keyIndices == null) {
                    continue;
                }
                // Insertion sort step. At the first slot holding a larger distance, both arrays
                // shift right by the key's code count and the codes are written there. Equal
                // distances go after existing entries, and entries pushed past slot 48 are
                // dropped.
                for (int j = 0; j < keyDistances.length; j++) {
                    if (keyDistances[j] > dist) {
                        // Make space for nCodes codes
                        System.arraycopy(keyDistances, j, keyDistances,
                                j + freq, keyDistances.length - j - freq);
                        System.arraycopy(keyIndices, j, keyIndices,
                                j + freq, keyIndices.length - j - freq);
                        for (int c = 0; c < freq; c++) {
                            keyIndices[j + c] = key.codes[c];
                            keyDistances[j + c] = dist;
                        }
                        break;
                    }
                }
            }
        }
        if (primaryIndex == -1) {
            primaryIndex = closestKey;
        }
        return primaryIndex;
    }

    /**
     * Text found inside the digit string goes to the composing word while pinyin input is
     * composing, but only if the length limit is not reached; otherwise it is committed as number
     * and letter. Other text is committed as symbols after the limit check. An apostrophe while
     * composing is accepted only after a key letter.
     */
    private void commitCharacter(String characters) {
        if ("0123456789".contains(characters)) {
            CandidateWordPresenter.CandidateState candidateState = latinIme.getCandidateState();
            if (CandidateWordPresenter.CandidateState.STATE_INPUT == candidateState &&
                    (keyboardSwitcher.isNineKeyPinyin() || keyboardSwitcher.isQwertyPinyin())) {
                if (latinIme.isLimitInput()) {
                    Logger.warn(TAG, "onCommitSelect the length of inputted text more than limit");
                    return;
                }
                latinIme.getEditWord().appendChar(characters.charAt(0), null, 0, 0);
                latinIme.postUpdateSuggestions();
            } else {
                latinIme.commitNumberAndLetter(characters);
            }
        } else {
            if (characters.equals("'")
                    && latinIme.getCandidateState() == CandidateWordPresenter.CandidateState.STATE_INPUT) {
                if (!latinIme.getEditWord().endsWithKeyLetter()) {
                    return;
                }
            }
            if (latinIme.isLimitInput()) {
                Logger.warn(TAG, "onCommitSelect the length of inputted text more than limit");
                return;
            }
            latinIme.commitSymbolText(characters);
        }
    }

    /**
     * 发送按键：带文本的键先缓存文本并异步提交，其余键按键码回调监听
     */
    public void sendKeyEvent(Keyboard.Key key, int x, int y) {
        if (!isKeyHit(key, x, y)) {
            return;
        }
        if (key.text != null) {
            String text;
            text = key.text.toString();
            pendingText.append(text);
            actionHandler.removeMessages(MSG_OUTPUT_TEXT);
            Message message = actionHandler.obtainMessage();
            message.what = MSG_OUTPUT_TEXT;
            message.arg1 = pendingText.length();
            actionHandler.sendMessage(message);
            // The release is reported with -1 for text keys, because they have no primary code.
            actionListener.onRelease(-1);
            latinIme.handleSymbolPureKbGoBack(key);
            int stateId = keyboardSwitcher.getCurrentMode();
            HWReportManager.getInstance().reportKeyPath(text, stateId, 1);
        } else {
            int primaryCode = key.codes[0];
            // For Tibetan keys the later checks override earlier ones. Shift with three codes
            // picks codes[2], symbol shift with two picks codes[1], and both shifts with four
            // codes pick codes[3].
            if (keyboardSwitcher.isTibetanMode() && (isSymbolShifted() || isShifted())) {
                if (keyboard.isShifted() && key.codes.length > 2) {
                    primaryCode = key.codes[2];
                } if (keyboard.isSymbolShifted() && key.codes.length > 1) {
                    primaryCode = key.codes[1];
                } if (keyboard.isShifted() && keyboard.isSymbolShifted() && key.codes.length > 3) {
                    primaryCode = key.codes[3];
                }
            }
            // A 48-slot array filled with -1 receives the nearby key codes sorted by distance, and
            // is passed to the listener together with the chosen code.
            int[] codes = new int[48];
            Trace.beginSection("getKeyIndices");
            int[] nearestKeyIndices = codes;
            Arrays.fill(nearestKeyIndices, -1);
            getNearestKeyIndex(x, y, nearestKeyIndices);
            Trace.endSection();

            Trace.beginSection("onKey");
            actionListener.onKey(primaryCode, nearestKeyIndices, x, y);
            Trace.endSection();

            actionListener.onRelease(primaryCode);
        }

        // Any non-text key empties pendingText. A text message still queued then carries a length
        // beyond the buffer, and ActionHandler skips it.
        if (key.text == null) {
            pendingText.setLength(0);
            textOutputOffset = 0;
        }
    }

    /**
     * Ordinary keys always count as hit. Keys with codes -1, -120, -121 and 10 must still be under
     * the release point. On qwerty pinyin and English layouts that means any point in compact mode
     * and the hot-spot test otherwise. Other layouts use the key rectangle.
     */
    private boolean isKeyHit(Keyboard.Key key, int x, int y) {
        boolean isHit = false;
        if (key.codes[0] != -1
                && key.codes[0] != -120
                && key.codes[0] != -121
                && key.codes[0] != 10) {
            isHit = true;
        } else {
            if (keyboardSwitcher != null
                    && (keyboardSwitcher.isQwertyPinyin() || keyboardSwitcher.isQwertyPinyin()
                    || keyboardSwitcher.isQwertyEnglish())) {
                if (compactMode) {
                    isHit = true;
                } else {
                    isHit = hotSpotDetector.hitTest(key, x, y);
                }
            } else {
                isHit = key.isInside(x, y);
            }
        }
        return isHit;
    }

    public void setVerticalBalloonHintCommitListener(SkbSwitchBubbleHint.OnCommitVerticalBalloonHintListener skbBubbleListener) {
        previewChoreographer.setSwitchCommitListener(skbBubbleListener);
    }

    /**
     * A null key closes the switch bubble and returns false. In full-screen handwriting mode, an
     * open handwriting popup is closed first, or else its pending message is removed. The bubble
     * is then anchored to the key for the current keyboard mode.
     */
    private boolean showVerticalPreview(Keyboard.Key pkey) {
        Logger.debug(TAG, "enter showVerticalPreview pKey:" + (null == pkey));
        if (pkey == null) {
            previewChoreographer.dismissSwitchBubble(true);
            return false;
        }
        if (KeyboardStatePref.getInstance().isFullScreenHandwrite()) {
            if (latinIme.isFullScreenHandWritePopupShowing()) {
                latinIme.dismissFullScreenHandWritePopup();
                previewChoreographer.showSwitchBubble(false);
            } else {
                latinIme.removeFullscreenHandWriteMessage();
            }
        }

        previewChoreographer.showSwitchBubbleAt(pkey, keyboardSwitcher.getKeyboardInfo().mode);
        Logger.debug(TAG, "exit showVerticalPreview");
        return true;
    }

    /**
     * Off the main thread the repaint is posted to the view, so invalidateAll and its field
     * updates always run on the UI thread.
     */
    @Override
    public void invalidateKeyboard() {
        Looper looper = Looper.getMainLooper();
        if (Thread.currentThread() == looper.getThread()) {
            invalidateAll();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    invalidateAll();
                }
            });
        }
    }

    /**
     * The dirty set is dropped because a full redraw repaints every key anyway.
     */
    private void invalidateAll() {
        dirtyKeys.clear();
        needsFullRedraw = true;
        invalidate(0, 0, getWidth(), getHeight());
    }

    @Override
    public void invalidateKey(int keyIndex) {
        Keyboard.Key[] keys = this.keys;
        boolean invisibleKey = needsFullRedraw || keys == null;
        if (invisibleKey || keyIndex < 0 || keyIndex >= keys.length) {
            return;
        }
        invalidateKeyRect(keys[keyIndex]);
    }

    /**
     * Marking the key dirty lets the software path repaint just that key. The invalidate call
     * limits the screen update to its rectangle.
     */
    public void invalidateKeyRect(Keyboard.Key key) {
        if (key == null || needsFullRedraw)
            return;
        dirtyKeys.add(key);
        invalidate(key.x, key.y,
                key.x + key.width,
                key.y + key.height);
    }

    /**
     * 弹出按键的扩展键盘
     */
    @Override
    protected boolean openPopupKeyboard(Keyboard.Key popupKey) {
        int popupKeyboardId = popupKey.popupResId;
        if (popupKeyboardId != 0) {
            popupContentView = popupViewCache.get(popupKey);
            if (popupContentView == null) {
                popupContentView = ((LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(popupLayoutId, null);
                if (popupBackground != 0) {
                    popupContentView.setBackgroundResource(popupBackground);
                }
                popupKeyboardView = (CustomKeyboardView) popupContentView
                        .findViewById(android.R.id.keyboardView);
                View closeButton = popupContentView.findViewById(android.R.id.closeButton);
                if (closeButton != null) {
                    closeButton.setOnClickListener(this);
                }
                // Key and text events are forwarded to this view's listener and then close the
                // popup. Press and release are forwarded without closing it. Swipe, voice and
                // delete callbacks do nothing.
                popupKeyboardView.setOnKeyboardActionListener(new OnKeyboardActionListener() {
                    @Override
                    public void onKey(int primaryCode, int[] keyCodes) {
                        actionListener.onKey(primaryCode, keyCodes);
                        dismissPopupKeyboard();
                    }

                    @Override
                    public void onKey(int primaryCode, int[] keyCodes, int x, int y) {
                        actionListener.onKey(primaryCode, keyCodes, x, y);
                        dismissPopupKeyboard();
                    }

                    @Override
                    public void onText(CharSequence text) {
                        actionListener.onText(text);
                        dismissPopupKeyboard();
                    }

                    @Override
                    public void onPress(int primaryCode) {
                        actionListener.onPress(primaryCode);
                    }

                    @Override
                    public void onRelease(int primaryCode) {
                        actionListener.onRelease(primaryCode);
                    }

                    @Override
                    public void swipeLeft() {
                    }

                    @Override
                    public void swipeRight() {
                    }

                    @Override
                    public void swipeUp() {
                    }

                    @Override
                    public void swipeDown() {
                    }

                    @Override
                    public void onVoice() {
                    }

                    @Override
                    public void sendLongPressDeleteMsg(int primaryCode) {
                    }

                    @Override
                    public void sendUpDeleteMsg() {
                    }

                    @Override
                    public void removeLongPressDeleteMsg() {
                    }

                    @Override
                    public void onDeleteReset() {
                    }
                });

                Keyboard keyboard;
                if (popupKey.popupCharacters != null) {
                    keyboard = new Keyboard(getContext(), popupKeyboardId, popupKey.popupCharacters, -1,
                            getPaddingLeft() + getPaddingRight());
                } else {
                    keyboard = new Keyboard(getContext(), popupKeyboardId);
                }
                popupKeyboardView.setKeyboard(keyboard);
                // The popup view takes this view's service and switcher, so its own drawing and
                // touch code can reach them.
                popupKeyboardView.setPopupParent(this);

                // Measured with at most this view's size. The cached view keeps these measurements
                // for placement on later openings.
                popupContentView.measure(MeasureSpec.makeMeasureSpec(getWidth(),
                        MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(),
                        MeasureSpec.AT_MOST));
                popupViewCache.put(popupKey, popupContentView);
            } else {
                popupKeyboardView = (CustomKeyboardView) popupContentView
                        .findViewById(android.R.id.keyboardView);
            }
            // The popup's right edge lines up with the key's right edge and its bottom with the
            // key's top. For example, a key at x 500, width 100 and y 50 with a 300 by 200 popup
            // gives popupX 300 and popupY -150, before padding and the window offset are added.
            getLocationInWindow(popupLocation);
            popupX = popupKey.x;
            popupY = popupKey.y;
            popupX += popupKey.width - popupContentView.getMeasuredWidth();
            popupY -= popupContentView.getMeasuredHeight();
            int x = popupX + popupContentView.getPaddingRight() + popupLocation[0];
            int y = popupY + popupContentView.getPaddingBottom() + popupLocation[1];
            popupKeyboardView.dismissPopupPreview(x < 0 ? 0 : x, y);

            popupKeyboardView.setShifted(isShifted());
            // Another instance's private field is set directly, which Java permits within the same
            // class.
            popupKeyboardView.keyPreviewDisabled = keyPreviewDisabled;

            popupWindow.setContentView(popupContentView);
            popupWindow.setWidth(popupContentView.getMeasuredWidth());
            popupWindow.setHeight(popupContentView.getMeasuredHeight());
            popupWindow.setAttachedInDecor(false);
            popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
            // Dims this keyboard while the popup is showing. dismissPopupKeyboard clears the flag.
            keyboardDisabled = true;
            // Diminish the current keyboard
            invalidateKeyboard();
        }
        return true;
    }

    /**
     * 点击事件
     */
    @Override
    public boolean performClick() {
        return super.performClick();

    }

    /**
     * 按下或抬起的处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // performClick runs on the primary ACTION_UP; all touch handling is done by
        // handleTouchEvent.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            performClick();
        }
        return handleTouchEvent(event);
    }

    /**
     * 处理键盘区域的触摸事件
     */
    public boolean handleTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN && hasBlockingPointer(event)) {
            return false;
        }
        if (!latinIme.isNeedProcess()) {
            latinIme.removeLongPressDeleteMsg();
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            PointerTracker.setBlockAllEvents(false);
        }
        if ((action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_CANCEL)
                && previewChoreographer.isSwitchBubbleShowing()) {
            previewChoreographer.dismissSwitchBubble(false);
            return false;
        }
        PointerTracker tracker = PointerTracker.getTracker(event.getPointerId(event.getActionIndex()));
        tracker.processMotionEvent(event, keyDetector);
        return true;
    }

    @Override
    public void showKeyPreview(Keyboard.Key key, boolean previewIsShown) {
        Trace.beginSection("onKeyPressed");
        if (actionListener != null) {
            actionListener.onPress(key.codes[0]);
        }
        if (previewIsShown ? !showShortHintPreview(key) : true) {
            key.onPressed();
            invalidateKeyRect(key);
        }
        Trace.endSection();
        Logger.debug(TAG, "onKeyPressed END");
    }

    /**
     * Trackers are looked up by positions 0 to count-1 used as pointer ids. A held key whose
     * primary code is in blockingKeyCodes blocks the new pointer.
     */
    private boolean hasBlockingPointer(MotionEvent event) {
        final int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            final PointerTracker tracker = PointerTracker.getTracker(i);
            Keyboard.Key key = tracker.getCurrentKey();
            if (key != null && key.codes != null && key.codes.length > 0) {
                if (blockingKeyCodes.contains(key.codes[0])) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isKeyPreviewShown(Keyboard.Key key) {
        if (key == null) {
            return false;
        }
        int[] primaryCode = key.codes;
        if (primaryCode == null || primaryCode.length <= 0) {
            return false;
        }
        if (primaryCode[0] != -302
                && primaryCode[0] != -118
                && !isDeleteKey(key)) {
            return false;
        }
        Logger.info(TAG, "will sendKeyClickEventOnDownEvent");
        return true;
    }

    @Override
    public boolean isKeyboardSwitchShown() {
        return compactMode && keyboardSwitcher.isQwertyKeyboard();
    }

    @Override
    public boolean isNineKeysPopupShown() {
        return compactMode;
    }

    @Override
    public boolean isAdjacentKey(Keyboard.Key lastKey, Keyboard.Key newKey, Keyboard.Key oldKey) {
        previewChoreographer.dismissAllKeyPreviewsImmediately();
        showShortHintPreview(oldKey);
        return true;
    }

    /**
     * 松开按键
     */
    @Override
    public void showKeyPreviewOptions(Keyboard.Key key, boolean withAnimation, boolean withCenteredPopup, boolean auto) {
        Logger.debug(TAG, "onKeyReleased BEGIN");
        if (key.pressed) {
            key.onReleased(true);
            invalidateKeyRect(key);
        }
        if (!withCenteredPopup) {
            if (!withAnimation) {
                previewChoreographer.dismissKeyPreview(key,
                        100);
            }
        }
        if (previewChoreographer.isSwitchBubbleShowing() && previewChoreographer.isSwitchBubbleHintReady()) {
            previewChoreographer.dismissSwitchBubble(true);
        }
        if (withCenteredPopup || withAnimation) {
            int delay = withCenteredPopup ? 0 : 150;
            previewChoreographer.finishKeyPreview(key,
                    true, delay);
            latinIme.handleSymbolPureKbGoBack(key);
        }
        longPressActive = false;

        if (withAnimation) {
            previewChoreographer.commitNineKeysPopup();
            previewChoreographer.dismissNineKeysPopup();
        }

        Logger.debug(TAG, "onKeyReleased END");
    }

    @Override
    public boolean hasFreeKeyPreview(Keyboard.Key key) {
        Logger.debug(TAG, "onKeyLongPressed BEGIN");
        if (latinIme.isVoicePopupWindowShowing()) {
            return false;
        }

        boolean longPressPreviewShown = showLongPressPreview(key);
        longPressActive = longPressPreviewShown;
        if (longPressActive) {
            KeyClickEffectUtil.vibrateByPreference();
        }
        return longPressPreviewShown;
    }

    @Override
    public boolean handleKeyMotion(MotionEvent motionEvent, Keyboard.Key newKey) {
        Logger.debug(TAG, "showSlidingKeyInputPreview BEGIN: "
                + (newKey == null ? "oldKey is null " : "oldKey is not null"));

        if (newKey == null) {
            return false;
        }

        if (compactMode) {
            return false;
        }

        return  showSlidingInputPreview(motionEvent, newKey);
    }

    @Override
    public boolean isTrackingPointer(PointerTracker currentTracker) {
        Logger.debug(TAG, "dismissSlidingKeyInputPreview BEGIN: "
                + (null == currentTracker ? "tracker is null "
                : (null == currentTracker.getCurrentKey() ? " key is null " : "key is not null")));
        previewChoreographer.dismissAll();
        return currentTracker != null && currentTracker.getCurrentKey() != null;
    }

    @Override
    public void onKeyMoving(MotionEvent me, int index, int id, Keyboard.Key key) {
        if (key == null)
            return;
        previewChoreographer.moveSelectedKeyPreview(key, me, index,
                id);
    }

    /**
     * Returns whether the switch bubble was showing, and closes it if so.
     */
    public boolean dismissPreviewIfShowing(boolean onlyAnimation) {
        boolean showing = previewChoreographer.isSwitchBubbleShowing();
        if (showing) {
            previewChoreographer.dismissSwitchBubble(onlyAnimation);
        }
        return showing;
    }

    public void updatePreviewPosition(int popWinIndex) {
        if (previewChoreographer.isSwitchBubbleShowing()) {
            previewChoreographer.updateSwitchBubble(popWinIndex);
        }
    }

    /**
     * 显示按键的预览气泡
     *
     * @param key
     */
    private boolean showShortHintPreview(Keyboard.Key key) {
        if (!previewEnabled) {
            return false;
        }

        if (keyboardSwitcher.isNineKeyPinyin() || keyboardSwitcher.isNineKeyEnglish()
                || keyboardSwitcher.isNumberKeyboard()) {
            return false;
        }

        if (key == null) {
            return false;
        }

        if (key.popupCharacters == null
                && !keyboardSwitcher.isSymbolKeyboard()) {
            return false;
        }
        Trace.beginSection("showShortBllnHint");
        updateWindowLocation();
        boolean success;
        if (keyboardSwitcher.isSymbolKeyboard()) {
            success = previewChoreographer.showKeyPreview(key, key.text, false, false, true);
        } else {
            success = previewChoreographer.showKeyPreview(key, key.label, false, false, true);
        }
        Trace.endSection();
        return success;
    }

    /**
     * Tests the lowest bit. For example, 7 is odd and 4 is not.
     */
    private boolean isOdd(int val) {
        return (val & 0x01) != 0;
    }

    /**
     *
     * @param label
     *            按键上显示的文本
     * @param key
     *            被按下的按键
     */
    private boolean showNumberPreview(CharSequence label, Keyboard.Key key) {
        int pressIndex = 0;
        String labelWithoutIndex = label.toString();
        if (SystemUtil.isLandscape() && key.codes[0] >= 1000) {
            if (label.length() <= 1) {
                return false;
            }
            pressIndex = isOdd(key.keyIndex) ? 0 : 1;
        } else {

            if (label.length() > 1) {
                int lastlabelIndex = label.length() - 1;
                labelWithoutIndex = label.subSequence(0, lastlabelIndex).toString();
                try {
                    pressIndex = Integer.parseInt(String.valueOf(label.charAt(lastlabelIndex)));
                } catch (NumberFormatException nfe) {
                    Logger.error(TAG, "Exception happened:" + nfe.getMessage());
                    return false;
                }
            }

        }

        if (TextUtils.isEmpty(labelWithoutIndex) && "null".equals(labelWithoutIndex)) {
            return false;
        }

        previewChoreographer.showKeyPreview(key, labelWithoutIndex, true, false, false);
        previewChoreographer.setKeyPreviewState(key, pressIndex);
        return true;
    }

    /**
     * 显示候选序列，并选中当前数字对应的位置
     */
    private boolean showSequencePreview(CharSequence label, Keyboard.Key key) {
        if (label == null || label.length() <= 1) {
            return false;
        }
        previewChoreographer.showKeyPreview(key, label, true,
                false, false);
        previewChoreographer.setKeyPreviewState(key, label.toString().indexOf(String.valueOf(key.codes[0] - 48)));
        return true;
    }

    /**
     * 长按时显示预览框的弹窗
     *
     */
    private boolean showLongPressPreview(Keyboard.Key key) {
        CharSequence displayedText;
        boolean success = false;
        int keyCode = key.codes[0];
        if (keyCode == -120) {
            GuidePref.getInstance().setLanguageKeyGuided();
            return showVerticalPreview(key);
        }

        CharSequence label = key.popupCharacters;
        if (!Settings.getInstance().isQwertyKeyboardSymbolsVisible() && key.alternatePopupCharacters != null) {
            label = key.alternatePopupCharacters.subSequence(0, key.alternatePopupCharacters.length() - 1);
        }

        if (TextUtils.isEmpty(label)) {
            return false;
        }
        if (keyboardSwitcher.isNineKeyPinyin() || keyboardSwitcher.isNineKeyEnglish()) {
            success = showNumberPreview(label, key);
        }else if (keyboardSwitcher.isNumberKeyboard()) {
            success = showSequencePreview(label, key);
        } else if (label.length() <= 2) {
            success = previewChoreographer.showKeyPreview(key, label, false, false,
                    false);
            if (BubbleHint.isKeyOnLeftHalf(key)) {
                previewChoreographer.setKeyPreviewState(key, 0);
            } else {
                previewChoreographer.setKeyPreviewState(key, label.length() - 1);
            }
        } else {
            if (label.length() <= 1) {
                return false;
            }
            try {
                displayedText = label.subSequence(0, label.length() - 1);
                success = previewChoreographer.showKeyPreview(key, displayedText, false,
                        false, false);
                // If this parse fails, the preview has already been shown and success keeps its
                // value. Only the selection step is lost.
                int mini0index = Integer.parseInt(String.valueOf(label.charAt(label.length() - 1)));
                previewChoreographer.setKeyPreviewState(key, mini0index);
            } catch (NumberFormatException nfe) {
                Logger.error(TAG, nfe.getMessage());
            }
        }

        return success;
    }

    // slip26 按住弹窗
    private void showSlidePreview(Keyboard.Key key) {
        Logger.info(TAG, "enter show26SlidePopWndUp");
        if (!previewEnabled) {
            return;
        }

        if (key == null) {
            return;
        }

        CharSequence displayedText = key.popupCharacters;

        if (!Settings.getInstance().isQwertyKeyboardSymbolsVisible() && key.alternatePopupCharacters != null) {
            displayedText = key.alternatePopupCharacters;
        }

        if (displayedText == null) {
            return;
        }

        int tmpIndex = 0;
        try {
            if (displayedText.length() <= 3) {
                int last = displayedText.length() - 1;
                tmpIndex = Integer.parseInt(String.valueOf(displayedText.charAt(last)));
            } else {
                tmpIndex = Integer.parseInt(String.valueOf(displayedText.charAt(3)));
            }
        } catch (NumberFormatException nfe) {
            Logger.error(TAG, nfe.getMessage());
        }
        String upLabel;
        if (Settings.getInstance().isQwertyKeyboardSymbolsVisible()) {
            if (!TextUtils.isEmpty(key.slideLabel)) {
                upLabel = key.slideLabel.toString();
            } else if (!TextUtils.isEmpty(key.subLabel)) {
                upLabel = key.subLabel.toString();
            } else {
                upLabel = String.valueOf(displayedText.charAt(tmpIndex));
            }
        } else {
            upLabel = String.valueOf(displayedText.charAt(tmpIndex));
        }
        previewChoreographer.showKeyPreviewForText(key, upLabel,
                isSpecialMode(), true, true, upLabel);
    }

    /**
     * Nine-key layouts get the number flick preview in portrait and none in landscape. Qwerty and
     * Tibetan keys get the slide preview. Other layouts return false.
     */
    private boolean showSlidingInputPreview(MotionEvent motionEvent, Keyboard.Key newKey) {
        if (keyboardSwitcher.isNineKeyPinyin() || keyboardSwitcher.isNineKeyEnglish()) {
            if (SystemUtil.isPortrait()) {
                showNumberFlickPreview(motionEvent, newKey, 0);
            } else {
                return false;
            }
        } else if (keyboardSwitcher.isQwertyKeyboard() || keyboardSwitcher.isTibetanMode()) {
            showSlidePreview(newKey);
        } else {
            return false;
        }
        return true;
    }

    /**
     * False for a null key or one with no codes, so callers can pass any tracker key.
     */
    private boolean isKeyCode(Keyboard.Key key, int keyCode) {
        if (key == null) {
            return false;
        }
        int[] primaryCodes = key.codes;
        return primaryCodes != null && primaryCodes.length > 0 && primaryCodes[0] == keyCode;
    }

    private boolean isDeleteKey(Keyboard.Key key) {
        return isKeyCode(key, -5);
    }

    public void setPopupWinTextCommintListener(
            NineKeysPopupWindow.PopupWinTextCommitListener popupCommitListener) {
        previewChoreographer.setPopupCommitListener(popupCommitListener);
    }

    /**
     * Key -108 shows "7" when downDistance is 1 and "1" otherwise. The only caller passes 0, so it
     * shows "1". Other keys show the code minus '0' as a decimal, so '5' shows "5".
     */
    private void showNumberFlickPreview(MotionEvent motionEvent, Keyboard.Key key, int downDistance) {
        String text;
        if (key.codes[0] == -108) {
            text = downDistance == 1 ? "7" : "1";
        } else {
            text = String.valueOf(key.codes[0] - '0');
        }
        previewChoreographer.showNineKeysPopup(key, key.codes[0], text);
    }

    @Override
    public boolean isPreviewShowing() {
        return inputModeActive;
    }

    @Override
    public void dismissAllPopups() {
        latinIme.swipeStart();
        actionListener.swipeRight();

    }

    @Override
    public void dismissAllPreviews() {
    }

    @Override
    public void hideSwitchBubble() {
        latinIme.swipeStart();
        actionListener.swipeLeft();
    }

    @Override
    public void dismissNineKeysPopup() {
        latinIme.swipeFinish();
    }

    @Override
    public void updateKeyPreviewPosition(Keyboard.Key key, int x, int y) {
        Logger.debug(TAG, "enter detectAndSendKey");
        Trace.beginSection("detectAndSend");
        sendKeyEvent(key, x, y);
        Trace.endSection();
        Logger.debug(TAG, "exit detectAndSendKey");
    }

    @Override
    protected void onSwipeUpGesture() {
        actionListener.swipeUp();
    }

    @Override
    protected void onSwipeDownGesture() {
        actionListener.swipeDown();
    }

    @Override
    public void closeKeyboard() {
        super.closeKeyboard();
        previewChoreographer.dismissAll();
        dismissPopupKeyboard();
        recycleBuffer();
        bufferCanvas = null;
        popupViewCache.clear();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addPreviewToRoot();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        closeKeyboard();
    }

    /**
     * Does nothing unless the popup is showing. Otherwise it also removes the dim mask.
     */
    private void dismissPopupKeyboard() {
        Logger.debug(TAG, "dismissPopupKeyboard");
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            keyboardDisabled = false;
            invalidateKeyboard();
        }
    }

    /**
     * 语言键上方的键盘切换竖排列表是否显示着
     */
    public boolean isCandidateRightListShowing() {
        return previewChoreographer.isSwitchBubbleShowing();
    }

    /**
     * 在语言键上方重新显示键盘切换竖排列表
     */
    public void showCandidateRightList() {
        // Finds the key with code -120. If none exists, showVerticalPreview receives null and
        // closes the list.
        showVerticalPreview(findKeyByCode(-120));
    }

    /**
     * 弹出的扩展键盘沿用父键盘的输入法服务与键盘切换器
     */
    public void setPopupParent(CustomKeyboardView parent) {
        this.latinIme = parent.latinIme;
        this.keyboardSwitcher = parent.keyboardSwitcher;
    }

    public void setKeyboardSwitcher(KeyboardSwitcher keyboardSwitcher) {
        this.keyboardSwitcher = keyboardSwitcher;
    }

    /**
     * 绘制空格键
     *
     *
     */
    private void drawSpaceKey(Paint paint, Canvas canvas, LatinKeyboard.LatinKey key) {
        drawKeyBackground(canvas, key);
        if (key.topIcon != null) {
            drawKeyTopIcon(key, canvas);
        }
        if (key.icon != null) {
            drawKeyIcon(key, canvas);
        }
    }

    private void drawKeyBackground(Canvas canvas, LatinKeyboard.LatinKey key) {
        Drawable background = key.softKeyType.background;
        background.setBounds(0, 0, key.width, key.height);
        background.draw(canvas);
    }

    /**
     * 绘制按键的背景
     *
     * @param currentKey
     *            当前键
     */
    private void drawKeyDrawable(LatinKeyboard.LatinKey currentKey, Canvas canvas) {
        if (currentKey == null) {
            return;
        }

        SoftKeyType softKey = currentKey.softKeyType;
        if (softKey == null) {
            return;
        }

        Drawable soukey = softKey.background;
        soukey.setState(currentKey.getCurrentDrawableState());
        Rect bounds = soukey.getBounds();
        if (currentKey.width != bounds.right || currentKey.height != bounds.bottom) {
            soukey.setBounds(0, 0, currentKey.width, currentKey.height);
        }
        soukey.draw(canvas);
    }

    /**
     * Keeps the low byte and bit 30 of the editor's imeOptions. The IME_ACTION_NEXT comparison in
     * drawKeyLabel therefore matches only when bit 30 is clear.
     */
    private int getEditTextAction() {
        return keyboardSwitcher.getImeOptions() & 0x400000FF;
    }

    /**
     * 这个函数用来可以画大键盘中的文字,注意：抽屉键盘也是使用本函数进行画的文字
     *
     * @param currentKey
     *            带画文字的键盘
     */
    private void drawKeyLabel(Paint paint, Canvas canvas, LatinKeyboard.LatinKey currentKey) {
        SystemUtil.getThemedContext();
        if (currentKey == null) {
            return;
        }
        String keyLabel = currentKey.label == null ? null
                : applyShiftCase(currentKey.label).toString();
        String label = keyboardSwitcher.isTibetanMode() ? getKeyLabel(currentKey)
                : keyLabel;
        if (label == null) {
            return;
        }
        SoftKeyType softKeyLabel = currentKey.softKeyType;
        NineKeyboardTheme nineKeyboardTheme = themeManager.getNineKeyboardTheme();

        int keyCode = currentKey.codes[0];
        switch (keyCode) {
            case 0:
                if (currentKey.subLabel != null) {
                    float textCx;
                    float baselineY;
                    if (keyboardSwitcher.isChineseMode()) {
                        textCx = currentKey.width / 2
                                + context.getResources()
                                .getDimensionPixelOffset(
                                        R.dimen.qwerty_subtext_period_x_offset);
                        baselineY = context.getResources().getDimension(
                                R.dimen.qwerty_subtext_period_y_offset);
                    } else {
                        textCx = currentKey.width / 2.0f;
                        baselineY = context.getResources()
                                .getDimensionPixelOffset(
                                        R.dimen.qwerty_subtext_period_y_offset_en);
                    }

                    drawCenteredText(
                            canvas, typefaceManager.getTypeface(0),
                            softKeyLabel.textSize,
                            themeManager.getQwertyKeyboardTheme().getBlackAlpha40Color(),
                            currentKey.subLabel.toString(), textCx, baselineY);
                }
                break;
            case -302:
                softKeyLabel.typeface = typefaceManager.getTypeface(4);
                softKeyLabel.textSize = nineKeyboardTheme.getFunctionKeyTextSize();
                softKeyLabel.textColor = nineKeyboardTheme.getFunctionKeyTextColor();
                break;
            case -125:
                if (keyboardSwitcher.isNineKeyPinyin() || keyboardSwitcher.isNineKeyEnglish()) {
                    softKeyLabel.typeface = typefaceManager.getTypeface(4);
                    softKeyLabel.textSize = nineKeyboardTheme.getFunctionKeyTextSize();
                    softKeyLabel.textColor = nineKeyboardTheme.getFunctionKeyTextColor();
                }
                break;
            case -108:
                Logger.info(TAG, "draw PARTICIPAL_KEY_CODE");
                if (keyboardSwitcher.isNineKeyPinyin()
                        && latinIme.getCandidateState() == CandidateWordPresenter.CandidateState.STATE_INPUT) {
                    softKeyLabel.typeface = typefaceManager.getTypeface(4);
                    softKeyLabel.textSize = nineKeyboardTheme.getFunctionKeyTextSize();
                    label = context.getResources().getString(R.string.label_participle_key_shortcut_symbols);

                } else {
                    softKeyLabel.textSize = nineKeyboardTheme.getParticipleTextSize();
                    softKeyLabel.typeface = typefaceManager.getTypeface(0);
                    label = context.getResources().getString(R.string.label_participle_key);
                }
                Logger.info(TAG, "draw PARTICIPAL_KEY_CODE label:" + label);
                break;
            case 10:
                softKeyLabel.typeface = typefaceManager.getTypeface(4);
                softKeyLabel.textSize = nineKeyboardTheme.getEnterTextSize();

                // Enter switches to the action text size only for a "next" action while nothing is
                // being composed. Its label turns white while pressed.
                if (getEditTextAction() == EditorInfo.IME_ACTION_NEXT
                        && latinIme.getCandidateState() != CandidateWordPresenter.CandidateState.STATE_INPUT) {
                    softKeyLabel.textSize = nineKeyboardTheme.getActionEnterTextSize();
                }
                if (currentKey.pressed) {
                    int commonThemeBalloontextcolor = themeManager.getCommonTheme().getWhiteColor();
                    softKeyLabel.textColor = commonThemeBalloontextcolor;
                }
                break;
            default:
                break;
        }

        drawTextLabel(paint, canvas, currentKey, label);
    }

    /**
     * @param paint
     *            画笔
     * @param canvas
     *            画图对象
     * @param currentKey
     *            当前键盘
     * @param label
     *            键盘上的文字
     *
     */
    private void drawTextLabel(Paint paint, Canvas canvas, LatinKeyboard.LatinKey currentKey, String label) {
        SoftKeyType softKeyLabel = currentKey.softKeyType;

        paint.setColor(softKeyLabel.textColor);
        paint.setTextSize(softKeyLabel.textSize);
        paint.setTypeface(softKeyLabel.typeface != null ? softKeyLabel.typeface : Typeface.DEFAULT);

        Rect padding = new Rect(0, 0, 0, 0);
        currentKey.softKeyType.background.getPadding(padding);
        int padBottom = padding.bottom;
        int padTop = padding.top;
        int y = Utils.getCenteredBaseline(
                padTop + Math.round(((currentKey.height - padTop - padBottom) * 1.0f) / 2), paint);

        canvas.drawText(label /* 绘制的字符串 */, (int) (currentKey.width / 2.0) /* 绘制的起点x坐标 */, y /*
                                                                                           * 绘制的起点Y坐标
                                                                                           */, paint);
    }

    /**
     *
     * @param currentKey
     *            键盘对象
     * @param canvas
     *            画图对象
     */
    private void drawKeyIcon(LatinKeyboard.LatinKey currentKey, Canvas canvas) {
        Drawable icon = currentKey.icon;

        // ENTER key
        if (currentKey.codes[0] == 10) {
            icon.setState(currentKey.getCurrentDrawableState());
        }
        // 获取宽度及高度
        int drawableWidth = icon.getIntrinsicWidth();
        int drawableHeight = icon.getIntrinsicHeight();
        // 计算绘制开始的X坐标
        int x = (currentKey.width - drawableWidth) / 2;
        Rect padding = new Rect(0, 0, 0, 0);
        currentKey.softKeyType.background.getPadding(padding);
        int padBottom = padding.bottom;
        int padTop = padding.top;
        // 计算绘制开始的Y坐标,向下移动（底色的中间为偏移量）
        int y = (currentKey.height + padTop - padBottom - drawableHeight) / 2;
        if (currentKey.codes[0] == 32) {
            y += keyboardSwitcher.isNineKeyPinyin() ? themeManager.getQwertyKeyboardTheme().getNineKeysSpaceIconPadding()
                    : themeManager.getQwertyKeyboardTheme().getQwertySpaceIconPadding();
        }
        canvas.translate(x, y);
        icon.setBounds(0, 0, drawableWidth, drawableHeight);
        icon.draw(canvas);
        canvas.translate(-x, -y);
    }

    /**
     * 绘制按键顶部的图标
     *
     * @param currentKey
     *            当前键
     */
    private void drawKeyTopIcon(LatinKeyboard.LatinKey currentKey, Canvas canvas) {
        int drawableWidth = currentKey.topIcon.getIntrinsicWidth();
        int drawableHeight = currentKey.topIcon.getIntrinsicHeight();
        if (drawableWidth > currentKey.width) {
            drawableWidth = currentKey.width;
        }
        if (drawableHeight > currentKey.height) {
            drawableHeight = currentKey.height;
        }
        int x = (currentKey.width - drawableWidth) / 2;
        int y = themeManager.getQwertyKeyboardTheme().getSubiconTopPaddingRatio();

        canvas.translate(x, y);
        currentKey.topIcon.setBounds(0, 0, drawableWidth, drawableHeight);
        currentKey.topIcon.draw(canvas);
        canvas.translate(-x, -y);
    }

    /**
     * Only a–z primary codes on a qwerty keyboard count as letter keys for drawing.
     */
    private boolean isLetterKeyActive(LatinKeyboard.LatinKey key) {
        return (key.codes[0] >= 'a') && (key.codes[0] <= 'z')
                && keyboardSwitcher.isQwertyKeyboard();
    }

    private boolean isNumberOrEnterKey(LatinKeyboard.LatinKey key) {
        return (keyboardSwitcher.isNineKeyPinyin() || keyboardSwitcher.isNineKeyEnglish())
                && (key.codes[0] == -108
                || key.codes[0] >= '0' && key.codes[0] <= '9');
    }

    /**
     * 绘制字母键
     *
     * @param canvas
     *            画图对象
     * @param currentKey
     *            当前键
     * @param isUpperCase
     *            是否以大写显示
     */
    private void drawLetterKey(Canvas canvas, LatinKeyboard.LatinKey currentKey, boolean isUpperCase) {
        SoftKeyType softKey = currentKey.softKeyType;

        if ((currentKey.codes[0] < 'a') || (currentKey.codes[0] > 'z')) {
            return;
        }
        if (currentKey.label == null) {
            return;
        }

        if (isUpperCase) {
            currentKey.label = currentKey.label.toString()
                    .toUpperCase(Locale.CHINA);
        } else {
            currentKey.label = currentKey.label.toString()
                    .toLowerCase(Locale.CHINA);
        }
        QwertyKeyboardTheme qwertyKeyboardTheme = themeManager.getQwertyKeyboardTheme();
        softKey.typeface = typefaceManager.getTypeface(qwertyKeyboardTheme.getSpareValueF());
        softKey.symbolTypeface = typefaceManager.getTypeface(qwertyKeyboardTheme.getSpareValueG());
        softKey.width = qwertyKeyboardTheme.getBlackAlpha40Color();
        softKey.height = qwertyKeyboardTheme.getCharacterKeyTextSize();
        softKey.symbolColor = qwertyKeyboardTheme.getSubtextRightPadding();
        softKey.symbolSize = qwertyKeyboardTheme.getSubtextAreaPaddingTop();
        int labelSize;
        int lowerCaseLabelSize;
        int xOffset = qwertyKeyboardTheme.getSubtextAreaWidth();
        int yOffset = qwertyKeyboardTheme.getSubtextAreaHeight();

        if (latinIme.getCurrentOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            labelSize = qwertyKeyboardTheme.getLandscapeLetterKeyTextSize();
            lowerCaseLabelSize = qwertyKeyboardTheme.getLandscapeLetterKeyTextSize();
        } else {
            labelSize = qwertyKeyboardTheme.getLetterKeyUpperCaseTextSize();
            lowerCaseLabelSize = qwertyKeyboardTheme.getLetterKeyLowerCaseTextSize();
        }
        if (isUpperCase) {
            softKey.textSize = labelSize;
        } else {
            softKey.textSize = lowerCaseLabelSize;
        }
        if (!compactMode && Settings.getInstance().isQwertyKeyboardSymbolsVisible()
                && !TextUtils.isEmpty(currentKey.subLabel)) {
            // The sub-label center sits the right inset plus half the sub-text area in from the
            // right edge. For example, width 100, inset 8 and area 20 give x = 100 − 8 − 10 = 82.
            drawSubText(canvas, yOffset, currentKey.width - currentKey.softKeyType.symbolColor
                                        - xOffset / 2,
                    currentKey);
        }
        drawCenteredText(canvas, softKey.typeface, softKey.textSize, softKey.textColor,
                currentKey.label.toString(), currentKey.width / 2.0f, currentKey.height / 2.0f);
    }

    /**
     * 绘制九键键盘的数字键
     */
    private void drawSymbolKey(Canvas canvas, LatinKeyboard.LatinKey currentKey) {

        SoftKeyType softKeyLabel = currentKey.softKeyType;
        NineKeyboardTheme nineKeyboardTheme = themeManager.getNineKeyboardTheme();
        softKeyLabel.textColor = nineKeyboardTheme.getLabelColor();
        softKeyLabel.symbolTypeface = softKeyLabel.typeface = typefaceManager.getTypeface(0);
        softKeyLabel.width = nineKeyboardTheme.getSubLabelColor();
        softKeyLabel.height = nineKeyboardTheme.getSubLabelSize();
        softKeyLabel.symbolSize = nineKeyboardTheme.getSubLabelYOffset();
        int yOffsetSymbol = themeManager.getQwertyKeyboardTheme().getSubtextAreaHeight();
        if (keyboardSwitcher.isNineKeyPinyin() || keyboardSwitcher.isNineKeyEnglish()) {
            if (-108 == currentKey.codes[0]) {

                if (!SystemUtil.isLandscape()) {
                    if (keyboardSwitcher.isNineKeyPinyin()) {
                        if (latinIme.getCandidateState() == CandidateWordPresenter.CandidateState.STATE_INPUT) {
                            softKeyLabel.typeface = typefaceManager.getTypeface(4);
                            softKeyLabel.textSize = nineKeyboardTheme.getFunctionKeyTextSize();
                            currentKey.label = context.getResources()
                                    .getString(R.string.label_participle_key);
                        } else {
                            softKeyLabel.textSize = nineKeyboardTheme.getParticipleTextSize();
                            softKeyLabel.typeface = typefaceManager.getTypeface(0);
                            currentKey.label = context.getResources().getString(
                                    R.string.label_participle_key_normal);
                        }
                    }
                    softKeyLabel.typeface = typefaceManager.getTypeface(0);
                } else {
                    if (keyboardSwitcher.isNineKeyPinyin()) {
                        softKeyLabel.typeface = typefaceManager.getTypeface(4);
                        currentKey.label = getResources().getString(
                                R.string.label_participle_key);
                        currentKey.popupCharacters = null;
                    }
                }

            }

            if (!SystemUtil.isLandscape()) {
                softKeyLabel.textSize = nineKeyboardTheme.getLabelSize();
            } else {
                softKeyLabel.textSize = nineKeyboardTheme.getLandscapeLabelSize();
            }
        }
        if (!compactMode && !TextUtils.isEmpty(currentKey.subLabel)) {
            drawSubText(canvas, yOffsetSymbol,
                    currentKey.width / 2, currentKey);
        }

        if (!TextUtils.isEmpty(currentKey.label)) {
            drawCenteredText(canvas, softKeyLabel.typeface, softKeyLabel.textSize,
                    softKeyLabel.textColor, currentKey.label.toString().trim(),
                    currentKey.width / 2.0f, currentKey.height / 2.0f);

        }
    }

    /**
     * @Description 以指定的Y为基准，绘制文本
     * @param canvas
     *            画图对象
     * @param typeface
     *            字体
     * @param textSize
     *            文本大小
     * @param textColor
     *            文本颜色
     * @param text
     *            文本
     * @param cx
     *            X起始位置
     * @param cy
     *            Y起始位置
     */
    private void drawCenteredText(Canvas canvas, Typeface typeface, float textSize,
            int textColor, String text, float cx, float cy) {
        Paint paint = new Paint();
        paint.setAntiAlias(true); // 打开抗锯齿
        paint.setAlpha(255);
        paint.setTypeface(typeface); // 字体对象
        // 设置字体大小
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);

        Paint.FontMetrics fm = new Paint.FontMetrics();

        paint.getFontMetrics(fm);
        float textHeight = -fm.ascent - fm.descent;

        canvas.drawText(text, cx, cy + textHeight / 2, paint);
    }

    /**
     * Centers the text in a band yOffset high, then moves it down by symbolSize. For example,
     * yOffset 40, ascent −20 and descent 5 give (40 − 25) / 2 + 20 = 27.5 before symbolSize is
     * added.
     */
    private void drawSubText(Canvas canvas, int yOffset, int cx, LatinKeyboard.LatinKey latinKey) {
        textPaint.setTypeface(latinKey.softKeyType.symbolTypeface);
        textPaint.setTextSize(latinKey.softKeyType.height);
        textPaint.setColor(latinKey.softKeyType.width);
        textPaint.getFontMetrics(fontMetrics);
        float textHeight = fontMetrics.descent - fontMetrics.ascent;
        float cy = ((float) yOffset - textHeight) / 2.0f - fontMetrics.ascent + latinKey.softKeyType.symbolSize;
        canvas.drawText(latinKey.subLabel.toString(), cx, cy, textPaint);
    }

    private void updateWindowLocation() {
        getLocationInWindow(windowLocation);
    }

    /**
     * Without a root view or a content view the preview layer is not added, and only a warning is
     * logged.
     */
    private void addPreviewToRoot() {
        View root = getRootView();
        if (root == null) {
            Logger.warn(TAG, "Cannot find root view");
            return;
        }

        ViewGroup parent = (ViewGroup) root.findViewById(android.R.id.content);

        if (parent == null) {
            Logger.warn(TAG, "Cannot find android.R.id.content view to add DrawingPreviewPlacerView");
            return;
        }
        parent.addView(previewPlacer);
    }

    /**
     * Returns the first key whose primary code matches, or null if none does. setKeyboard must
     * have filled keys first.
     */
    public Keyboard.Key findKeyByCode(int keyCode) {
        for (Keyboard.Key key : keys) {
            final int code = key.codes[0];
            if (code == keyCode) {
                return key;
            }
        }
        return null;
    }

    /**
     * Holds the view weakly so that queued text messages do not keep a detached view alive.
     */
    private static class ActionHandler extends Handler {
        WeakReference<CustomKeyboardView> viewRef  = null;

        public ActionHandler(CustomKeyboardView view) {
            viewRef = new WeakReference<CustomKeyboardView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            CustomKeyboardView view = viewRef.get();

            if (view == null) {
                return;
            } if (msg.what != MSG_OUTPUT_TEXT) {
                return;
            }
            StringBuilder pendingText = view.pendingText;
            if (pendingText.length() < msg.arg1) {
                return;
            }

            String text = pendingText.substring(view.textOutputOffset, msg.arg1);
            view.textOutputOffset = msg.arg1;

            view.commitCharacter(text);
        }
    }
}
