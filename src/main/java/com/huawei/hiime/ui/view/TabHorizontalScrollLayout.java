package com.huawei.hiime.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A row of tab items that scrolls sideways: a given number of items fills the visible width, the
 * selected item is marked selected and scrolled into view, and a tap on an item reports its
 * position.
 */
public class TabHorizontalScrollLayout extends HorizontalScrollView {
    private final LinearLayout container;

    private int column = 1;

    private OnTabChangeListener onTabChangeListener;

    public TabHorizontalScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // The container wraps its content, so it can grow wider than this view and be scrolled.
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * How many items share the visible width.
     */
    public void setColumn(int column) {
        // At least 1, so itemWidth never divides by zero.
        this.column = Math.max(1, column);
        // Before the first layout the width is 0 and items get WRAP_CONTENT. onSizeChanged sets
        // the real widths later.
        updateItemWidths(getWidth());
    }

    public void setItems(List<View> items) {
        container.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // Each click listener captures its own final copy of the index, so every item reports
            // its own position.
            final int position = i;
            View item = items.get(i);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                    if (onTabChangeListener != null) {
                        onTabChangeListener.onTabChanged(position);
                    }
                }
            });
            // For example, a width of 1080 and column 4 give 270 px per item. Four items fill the
            // view and any more scroll.
            container.addView(item, new LinearLayout.LayoutParams(itemWidth(getWidth()),
                LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public void setCurrentItem(int position) {
        // Out-of-range positions are ignored. With no items, every position is out of range.
        if (position < 0 || position >= container.getChildCount()) {
            return;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setSelected(i == position);
        }
        final View item = container.getChildAt(position);
        // Posted, so left and right are read after any pending layout, such as the one right after
        // setItems.
        post(new Runnable() {
            @Override
            public void run() {
                // Scrolls only as far as needed to show the whole item.
                if (item.getLeft() < getScrollX()) {
                    // An item cut off on the left is aligned to the left edge. One cut off on the
                    // right is aligned to the right edge.
                    smoothScrollTo(item.getLeft(), 0);
                } else if (item.getRight() > getScrollX() + getWidth()) {
                    smoothScrollTo(item.getRight() - getWidth(), 0);
                }
            }
        });
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.onTabChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change affects the item widths, so height-only changes are skipped.
        if (w != oldw) {
            // Posted, since a layout change inside a layout pass is not applied.
            post(new Runnable() {
                @Override
                public void run() {
                    updateItemWidths(getWidth());
                }
            });
        }
    }

    private int itemWidth(int width) {
        // Integer division leaves the remainder unused. For example, 1000 / 3 gives 333 px each,
        // and 1 px is left over.
        return width > 0 ? width / column : LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    private void updateItemWidths(int width) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View item = container.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.getLayoutParams();
            params.width = itemWidth(width);
            item.setLayoutParams(params);
        }
    }

    public interface OnTabChangeListener {
        void onTabChanged(int position);
    }
}
