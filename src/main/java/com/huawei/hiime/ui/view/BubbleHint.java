package com.huawei.hiime.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.Keyboard;
import com.huawei.hiime.LatinIME;
import com.huawei.hiime.report.HWReportManager;
import com.huawei.hiime.ui.theme.ThemeManager;
import com.huawei.hiime.ui.view.bubble.BubbleBaseView;
import com.huawei.hiime.util.ViewLayoutUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Manages and displays bubble hints for keys.
 * Supports sliding selection to choose from multiple symbol options.
 */
public class BubbleHint {
    private static final String LOWER_26_CHARS = "abcdefghijklmnopqrstuvwxyz";
    private static final String NUMBERS = "0123456789";

    private Context context;
    private boolean canShow = true;
    private Rect textContainerRect;
    private CharSequence hintText;
    private int bubbleWidth;
    private boolean swipeEnabled = false;
    private View anchorView;
    private int bubbleX;
    private int bubbleY;
    private int windowWidth;
    private int windowHeight;
    private Rect inputViewRect;
    BubbleBaseView bubbleView = null;
    private Handler handler = new Handler();
    private Runnable hideRunnable = null;
    private boolean isLongPress = false;
    private boolean selectionMade = false;
    WeakReference<Keyboard.Key> currentKeyRef = null;
    private ThemeManager themeManager = ChocolateApp.getInstance().getThemeManager();
    private OnCommitBalloonHintListener listener;

    private BubbleBaseView.OnUpdateSelectViewListener selectListener;

    /**
     * Creates a sliding bubble hint view.
     * @param view              The anchor view for positioning
     * @param isSlidingEnable   Whether sliding selection is enabled
     */
    public BubbleHint(View view, boolean isSlidingEnable) {
        context = view.getContext();
        this.anchorView = view;
        this.swipeEnabled = isSlidingEnable;
        updateBubbleWidth();

        bubbleView = new BubbleBaseView(context);
        bubbleView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        selectListener = new BubbleBaseView.OnUpdateSelectViewListener() {
            @Override
            public void onSelectedTextChanged(CharSequence curText) {
                hintText = curText;
            }
        };
    }

    public View getView() {
        return bubbleView;
    }

    /**
     * Updates popup window width based on current theme scaling.
     */
    private void updateBubbleWidth() {
        bubbleWidth = Math.round(ChocolateApp.getInstance().getScreenWidth()
                * themeManager.getPopupWindowTheme().getWidthRatio());
    }

    /**
     * Determines if key is in the left half of the screen.
     */
    public static boolean isKeyOnLeftHalf(Keyboard.Key key) {
        int screenWidth = ChocolateApp.getInstance().getScreenWidth();
        return key.x < (screenWidth / 2);
    }

    /**
     * Selects symbol at specified index for sliding selection.
     * @param index Selected symbol index
     */
    public void setSelectIndex(int index) {
        bubbleView.selectIndex(index);
    }

    /**
     * Handles finger movement for swipe selection.
     * @param currentX  Current touch X position
     * @param currentY  Current touch Y position
     * @param downX     Initial touch-down X position
     */
    public void onTouchMove(int currentX, int currentY, int downX) {
        // With swipe enabled, the bubble only reacts after horizontal travel of a third of
        // bubbleWidth; a width of 360 needs 120px. canShow is recomputed on every move, so moving
        // back toward downX stops the reaction again.
        canShow = Math.abs(currentX - downX) >= bubbleWidth / 3
                || !swipeEnabled;
        if (!isShowing() || !canShow) {
            return;
        }

        // Once the finger has entered the text area, selectionMade latches. Later moves keep
        // indexing relative to the container, even outside it, until reset().
        if (isInsideTextArea(currentX, currentY) || (selectionMade)) {
            selectionMade = true;
            // textContainerRect was just refreshed by isInsideTextArea; the 0 fallback applies
            // only when that call returned before setting it.
            int baseX = textContainerRect != null ? textContainerRect.left : 0;
            bubbleView.updateSelectedIndexByX(currentX, baseX, true);
        } else {
            bubbleView.updateSelectedIndexByX(
                    currentX, downX, false);
        }
    }

    /**
     * Checks if touch position is within the text container area.
     */
    private boolean isInsideTextArea(int x, int y) {
        // The container rect is in global coordinates, but touch positions are relative to the
        // input view. They are shifted by the input view's global origin before the contains test.
        // That origin is cached until reset().
        textContainerRect = bubbleView.getGlobalTextContainerRect();
        if (inputViewRect == null) {
            inputViewRect = new Rect();
            LatinIME latinIME = LatinIME.getLatinIME();
            // The empty Rect stays cached here, so later calls use a zero offset until reset().
            if (latinIME == null) {
                return false;
            }
            View inputView = latinIME.getInputView();
            inputView.getGlobalVisibleRect(inputViewRect);
        }
        return textContainerRect.contains(x + inputViewRect.left, y + inputViewRect.top);
    }

    public Keyboard.Key getCurrentKey() {
        if (currentKeyRef == null) {
            return null;
        }
        return currentKeyRef.get();
    }

    /**
     * Shows the bubble hint for a key.
     * @param key           The keyboard key
     * @param hintTemplate      The hint template text
     * @param isSlidingEnabled Whether sliding selection is enabled
     * @param isLongPress   Whether triggered by long press
     * @param isPreview     Unused
     * @return True if bubble was shown, false otherwise
     */
    public boolean showBubble(Keyboard.Key key, CharSequence hintTemplate,
                              boolean isSlidingEnabled, boolean isLongPress, boolean isPreview) {
        // Held weakly so the bubble does not keep the key alive; getCurrentKey() may return null
        // afterwards.
        currentKeyRef = new WeakReference<Keyboard.Key>(key);
        this.isLongPress = isLongPress;
        // For a null or empty template nothing is shown and false is returned. The key and the
        // long-press flag are still recorded.
        if (hintTemplate != null && hintTemplate.length() > 0) {
            bubbleView.showBubble(key, hintTemplate, isLongPress, isSlidingEnabled, selectListener);
            bubbleX =  bubbleView.getBubbleX(anchorView, key);
            bubbleY = bubbleView.getBubbleY(anchorView, key);
            windowWidth = bubbleView.getBubbleWindowWidth();
            windowHeight = bubbleView.getBubbleWindowHeight();

            ViewLayoutUtils.layoutView(bubbleView, bubbleX, bubbleY, windowWidth, windowHeight);
            bubbleView.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    public void setHintText(CharSequence displayText) {
        this.hintText = displayText;
    }

    public void setCommitListener(OnCommitBalloonHintListener listener) {
        this.listener = listener;
    }

    /**
     * Resets bubble state and hides the bubble.
     */
    public void reset() {
        // Cached rects are dropped so the next touch recomputes them against the current layout.
        selectionMade = false;
        inputViewRect = null;
        textContainerRect = null;
        cancelHide();
        hide();
    }

    /**
     * Cancels a pending delayed hide.
     */
    public void cancelHide() {
        // The Handler ignores a null runnable, so this is harmless when nothing is pending.
        handler.removeCallbacks(hideRunnable);
        hideRunnable = null;
    }

    /**
     * Schedules delayed hiding of the bubble.
     * @param delayMs Delay in milliseconds before hiding
     */
    public void scheduleHide(int delayMs) {
        if (!isShowing()) {
            return;
        }
        // A second call while a hide is pending hides immediately instead of rescheduling.
        if (hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
            hideRunnable.run();
            return;
        }
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                hide();
                hideRunnable = null;
            }
        };
        handler.postDelayed(hideRunnable, delayMs);
    }

    public void commitHint() {
        if (listener != null && hintText != null) {
            // Substring test: a single digit or letter, in either case, goes to onCommitSelect,
            // and so does any run such as "bc". Everything else goes to onSubmitSymbols.
            if (NUMBERS.contains(hintText) || LOWER_26_CHARS.contains(hintText.toString()
                    .toLowerCase(Locale.US))) {
                listener.onCommitSelect(hintText);
            } else {
                listener.onSubmitSymbols(hintText);
            }
            // 4: long press, 5: multi tap
            int keyMode = isLongPress ? 4 : 5;
            LatinIME latinIME = LatinIME.getLatinIME();
            if (latinIME != null) {
                int inputMode = latinIME.getKeyboardSwitcher().getCurrentMode();
                HWReportManager.getInstance().reportKeyPath(hintText.toString(), inputMode, keyMode);
            }
        }
        // Always cleared, so a second commit without a new selection does nothing.
        hintText = null;
    }

    /**
     * Checks if bubble is currently visible.
     */
    public boolean isShowing() {
        return bubbleView != null && bubbleView.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        if (bubbleView != null) {
            bubbleView.setVisibility(View.INVISIBLE);
        }
    }


    public interface OnCommitBalloonHintListener {
        /**
         * Called when a symbol other than a digit or letter is selected.
         * @param symbol The selected symbol
         */
        void onSubmitSymbols(CharSequence symbol);

        /**
         * Called when a digit or letter is selected.
         * @param symbol The selected digit or letter
         */
        void onCommitSelect(CharSequence symbol);

    }
}
