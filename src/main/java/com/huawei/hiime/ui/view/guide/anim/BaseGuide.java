package com.huawei.hiime.ui.view.guide.anim;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.huawei.hiime.LatinIME;
import com.huawei.hiime.R;
import com.huawei.hiime.ui.view.CandidateViewContainer;
import com.huawei.hiime.ui.view.InputView;

/**
 * Base for the keyboard guides shown in a PopupWindow anchored to the bottom of the input view. If
 * init cannot reach the IME or its root view, the guide stays disabled until ensureReady retries.
 */
public abstract class BaseGuide implements View.OnLayoutChangeListener, PopupWindow.OnDismissListener {
    protected Context context;
    protected PopupWindow popupWindow; // Guide main layout is not full width of screen, use PopupWindow to ensure
    protected Handler handler;
    protected InputView inputView;

    protected int guideWidth; // the width of the guide popupWindow
    protected int guideHeight; // the height of the guide popupWindow
    protected int guideOffsetY; // the Y distance from the top of the candidate container to the top of the keyboard

    /**
     * -1 means no index has been assigned; GuideLanguageKey only reports to the controller when
     * this is not -1.
     */
    private int guideIndex = -1;
    /**
     * Cleared whenever a required view is missing or the layout fails a check; show() does nothing
     * while false.
     */
    private boolean enabled = true;
    private View contentView;

    /**
     * base class for all guides
     *
     */
    public BaseGuide() {
        init();
    }

    /**
     * Every failure returns early with enabled false, so context, handler and popupWindow may
     * still be null afterwards.
     */
    private void init() {
        LatinIME latinIME = LatinIME.getLatinIME();
        if (latinIME == null) {
            enabled = false;
            return;
        }
        inputView = latinIME.getRootKeyboardView();
        if (inputView == null) {
            enabled = false;
            return;
        }
        // relayout the guide whenever the input view's layout changes
        inputView.addOnLayoutChangeListener(this);

        // The application context is kept so the popup and inflated layouts do not hold on to the
        // input view's context.
        context = inputView.getContext().getApplicationContext();
        // Main-looper handler, so the delayed animation runs on the UI thread whichever thread
        // calls show().
        handler = new Handler(Looper.getMainLooper());

        // measure layout relate variables
        measureLayout();

        // measureLayout must run first: the popup takes its size from guideWidth and guideHeight
        // at creation.
        popupWindow = new PopupWindow(guideWidth, guideHeight);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getColor(R.color.guide_background)));
    }

    /**
     * subclasses inflate their own guide layout here
     * @return view
     */
    protected abstract View createContentView();

    protected View getContentView() {
        return inputView;
    }

    protected void setContentView(View view) {
        contentView = view;
    }

    /**
     * Call this method before {@link BaseGuide#show(boolean)}
     */
    protected void ensureReady() {
        // A null window token means the input view is not attached, so an earlier init may have
        // captured stale views. Re-running init registers the layout listener again and replaces
        // the popup and content view.
        if (!enabled || inputView == null || inputView.getWindowToken() == null) {
            // The init condition changed from last time, now services may be ready for guide
            init();
            setContentView(createContentView());
        }
    }

    protected abstract void updateLayout();
    protected abstract void playAnimation();

    /**
     * Sets guideHeight, guideWidth and guideOffsetY, and sets enabled from the result. Measured
     * sizes are 0 before the first layout pass, which leaves the guide disabled.
     */
    protected void measureLayout() {
        LatinIME latinIME = LatinIME.getLatinIME();
        if (latinIME == null) {
            enabled = false;
            return;
        }
        CandidateViewContainer candidateContainerView = latinIME.getCandidateViewContainer();
        RelativeLayout inputViewContainerView = latinIME.getInputViewContainer();
        if (candidateContainerView == null || inputViewContainerView == null) {
            enabled = false;
            return;
        }

        int[] onScreenXY = new int[2]; // store the coordinate of the view relative to the window
        candidateContainerView.getLocationInWindow(onScreenXY);

        // The guide height covers the candidate container and the input view container
        guideHeight = inputViewContainerView.getMeasuredHeight() + candidateContainerView.getMeasuredHeight();
        guideWidth = inputView.getMeasuredWidth();

        int[] keyboardXY = new int[2]; // store the coordinate of the keyboard relative to the window
        inputView.getKeyboardView().getLocationInWindow(keyboardXY);
        // Example: candidate bar top at y=1200 and keyboard top at y=1340 give guideOffsetY=140,
        // which passes the check below when the bar is at most 140 high (the keyboard right under it).
        guideOffsetY = keyboardXY[1] - onScreenXY[1];
        enabled = guideOffsetY >= candidateContainerView.getMeasuredHeight(); // the keyboard must lie below the candidate bar
    }

    /**
     * The content view is attached before the token check, so a guide whose window is not yet
     * attached still gets its content set without being shown.
     */
    public void show(boolean anim) {
        if (contentView == null || !enabled) {
            return;
        }
        popupWindow.setContentView(contentView);
        if (inputView == null || inputView.getWindowToken() == null) {
            return;
        }
        // Position the Popup Window
        popupWindow.showAtLocation(inputView, Gravity.BOTTOM | Gravity.START, 0, 0);
        contentView.requestFocus();

        // delay play animation to ensure the guide is ready
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // notify the UI is ready
                playAnimation();
            }
        }, 500);
    }

    public void showDefault() {
        show(false);
    }

    /**
     * Dismissing a guide that is not showing disables it, so a later show() call does nothing
     * until ensureReady or a subclass enables it again.
     */
    public void dismiss() {
        // Cancels any pending animation start before the popup goes away.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (isShowing()) {
            popupWindow.dismiss();
            onDismiss();
        } else {
            // not showing yet, keep it from being shown
            enabled = false;
        }
    }

    /**
     * Also called directly from dismiss(); removing the listener twice has no further effect.
     */
    @Override
    public void onDismiss() {
        if (inputView != null) {
            inputView.removeOnLayoutChangeListener(this);
        }
    }
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    protected void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    protected boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only the width follows the input view; the height keeps the last value from
        // measureLayout.
        guideWidth = right - left;
        updateLayout();
        if (popupWindow != null && popupWindow.isShowing()) {
            // resize the guide that is already showing
            popupWindow.update(guideWidth, guideHeight);
        }
    }

    public int getGuideIndex() {
        return guideIndex;
    }

    public void setGuideIndex(int guideIndex) {
        this.guideIndex = guideIndex;
    }
}
