/*
 * Draws a horizontal row of dots, one per page, with the dot for the current page painted over in
 * a second color. The constructor reads size, spacing, color and count attributes. initView
 * derives a fixed view size and the distance between dot centres, and onMeasure reports that size
 * in place of whatever the parent offers. setCircleCount centres the row and moves the selection
 * to the first dot, and setCurrentPosition moves the selection; both discard the cached bitmap
 * before invalidating. Under software rendering the dots are drawn once into that bitmap and
 * copied on later draws until it is discarded.
 */
package com.huawei.hiime.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.LatinIME;
import com.huawei.hiime.R;
import com.huawei.hiime.util.Logger;

public class CirclePagerIndicator extends View {
    private float radius;
    private float strokeWidth;

    private float gap;

    private Paint normalPaint;
    private Paint selectedPaint;
    private int normalColor;
    private int selectedColor;

    private int pageCount;
    private float selectedX;
    private float firstCircleX;
    private float itemStep;

    private float centerY;

    private float viewWidth;
    private float viewHeight;

    private Bitmap cacheBitmap;

    private Canvas cacheCanvas = new Canvas();

    public CirclePagerIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePagerIndicator(Context context, @Nullable AttributeSet attrs, int paramInt) {
        this(context, attrs, paramInt, 0);
    }

    public CirclePagerIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray array =
                context.obtainStyledAttributes(attrs, R.styleable.CirclePagerIndicator, defStyleAttr, defStyleRes);
        // Indexes are positions in the CirclePagerIndicator styleable array. When an attribute is
        // absent the view has no dots, a 12 px radius, a 32 px gap and no stroke, and the two
        // default colors differ only in their alpha byte.
        pageCount = array.getInt(1, 0);
        radius = array.getDimensionPixelOffset(3, 12);
        strokeWidth = array.getDimensionPixelOffset(5, 0);
        gap = array.getDimensionPixelOffset(2, 32);
        normalColor = array.getColor(0, 0x80B7BEC8);
        selectedColor = array.getColor(4, 0xFFB7BEC8);
        array.recycle();
        initView();

        updateLayerType();
    }

    private void initView() {
        // 未选中画笔
        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalPaint.setStrokeWidth(strokeWidth);
        normalPaint.setStyle(Paint.Style.FILL);
        normalPaint.setColor(normalColor);
        // 选中画笔
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setStrokeWidth(strokeWidth);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(selectedColor);

        viewWidth = ChocolateApp.getInstance().getScreenWidth();
        // Height covers the top and bottom padding plus one dot's diameter with its stroke on both
        // sides.
        viewHeight = getPaddingTop() + getPaddingBottom() + (radius + strokeWidth) * 2;

        Logger.debug(
                "CirclePagerIndicator",
                "getPaddingTop：" + getPaddingTop() + "getPaddingBottom：" + getPaddingBottom() + "mRadius：" + radius
                        + "mStrokeWidth：" + strokeWidth + "mHeight：" + viewHeight);

        firstCircleX = viewWidth / 2.0f;
        centerY = viewHeight / 2.0f;
        // This is the distance between neighbouring dot centres; with the defaults it is 12*2 +
        // 0*2 + 32 = 56 px.
        itemStep = radius * 2f + strokeWidth * 2f + gap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The white fill happens on every draw, so with fewer than two pages the view shows as a
        // blank strip rather than a single dot.
        canvas.drawColor(getContext().getColor(R.color.emui_white));
        if (pageCount < 2) {
            return;
        }

        // 当硬件加速开启的时候直接通过canvas绘图，否则先绘制到缓存bitmap
        if (canvas.isHardwareAccelerated()) { // 硬件加速绘图
            drawCircles(canvas);
        } else { // 软件绘图
            // The cache is drawn only when no bitmap exists; after that the same pixels are copied
            // each frame until a setter recycles the bitmap.
            if (cacheBitmap == null) {
                if (prepareCacheBitmap()) {
                    cacheCanvas.setBitmap(cacheBitmap);
                }
                drawCircles(cacheCanvas);
            }

            // Nothing is copied while the view has no size, because prepareCacheBitmap makes no
            // bitmap then.
            if (cacheBitmap != null) {
                canvas.drawBitmap(cacheBitmap, 0, 0, null);
            }
        }
    }

    private void drawCircles(Canvas canvas) {
        for (int i = 0; i < pageCount; i++) {
            // radius为半径，i为第几个点(从0开始)，gap为点间距，strokeWidth为线的宽度
            float x = firstCircleX + i * itemStep;
            // 计算点的坐标
            canvas.drawCircle(x, centerY, radius, normalPaint);
        }
        // 绘制选中的点
        canvas.drawCircle(selectedX, centerY, radius, selectedPaint);
    }

    /**
     * 准备bitmap用于绘图
     *
     * @return true表示新建了bitmap，否则为false
     */
    private boolean prepareCacheBitmap() {
        int width = getWidth();
        int height = getHeight();
        // Width or height is zero before layout, and no bitmap is made for a zero size.
        if (width == 0 || height == 0) {
            return false;
        }

        // 当切cacheBitmap不等于空且大小一样时直接重用，否则重新创建
        if (cacheBitmap == null || cacheBitmap.getWidth() != width || cacheBitmap.getHeight() != height) {
            recycleCacheBitmap();
            cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            return true;
        }

        return false;
    }

    /**
     * 回收bitmap
     */
    private void recycleCacheBitmap() {
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            cacheBitmap.recycle();
            // Clearing the field is what makes the next software draw rebuild the cache with the
            // new dot positions.
            cacheBitmap = null;
        }
    }

    /**
     * 设置当前位置
     *
     * @param position       当前位置
     */
    public void setCurrentPosition(int position) {
        // The position is not checked against pageCount, so callers keep it between 0 and
        // pageCount - 1 for the selection to land on a drawn dot. setCircleCount should run first
        // so that firstCircleX holds the centred value.
        selectedX = firstCircleX + position * itemStep;

        recycleCacheBitmap();
        invalidate();
    }

    /**
     * 设置圆圈个数
     *
     * @param count 圆圈个数
     */
    public void setCircleCount(int count) {
        pageCount = count;
        // Example: 3 dots, radius 12, gap 32 and no stroke give 72 + 64 = 136 px. On a 1080 px
        // screen startX is 540 - 68 = 472, and the dots are centred at 484, 540 and 596.
        float contentWidth = radius * 2 * pageCount + gap * (pageCount - 1) + strokeWidth * 2 * pageCount;
        float startX = viewWidth / 2f - contentWidth / 2f;
        firstCircleX = startX + radius + strokeWidth;
        selectedX = firstCircleX;

        recycleCacheBitmap();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This replaces the size from super.onMeasure, so the view always takes the full screen
        // width and the computed dot height.
        setMeasuredDimension((int) viewWidth, (int) viewHeight);
    }

    private void updateLayerType() {
        boolean isHardwareDrawing = false;
        LatinIME latinIME = LatinIME.getLatinIME();
        if (latinIME != null) {
            isHardwareDrawing = latinIME.isHardwareAcceleratedDrawingEnabled();
        }

        // A hardware layer is set only when a LatinIME instance exists and reports hardware
        // drawing; otherwise the layer type is left as it was.
        if (isHardwareDrawing) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }
    }
}
