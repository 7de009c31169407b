/*
 * A paragraph span that draws a filled circle of a chosen color and radius in the leading margin
 * of the first line it covers. The margin is the circle's diameter plus a gap. For example, radius
 * 6 and gap 10 give 22 pixels.
 */
package com.huawei.hiime.ui.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * 自定义的圆点列表span
 *
 */
public class CustomBulletSpan implements LeadingMarginSpan {
    private final int bulletColor;
    private final int radius;
    private final int gap;
    private Path circlePath = null;

    public CustomBulletSpan(int bulletColor, int bulletRadius, int gap) {
        this.bulletColor = bulletColor;
        this.radius = bulletRadius;
        this.gap = gap;
    }


    @Override
    public int getLeadingMargin(boolean first) {
        return 2 * radius + gap;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        // Draws only on the line where this span starts, so a wrapped paragraph gets one bullet.
        // The text must be a Spanned for this cast to work.
        if (((Spanned) text).getSpanStart(this) == start) {
            // The paint is also used for the text itself, so its style and color are saved here
            // and restored after the bullet is drawn.
            Paint.Style savedStyle = p.getStyle();
            int saveColor = p.getColor();
            p.setColor(bulletColor);
            p.setStyle(Paint.Style.FILL);
            // On a hardware canvas, a circle path centred at the origin is built once and reused
            // by moving the canvas. Otherwise the circle is drawn directly.
            if (c.isHardwareAccelerated()) {
                if (circlePath == null) {
                    circlePath = new Path();
                    circlePath.addCircle(0.0f, 0.0f, radius, Path.Direction.CW);
                }
                c.save();
                // dir is the paragraph direction (+1 or -1), so the center sits one radius into
                // the margin from x on either side. It is centred vertically between the line's
                // top and bottom.
                c.translate(x + dir * radius, (top + bottom) / 2.0f);
                c.drawPath(circlePath, p);
                c.restore();
            } else {
                c.drawCircle(x + dir * radius, (top + bottom) / 2.0f, radius, p);
            }
            p.setColor(saveColor);
            p.setStyle(savedStyle);
        }
    }
}
