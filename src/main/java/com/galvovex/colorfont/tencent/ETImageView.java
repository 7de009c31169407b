/*
 * Shows a colour font by handing drawing and sizing to a HiBombLayout built from the view's own
 * copy of an ETFont. setColorFontData must come first: until it runs there is no layout, so
 * measuring yields a 0 by 0 view and drawing falls back to the plain image view. createGif records
 * the font id in ColorFontPref before asking the layout for a GIF, and release passes clean-up to
 * the layout.
 */
package com.galvovex.colorfont.tencent;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;

import com.galvovex.colorfont.storage.prefs.ColorFontPref;
import com.galvovex.colorfont.view.GifCreateListener;
import com.galvovex.colorfont.view.HiBombLayout;

import java.util.Arrays;

public class ETImageView extends AppCompatImageView {
    private HiBombLayout layout;
    public ETFont fontData;

    public ETImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorFontData(ETFont fontData) {
        // The copy is created once and then overwritten in place, so later field changes on the
        // caller's object do not reach the view.
        if (this.fontData == null) {
            this.fontData = new ETFont();
        }
        this.fontData.copyFrom(fontData);
        layout = new HiBombLayout(this);
        layout.setFont(this.fontData);
        // A new font can change both size and content, so a fresh measure pass is requested as
        // well as a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // layout is only set by setColorFontData, so drawing before that call falls back to the
        // default image view drawing.
        if (layout == null || !layout.draw(canvas)) {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stays 0 by 0 when there is no layout or measuring throws, and the view is then forced to
        // that size.
        int[] widthAndHeight = new int[]{0, 0};
        try {
            if (layout != null) {
                widthAndHeight = layout.measure(widthMeasureSpec, heightMeasureSpec, 0L, false, fontData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("ETImageView", "onMeasure........." + Arrays.toString(widthAndHeight));
        // The layout's width and height are passed as EXACTLY specs, so the parent's constraints
        // cannot change the size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthAndHeight[0], MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(widthAndHeight[1], MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void createGif(GifCreateListener gifCreateListener) {
        if (fontData != null) {
            Log.e("ETImageView", "createGif-->fontId=" + fontData.getFontId());
            // Saving the id here lets ColorFontUtils.getSelectedFont return this font later.
            ColorFontPref.getInstance().setFontId(fontData.getFontId());
        }
        if (layout != null) {
            layout.createGif(gifCreateListener);
        } else {
            Log.e("ETImageView", "layout is null");
            // Without a layout the listener is still answered, with null, so a caller waiting for
            // the result is not left waiting.
            if (gifCreateListener != null) {
                gifCreateListener.onGifCreated(null);
            }
        }
    }

    public void release() {
        if (layout != null) {
            layout.release();
        }
    }
}
