// Stand-in for com.daimajia.swipe.SwipeLayout (outside code not served here): a row whose surface
// (child 1) is swiped left to pull out the view behind it (child 0), with the calls the app makes.
package com.daimajia.swipe;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {
    /**
     * How the view behind is shown: PullOut moves it in from the right beside the surface.
     */
    public enum ShowMode {
        /**
         * Only PullOut exists here; the library also has LayDown, where the view behind stays
         * under the surface.
         */
        PullOut
    }

    /**
     * Told of the row's state: a when it starts to open, b when it is open, c when it starts to
     * close, d when it is closed; onUpdate on every move, onHandRelease when the finger lifts.
     */
    public interface SwipeListener {
        void a(SwipeLayout layout);

        void b(SwipeLayout layout);

        void c(SwipeLayout layout);

        void d(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();

    private final ViewDragHelper dragHelper;

    private ShowMode showMode = ShowMode.PullOut;

    /**
     * Left edge of the surface: 0 when closed, minus the width of the view behind when open.
     */
    private int surfaceLeft;

    private boolean open;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == getSurfaceView();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getDragDistance();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // The surface only moves left, between minus the width of the view behind and 0;
                // the library also drags to the right, up and down through its drag edges.
                return Math.max(-getDragDistance(), Math.min(0, left));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                moveTo(left, dx, dy);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                for (SwipeListener listener : new ArrayList<>(listeners)) {
                    listener.onHandRelease(SwipeLayout.this, xvel, yvel);
                }
                boolean toOpen = xvel < 0 || (xvel == 0 && surfaceLeft < -getDragDistance() / 2);
                dragHelper.settleCapturedViewAt(toOpen ? -getDragDistance() : 0, 0);
                invalidate();
            }
        });
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    /**
     * Adds a listener; listeners added before stay.
     */
    public void a(SwipeListener listener) {
        listeners.add(listener);
    }

    /**
     * Closes the row, sliding it when smooth is true, at once otherwise.
     */
    public void a(boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        if (smooth) {
            dragHelper.smoothSlideViewTo(surface, 0, 0);
            invalidate();
        } else {
            moveTo(0, -surfaceLeft, 0);
            requestLayout();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View surface = getSurfaceView();
        View behind = getBottomView();
        if (surface == null || behind == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        int width = right - left;
        int height = bottom - top;
        surface.layout(surfaceLeft, 0, surfaceLeft + width, height);
        if (showMode == ShowMode.PullOut) {
            behind.layout(surfaceLeft + width, 0, surfaceLeft + width + behind.getMeasuredWidth(), height);
        }
    }

    private void moveTo(int left, int dx, int dy) {
        int oldLeft = surfaceLeft;
        surfaceLeft = left;
        View surface = getSurfaceView();
        View behind = getBottomView();
        if (surface != null && surface.getLeft() != left) {
            surface.offsetLeftAndRight(left - surface.getLeft());
        }
        if (surface != null && behind != null) {
            behind.offsetLeftAndRight(surface.getRight() - behind.getLeft());
        }
        List<SwipeListener> current = new ArrayList<>(listeners);
        for (SwipeListener listener : current) {
            if (oldLeft == 0 && left < 0) {
                listener.a(this);
            } else if (open && oldLeft == -getDragDistance() && left > oldLeft) {
                listener.c(this);
            }
            listener.onUpdate(this, dx, dy);
        }
        if (left == -getDragDistance() && left != 0 && !open) {
            open = true;
            for (SwipeListener listener : current) {
                listener.b(this);
            }
        } else if (left == 0 && oldLeft != 0) {
            open = false;
            for (SwipeListener listener : current) {
                listener.d(this);
            }
        }
    }

    private int getDragDistance() {
        View behind = getBottomView();
        return behind == null ? 0 : behind.getMeasuredWidth();
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View getSurfaceView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }
}
