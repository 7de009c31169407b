/*
 * Builds a frame that holds three state layouts (error, loading and empty), inflated in that order
 * when it is constructed, and switches between them by child index. Children declared inside the
 * tag in XML come after those three. Once inflation finishes, every child except the last is
 * hidden. Each show method walks all children and makes only the wanted index, or range of
 * indexes, visible. The methods therefore depend on each inflated layout adding exactly one child,
 * in that fixed order.
 */
package com.huawei.hiime.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.hiime.R;

public class LoadingLayout extends FrameLayout {

    private int loadingLayoutId;

    public LoadingLayout(Context context, AttributeSet attrs) {
        // Passes -1 as the style attribute to the three-argument constructor, where the layout ids
        // are read.
        this(context, attrs, -1);
    }

    private int errorLayoutId;

    private int emptyLayoutId;

    public LoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each styleable index falls back to the bundled layout when its attribute is absent, and
        // the array is recycled in the finally block even if inflation throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LoadingLayout, 0, 0);
        try {
            errorLayoutId = a.getResourceId(2, R.layout.loading_state_error_layout);
            loadingLayoutId = a.getResourceId(1, R.layout.loading_layout);
            emptyLayoutId = a.getResourceId(0, R.layout.loading_empty_layout);
            LayoutInflater flater = LayoutInflater.from(getContext());
            // Inflation order fixes the child indexes used below: error is 0, loading is 1 and
            // empty is 2.
            flater.inflate(errorLayoutId, this, true);
            flater.inflate(loadingLayoutId, this, true);
            flater.inflate(emptyLayoutId, this, true);
            // The loading image must hold an AnimationDrawable; it is started once here, so it is
            // already running whenever the loading layout is later made visible.
            ImageView imageView = findViewById(R.id.loading_image);
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            animationDrawable.start();
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the XML children are added; stopping at getChildCount() - 1 leaves only the
        // last child visible, which is the empty layout at index 2 when there are no XML children.
        for (int i = 0; i < getChildCount() - 1; i++) {
            getChildAt(i).setVisibility(GONE);
        }
    }

    /**
     * set empty click listener
     *
     * @param listener ocl
     */
    public void setEmptyClickListener(OnClickListener listener) {
        // A null listener is ignored rather than clearing one already set.
        if (listener == null) {
            return;
        }
        View view = findViewById(R.id.empty_state_retry);
        view.setOnClickListener(listener);
    }

    /**
     * set state click listener
     *
     * @param listener ocl
     */
    public void setStateClickListener(OnClickListener listener) {
        if (listener == null) {
            return;
        }
        View view = findViewById(R.id.loading_state_retry);
        view.setOnClickListener(listener);
    }

    /**
     * show error layout
     */
    public void showErrorLayout() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == 0) {
                child.setVisibility(VISIBLE);
            } else {
                child.setVisibility(GONE);
            }
        }
    }

    /**
     * show loading layout
     */
    public void showLoadingLayout() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == 1) {
                child.setVisibility(VISIBLE);
            } else {
                child.setVisibility(GONE);
            }
        }
    }

    /**
     * showLoadingLayoutWithText
     *
     * @param lodingTips tips
     */
    public void showLoadingLayoutWithText(String lodingTips) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == 1) {
                child.setVisibility(VISIBLE);
                TextView tipsTV = child.findViewById(R.id.loading_text);
                // A null or empty tip hides the text view instead of showing blank text.
                if (lodingTips == null || lodingTips.isEmpty()) {
                    tipsTV.setVisibility(GONE);
                } else {
                    tipsTV.setText(lodingTips);
                }
            } else {
                child.setVisibility(GONE);
            }
        }
    }

    /**
     * Shows the children placed after the three state layouts and hides the state layouts.
     */
    public void showEmptyLayout() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Indexes 0 to 2 are the state layouts, so only XML children after them end up
            // visible; with no XML children this hides everything.
            int index = 2;
            if (i > index) {
                child.setVisibility(VISIBLE);
            } else {
                child.setVisibility(GONE);
            }
        }
    }
}
