/*
 * Shows a transparent popup bubble over the keyboard, where the user slides a finger to pick
 * another keyboard mode or open the settings screen. showBubble asks the bubble view for position
 * and size, optionally shifts it vertically once, and then shows or moves the window. The window
 * intercepts all of its touches itself, so the bubble view can track whether the finger is inside
 * and which entry is selected. On release, dismissBalloonHint acts on that selection, and every
 * dismiss tells the listener the bubble is hidden.
 */
package com.huawei.hiime.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.Keyboard;
import com.huawei.hiime.LatinIME;
import com.huawei.hiime.activity.SmartSettingActivity;
import com.huawei.hiime.ui.theme.ThemeManager;
import com.huawei.hiime.ui.view.bubble.SkbSwitchBaseView;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SystemUtil;

/**
 * SkbSwitchBubbleHint.
 */
public class SkbSwitchBubbleHint extends PopupWindow implements View.OnTouchListener {

    private Context context = null;

    private View anchorView = null;

    private int bubbleWidth;

    private int bubbleHeight;

    /**
     * Mode the bubble was last shown for; a selection equal to it is normally not reported.
     */
    private int keyboardMode = 0;

    /**
     * One-shot request to shift the next bubble; it is cleared only when the window is newly
     * shown, not when an already visible bubble is updated.
     */
    private boolean needsOffset = false;

    private int bubbleX;

    private int bubbleY;

    private SkbSwitchBaseView bubbleView = null;

    private OnCommitVerticalBalloonHintListener balloonHintListener;

    private ThemeManager themeManager;

    /**
     * Whether the last down or move event fell inside the bubble, as reported by the bubble view;
     * reset on each show.
     */
    private boolean pointInPopup;

    /**
     * The constructor of SkbSwitchBubbleHint.
     *
     * @param windowAnchorView the view in current keyboard parent view
     */
    public SkbSwitchBubbleHint(View windowAnchorView) {
        super(windowAnchorView.getContext());

        this.anchorView = windowAnchorView;
        this.context = anchorView.getContext();

        this.themeManager = ChocolateApp.getInstance().getThemeManager();
        pointInPopup = false;
        bubbleView = new SkbSwitchBaseView(context);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setContentView(bubbleView);
        // All touches on the popup go to onTouch first.
        this.setTouchInterceptor(this);
    }

    /**
     * Show the vertical bubble window.
     *
     * @param key          the key what is on the anchor view
     * @param anchorKeyboardMode the keyboard mode what user gesture on
     */
    public void showBubble(Keyboard.Key key, int anchorKeyboardMode) {
        this.keyboardMode = anchorKeyboardMode;
        pointInPopup = false;

        bubbleView.show(key, anchorKeyboardMode);

        bubbleX = bubbleView.getBubbleX(anchorView, key);
        bubbleY = bubbleView.getBubbleY(anchorView, key);
        bubbleWidth = bubbleView.getBubbleWindowWidth();
        bubbleHeight = bubbleView.getBubbleWindowHeight();

        if (needsOffset) {
            int toolBarHeight = themeManager.getKeyboardDimenInfo().getToolBarHeight();
            int candidateViewHeight = (int) themeManager.getKeyboardDimenInfo().getCandidateMatrixHeight();
            // The float candidate height is truncated before subtracting, and the difference is
            // converted from dp: toolbar 48 and candidate 40.5 give dpToPx(8).
            int offset = SystemUtil.dpToPx(toolBarHeight - candidateViewHeight);
            bubbleY += offset;
        }
        this.setAttachedInDecor(false);
        // A visible bubble is moved and resized in place; otherwise its size is set and it is
        // shown at the computed position.
        if (isShowing()) {
            this.update(bubbleX, bubbleY, bubbleWidth, bubbleHeight);
        } else {
            this.setWidth(bubbleWidth);
            this.setHeight(bubbleHeight);
            if (needsOffset) {
                showAtLocation(anchorView, Gravity.NO_GRAVITY, bubbleX, bubbleY);
                needsOffset = false;
            } else {
                showAtLocation(anchorView, Gravity.NO_GRAVITY, bubbleX, bubbleY);
            }
        }
    }

    /**
     * if point in bubble hint
     *
     * @return boolean
     */
    public boolean isPointInPopup() {
        return pointInPopup;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                dismissBalloonHint();
                v.performClick();
                break;
            default:
                break;
        }
        // Returning true consumes every event, so the popup does no touch handling of its own.
        return true;
    }

    /**
     * Handle a touch move event on the vertical balloon hint window.
     *
     * @param event the touch event
     */
    public void handleTouchMove(MotionEvent event) {
        // Events arriving before the window is showing leave pointInPopup unchanged.
        if (!isShowing()) {
            return;
        }
        pointInPopup = bubbleView.handleTouch(event);
    }

    /**
     * Dismiss the vertical balloon hint window and switch to the keyboard selected in it.
     */
    public void dismissBalloonHint() {
        Logger.debug("SkbSwitchBubbleHint", "enter dismissBalloonHint mIsPointInPopupWindow:" + pointInPopup);
        // The selection is acted on only when the finger was last inside the bubble; a release
        // elsewhere just dismisses.
        if (pointInPopup) {
            bubbleView.setHasPointIntoPopupWindow(false);
            int keyboardMode = bubbleView.getSlectedKeyMode();
            // -1000 selects the settings entry: the settings screen opens and the bubble closes
            // without calling onSelectKeyboard.
            if (keyboardMode == -1000) {
                openSmartSettings();
                dismiss();
                return; // Return when commit the setting text.
            }
            if (balloonHintListener != null) {
                // A different mode is always reported. The same mode is reported again only for
                // 335548416, and only when the listener says its hand view is not shown; that
                // branch requires the listener to be a LatinIME.
                if (keyboardMode != this.keyboardMode) {
                    balloonHintListener.onSelectKeyboard(keyboardMode);
                } else if (keyboardMode == 335548416
                    && !((LatinIME) balloonHintListener).isHandViewShown()) {
                    balloonHintListener.onSelectKeyboard(keyboardMode);
                }
            }
            Logger.info("SkbSwitchBubbleHint", "exit dismissBalloonHint keyboardMode:" + keyboardMode);
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every dismissal, including those from dismissBalloonHint, so the listener learns
        // the bubble is hidden however it closed.
        if (balloonHintListener != null) {
            balloonHintListener.onSkbSwitchHidden();
        }
    }

    /**
     * Offset in window vertically.
     *
     * @param offset to offset
     */
    public void offsetVertically(int offset) {
        if (isShowing()) {
            // Offsets accumulate in bubbleY, so a later offset starts from the shifted position;
            // nothing happens while the bubble is hidden.
            bubbleY += offset;
            update(bubbleX, bubbleY, bubbleWidth, bubbleHeight);
        }
    }

    /**
     * Open Setting Activity.
     */
    private void openSmartSettings() {
        Intent intent = new Intent();
        // NEW_TASK allows starting the activity from a context that is not an activity; the extra
        // tells the settings screen it was opened from the bubble.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(context, SmartSettingActivity.class);
        intent.putExtra("isFromBubble", true);
        context.startActivity(intent);
    }

    /**
     * Set On Commit BalloonHint Listener.
     *
     * @param listener OnCommitVerticalBalloonHintListener
     */
    public void setBalloonHintListener(OnCommitVerticalBalloonHintListener listener) {
        balloonHintListener = listener;
    }

    /**
     * Set whether the bubble is shifted vertically the next time it is shown.
     *
     * @param mode offset mode
     */
    public void setNeedsOffset(boolean mode) {
        needsOffset = mode;
    }

    public interface OnCommitVerticalBalloonHintListener {
        void onSelectKeyboard(int keyMode);

        void onSkbSwitchHidden();
    }
}
