/*
 * A relative layout that holds the preview bubble views, which KeyPreviewChoreographer adds as
 * children at position 0,0. It can optionally move its drawing onto a hardware layer.
 */
package com.huawei.hiime.ui.view.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.hiime.util.Logger;

public final class DrawingPreviewPlacerView extends RelativeLayout {
    public DrawingPreviewPlacerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // A ViewGroup skips onDraw by default; clearing this flag makes onDraw run.
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 切换为硬件加速做绘制时使用
     */
    public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {
        // Passing false returns without changing anything, so an existing hardware layer is not
        // removed.
        if (!enabled) {
            return;
        }
        Paint paint = new Paint();
        // The layer is composited over what lies beneath it using a SRC_OVER paint.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        Logger.info("DrawingPreviewPlacerView", "HardwareAcceleratedDrawingEnabled");
    }
}
