/*
 * Shows a small transient hint just above an anchor view and dismisses it automatically two
 * seconds later. The constructor inflates the content and builds the timer. Each show call first
 * picks the window type from whether the soft keyboard is up. It then measures the content, sizes
 * the window to it and places it centered horizontally with its bottom at the anchor's top.
 * Finally it starts the timer, whose finish calls hideSearchInputEmptyView.
 */
package com.huawei.hiime.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.huawei.hiime.R;
import com.huawei.hiime.util.Logger;

public class SearchInputEmptyPopupWindow extends PopupWindow {

    private Context context;

    private View contentView;

    private CountDownTimer hideTimer;

    public SearchInputEmptyPopupWindow(Context context) {
        super(context);
        this.context = context;
        initView();
        setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_MEDIA);
    }

    private void initView() {
        contentView = View.inflate(context, R.layout.search_input_empty_view_layout, null);
        // Counts down 2000 ms with an empty 10 ms tick; only onFinish matters, and it hides the
        // hint.
        hideTimer = new CountDownTimer(2000, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                hideSearchInputEmptyView();
            }
        };
        setContentView(contentView);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    private void updateWindowType(boolean isSoftKeyboardShow) {
        // Uses the media window type by default and the panel type while the soft keyboard is
        // shown, and only sets the type when it changes.
        int windowType = WindowManager.LayoutParams.TYPE_APPLICATION_MEDIA;
        if (isSoftKeyboardShow) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        }
        if (getWindowLayoutType() != windowType) {
            setWindowLayoutType(windowType);
        }
    }

    /**
     * showSearchInputEmptyView
     *
     * @param anchor   anchor
     * @param isShowSk isShowSk
     */
    public void showSearchInputEmptyView(View anchor, boolean isShowSk) {
        Logger.info("SearchInputEmptyPopupWindow", "enter showSearchInputEmptyView content");
        // The window type is updated even when the anchor is null and nothing is shown.
        updateWindowType(isShowSk);
        if (anchor == null) {
            return;
        }

        if (contentView == null) {
            initView();
        }
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int viewWidth = contentView.getMeasuredWidth();
        int viewHeight = contentView.getMeasuredHeight();

        Logger.debug("SearchInputEmptyPopupWindow", "SearchInputEmptyView width:" + viewWidth);

        setWidth(viewWidth);
        setHeight(viewHeight);
        int[] anchorLocation = new int[]{0, 0};
        anchor.getLocationInWindow(anchorLocation);

        // Puts the bottom edge on the anchor's top: an anchor at window y 800 with a 120 px view
        // gives y 680.
        int pv = anchorLocation[1] - viewHeight;
        setAttachedInDecor(false);
        showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, pv);
        contentView.setVisibility(View.VISIBLE);
        // Each show starts the two-second countdown that dismisses the hint.
        hideTimer.start();
        Logger.info("SearchInputEmptyPopupWindow", "exit showSearchInputEmptyView");
    }

    public void hideSearchInputEmptyView() {
        contentView.setVisibility(View.INVISIBLE);
        dismiss();
    }
}
