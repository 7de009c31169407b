/*
 * Draws the theme's list divider between RecyclerView children and reserves room for it after each
 * item. The orientation passed in, which must be horizontal or vertical, decides whether dividers
 * are drawn below children or to their right, and which edge of each item gets the extra offset.
 */
package com.huawei.hiime.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.huawei.hiime.util.Logger;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[] {android.R.attr.listDivider};

    private Drawable divider;

    private int orientation;

    /**
     * The Constructor.
     *
     * @param context context
     * @param orientation 方向
     */
    public DividerItemDecoration(Context context, int orientation) {
        // The divider drawable comes from the theme's listDivider attribute. The TypedArray is
        // recycled at once, once the drawable has been read.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }

    /**
     * Set the orientation.
     *
     * @param orientation orientation
     */
    public void setOrientation(int orientation) {
        // Any value other than the two LinearLayoutManager constants throws, so orientation always
        // holds one of them.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        Logger.info("DividerItemDecoration", "enter onDraw()");
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * Virtical to draw.
     *
     * @param c c
     * @param parent parent
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        if (childCount <= 0) {
            return;
        }
        // A divider is drawn after each child except the last one attached. It starts at the
        // child's bottom plus its bottom margin and is as tall as the drawable's intrinsic height.
        // It spans the parent's width inside its padding.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            new RecyclerView(parent.getContext());

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Hor to draw.
     *
     * @param c c
     * @param parent parent
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        // With no children the loop does not run. Each divider starts at a child's right edge plus
        // its right margin and fills the parent's height inside its padding.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Every item, including the last, gets space below it (vertical) or to its right
        // (horizontal) equal to the divider's intrinsic size on that axis, even though no divider
        // is drawn after the last child.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

}
