package com.huawei.hiime.model.handwrite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.hiime.LatinIME;
import com.huawei.hiime.R;
import com.huawei.hiime.model.storage.prefs.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * 手写板：画出手指写的笔画，并把笔画的点存进 StrokeMgr
 */
public class HandWriteView extends View {
    /**
     * All strokes drawn so far, repainted on every onDraw until clear().
     */
    private final List<Path> paths = new ArrayList<Path>();
    private final Paint paint = new Paint();
    private Path currentPath;
    private boolean inStroke;
    private boolean changeOrientation;
    private LatinIME latinIme;

    public HandWriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(context.getResources().getDimension(R.dimen.hand_write_pen_width));
    }

    public void setService(LatinIME service) {
        latinIme = service;
    }

    /**
     * 屏幕方向变了，下次 resetLayout 时清掉按旧尺寸写的笔画
     */
    public void setChangeOrientation(boolean changed) {
        changeOrientation = changed;
    }

    /**
     * 方向变了时清掉旧的笔画，并按新的尺寸重新布局
     */
    public void resetLayout() {
        if (changeOrientation) {
            reset();
            changeOrientation = false;
        }
        requestLayout();
    }

    /**
     * 结束正在写的一笔
     */
    public void endStroke() {
        // Guards against ending a stroke twice, for example from both an external call and
        // ACTION_UP.
        if (inStroke) {
            StrokeMgr.getInstance().endStroke();
            inStroke = false;
        }
    }

    /**
     * 清掉画出的笔画和存下的点
     */
    public void reset() {
        // Unlike clear(), this also drops the points stored in StrokeMgr.
        clear();
        StrokeMgr.getInstance().clear();
        inStroke = false;
    }

    /**
     * 清掉画出的笔画
     */
    public void clear() {
        paths.clear();
        currentPath = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels a pending recognition, so the new stroke is recognized together with the
                // earlier ones.
                HandWriteManager.getInstance().onStrokeStart();
                currentPath = new Path();
                currentPath.moveTo(x, y);
                paths.add(currentPath);
                inStroke = true;
                // Coordinates are cast to short, dropping the fraction.
                StrokeMgr.getInstance().addPoint((short) x, (short) y);
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE with no DOWN before it, when currentPath is null, is ignored.
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                    StrokeMgr.getInstance().addPoint((short) x, (short) y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentPath != null) {
                    // The UP point only extends the drawn path; StrokeMgr gets no point for it.
                    currentPath.lineTo(x, y);
                }
                endStroke();
                currentPath = null;
                // Runs after endStroke, so the stroke is closed in StrokeMgr before recognition is
                // scheduled.
                HandWriteManager.getInstance().onStrokeEnd();
                break;
            default:
                // Other actions, such as a second finger, are not consumed.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The colour is read on every draw, so a setting change shows on the next redraw.
        paint.setColor(Settings.getInstance().getHandWritePenColor(Color.BLACK));
        for (Path path : paths) {
            canvas.drawPath(path, paint);
        }
    }
}
