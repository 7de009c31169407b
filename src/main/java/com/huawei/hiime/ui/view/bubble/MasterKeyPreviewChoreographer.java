/*
 * Routes key previews to three hint pools and owns two more popups: the nine-keys popup window and
 * the keyboard switch bubble. Key previews go to a pool chosen by showNow and by the key's primary
 * or secondary flag. Per-key updates (state, move) go through the pools in list order and stop at
 * the first pool that has a showing hint for the key. Finish and dismiss calls are sent to all
 * pools. dismissAll clears the previews and both popups together.
 */
package com.huawei.hiime.ui.view.bubble;

import android.view.MotionEvent;

import com.huawei.hiime.Keyboard.Key;
import com.huawei.hiime.model.constant.SlidDirection;
import com.huawei.hiime.ui.view.BubbleHint.OnCommitBalloonHintListener;
import com.huawei.hiime.ui.view.CustomKeyboardView;
import com.huawei.hiime.ui.view.NineKeysPopupWindow;
import com.huawei.hiime.ui.view.SkbSwitchBubbleHint;
import com.huawei.hiime.ui.view.SkbSwitchBubbleHint.OnCommitVerticalBalloonHintListener;
import com.huawei.hiime.ui.view.guide.GuideController;
import com.huawei.hiime.util.Logger;

import java.util.ArrayList;

public final class MasterKeyPreviewChoreographer {
    private KeyPreviewChoreographer primaryChoreographer;
    private KeyPreviewChoreographer defaultChoreographer;
    private KeyPreviewChoreographer secondaryChoreographer;

    private NineKeysPopupWindow nineKeysPopup = null;
    private SkbSwitchBubbleHint switchBubbleHint = null;

    /**
     * List order is primary, default, secondary; the loops that stop at the first match depend on
     * this order.
     */
    private ArrayList<KeyPreviewChoreographer> choreographers = new ArrayList<>();

    public MasterKeyPreviewChoreographer(CustomKeyboardView keyboardView, DrawingPreviewPlacerView placerView) {
        // Pool sizes: one hint each for primary and secondary, four for the default pool, so up to
        // four ordinary previews can show at once.
        primaryChoreographer = new KeyPreviewChoreographer(keyboardView, placerView, 1);
        defaultChoreographer = new KeyPreviewChoreographer(keyboardView, placerView, 4);
        secondaryChoreographer = new KeyPreviewChoreographer(keyboardView, placerView, 1);

        choreographers.add(primaryChoreographer);
        choreographers.add(defaultChoreographer);
        choreographers.add(secondaryChoreographer);

        nineKeysPopup = new NineKeysPopupWindow(keyboardView, SlidDirection.UPSLID);
        switchBubbleHint = new SkbSwitchBubbleHint(keyboardView);
    }

    public boolean showKeyPreview(Key currentKey, CharSequence label, boolean showNow, boolean isForced,
                                  boolean annotationOnly) {
        // Same as showKeyPreviewForText with no hint text.
        return showKeyPreviewForText(currentKey, label, showNow, isForced, annotationOnly, null);
    }

    public boolean showKeyPreviewForText(Key currentKey, CharSequence label, boolean showNow, boolean isForced,
            boolean annotationOnly, String hintText) {
        // With showNow true the flags are not checked and the default pool is always used.
        // Otherwise the primary flag is checked before the secondary flag, and a key with neither
        // flag also falls through to the default pool.
        if (!showNow) {
            if (BubbleBaseView.hasPrimaryFlag(currentKey, label)) {
                return primaryChoreographer.showKeyPreview(
                        currentKey, label, showNow, isForced, annotationOnly, hintText);
            } else if (BubbleBaseView.hasSecondaryFlag(currentKey, label)) {
                return secondaryChoreographer.showKeyPreview(
                        currentKey, label, showNow, isForced, annotationOnly, hintText);
            }
        }

        return defaultChoreographer.showKeyPreview(currentKey, label, showNow, isForced, annotationOnly, hintText);
    }

    /**
     * pointerId is passed to KeyPreviewChoreographer.setKeyPreviewState; the loop stops at the
     * first pool whose showing hint accepts it.
     */
    public void setKeyPreviewState(Key currentPressedKey, int pointerId) {
        for (KeyPreviewChoreographer choreographer : choreographers) {
            if (choreographer.setKeyPreviewState(currentPressedKey, pointerId)) {
                return;
            }
        }
    }

    /**
     * While the switch bubble is showing, it takes the whole motion event and the key previews are
     * not updated. Otherwise navigatePointers and the event y, truncated to int, go to the first
     * pool with a showing hint for the key.
     */
    public boolean moveSelectedKeyPreview(Key currentPressedKey, MotionEvent motionEvent, int navigatePointers,
            int eventTime) {
        if (isSwitchBubbleShowing()) {
            Logger.info("KeyPreviewChoreographer", "setSelectedViewInMoving bubbleHint isKeyboardSwitchPopupShown");
            switchBubbleHint.handleTouchMove(motionEvent);
            return true;
        }
        for (KeyPreviewChoreographer choreographer : choreographers) {
            if (choreographer.moveSelectedKeyPreview(currentPressedKey,
                    navigatePointers, (int) motionEvent.getY(), eventTime)) {
                return true;
            }
        }
        return false;
    }

    public void setCommitListener(OnCommitBalloonHintListener listener) {
        for (KeyPreviewChoreographer choreographer : choreographers) {
            if (choreographer != null) {
                choreographer.setCommitListener(listener);
            }
        }
    }

    /**
     * Every pool is called; pools without a hint for the key return false, and the result is
     * ignored.
     */
    public void finishKeyPreview(Key key, boolean withAnimation, int duration) {
        for (KeyPreviewChoreographer choreographer : choreographers) {
            choreographer.finishKeyPreview(key, withAnimation, duration);
        }
    }

    /**
     * A null key returns early. For a positive delay, pools that do not hold the key log an error
     * and return false; only the pool that owns the key schedules the hide.
     */
    public void dismissKeyPreview(Key key, int delay) {
        if (key == null) {
            return;
        }
        for (KeyPreviewChoreographer choreographer : choreographers) {
            choreographer.scheduleKeyPreviewDismiss(key, delay);
        }
    }

    public void dismissAllKeyPreviewsImmediately() {
        Logger.debug("KeyPreviewChoreographer", "dismissAllKeyPreviewImmediately");
        for (KeyPreviewChoreographer choreographer : choreographers) {
            choreographer.dismissAllKeyPreviews();
        }
    }

    /**
     * Clears key previews, then the nine-keys popup, then the switch bubble through its direct
     * dismiss path (immediate is false).
     */
    public void dismissAll() {
        Logger.debug("KeyPreviewChoreographer", "dismissAllKeyPreviewImmediately");
        dismissAllKeyPreviewsImmediately();

        if (isNineKeysPopupShowing()) {
            nineKeysPopup.hidePopup();
        }

        if (isSwitchBubbleShowing()) {
            dismissSwitchBubble(false);
        }
    }

    /**
     * Sets the text commit listener of the nine keys popup.
     *
     * @param listener PopupWinTextCommitListener
     */
    public void setPopupCommitListener(NineKeysPopupWindow.PopupWinTextCommitListener listener) {
        nineKeysPopup.setCommitListener(listener);
    }

    /**
     * showNineKeysPopup
     *
     * @param key  KeyBoard Object that triggered popup
     * @param direction direction
     * @param str   string text to show in popup bubble
     */
    public void showNineKeysPopup(Key key, int direction, CharSequence str) {
        // Order: prepare the popup, set its text, then show it anchored to the key in the given
        // direction.
        nineKeysPopup.preparePopup();
        nineKeysPopup.getPopupTextView().setText(str);
        nineKeysPopup.showSlidPopupWindow(key, direction);
    }

    /**
     * Does nothing unless the popup reports isPopupShown. The text is committed before the popup
     * hides, because hiding it first would drop the text.
     */
    private void commitAndDismissNineKeysPopup() {
        if (nineKeysPopup != null && nineKeysPopup.isPopupShown()) {
            nineKeysPopup.commitText2(nineKeysPopup.getPopupTextView().getText().toString());
            nineKeysPopup.hidePopup();
        }
    }

    /**
     * commitNineKeysPopup
     */
    public void commitNineKeysPopup() {
        commitAndDismissNineKeysPopup();
    }

    public void dismissNineKeysPopup() {
        if (nineKeysPopup.isShowing()) {
            nineKeysPopup.hidePopup();
        }
    }

    /**
     * check if ninekeys popup is shown
     *
     * @return boolean
     */
    public boolean isNineKeysPopupShowing() {
        return nineKeysPopup != null && nineKeysPopup.isShowing();
    }

    /**
     * Passes the offset flag to the switch bubble.
     *
     * @param isPopupkey flag passed to the switch bubble
     */
    public void showSwitchBubble(boolean isPopupkey) {
        // Only sets the switch bubble's offset flag; showing it is done by showSwitchBubbleAt.
        if (switchBubbleHint != null) {
            switchBubbleHint.setNeedsOffset(isPopupkey);
        }
    }

    public void setSwitchCommitListener(OnCommitVerticalBalloonHintListener listener) {
        if (switchBubbleHint == null) {
            return;
        }
        switchBubbleHint.setBalloonHintListener(listener);
    }

    /**
     * is Point In switch popup
     *
     * @return true Point In switch popup
     */
    public boolean isSwitchBubbleHintReady() {
        // Reports the switch bubble's isPointInPopup result; returns false when there is no switch
        // bubble.
        if (switchBubbleHint == null) {
            return false;
        }
        return switchBubbleHint.isPointInPopup();
    }

    /**
     * Switch Bubble Status
     *
     * @return true = showing || false = not showing
     */
    public boolean isSwitchBubbleShowing() {
        return switchBubbleHint != null && switchBubbleHint.isShowing();
    }

    /**
     * Show switch bubble at top of specific key
     *
     * @param showKey key.
     * @param text  text.
     */
    public void showSwitchBubbleAt(Key showKey, int text) {
        if (switchBubbleHint != null) {
            // Does not show the switch bubble again while it is already showing, and does not show
            // it while the guide is showing.
            if (!switchBubbleHint.isShowing() && !GuideController.getInstance().isGuideShowing()) {
                switchBubbleHint.showBubble(showKey, text);
            }
        }
    }

    /**
     * Dismiss switch bubble
     *
     * @param immediate true to dismiss through dismissBalloonHint, false to dismiss directly
     */
    public void dismissSwitchBubble(boolean immediate) {
        // Has no effect when the switch bubble is not showing.
        if (switchBubbleHint != null) {
            if (switchBubbleHint.isShowing()) {
                if (immediate) {
                    switchBubbleHint.dismissBalloonHint();
                } else {
                    switchBubbleHint.dismiss();
                }
            }
        }
    }

    /**
     * Offsets the showing switch bubble vertically.
     *
     * @param topMargin vertical offset
     */
    public void updateSwitchBubble(int topMargin) {
        // Only a showing switch bubble is moved; otherwise the call is ignored.
        if (switchBubbleHint != null) {
            if (switchBubbleHint.isShowing()) {
                switchBubbleHint.offsetVertically(topMargin);
            }
        }
    }
}
