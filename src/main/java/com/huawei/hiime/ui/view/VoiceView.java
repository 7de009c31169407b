/*
 * Draws a live sine-wave picture of input volume as four overlaid waves. Their height follows a
 * smoothed amplitude, and their phase advances on each volume update. setVolume smooths the
 * amplitude, moves the phase and requests a redraw. onDraw traces each wave as a polyline whose
 * height tapers to zero at both edges. Nothing is drawn until setVolume or refresh sets
 * mHasVolume.
 */
package com.huawei.hiime.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.hiime.R;
import com.huawei.hiime.util.NumberUtil;

public class VoiceView extends View {
    private Path mPath;
    private Paint mPaint;
    private Paint mColorPaint;

    /**
     * Starts at full height until updates pull it down. Input below mMinAmplitude is raised to it,
     * so the smoothed value stays above zero.
     */
    private float mAmplitude = 1.0f;
    private float mMinAmplitude = 0.01f;
    private float mPhase;
    private int mAlpha = 255;
    private float mPhaseShift = 0.2f;
    private float mFrequency = 1.5f;

    private boolean mHasVolume;

    /**
     * Horizontal spacing in pixels between polyline points.
     */
    private double mStepX = 8d;

    private int mWaveCount = 4;

    public VoiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public VoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaints() {
        mPath = new Path();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int color0 = this.getResources().getColor(R.color.wave_color_0);
        mPaint.setColor(color0);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);

        mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorPaint.setAntiAlias(true);
        mColorPaint.setStyle(Paint.Style.STROKE);
        mColorPaint.setStrokeWidth(4);
    }

    public float getAmplitude() {
        return this.mAmplitude;
    }

    public void refresh() {
        mHasVolume = true;
        invalidate();
    }

    public void setVolume(float volume) {
        invalidate();
        mPhase += mPhaseShift;
        volume = NumberUtil.max(volume, mMinAmplitude);

        // A rise averages old and new equally: 0.2 toward 0.8 gives (0.3+1.2)/3 = 0.5. A fall
        // weights the old value two to one: 0.5 toward 0.1 gives (1.0+0.1)/3 ≈ 0.367.
        if (volume > mAmplitude) {
            mAmplitude = (mAmplitude * 1.5f + volume * 1.5f) / 3.0f;
        } else {
            mAmplitude = (mAmplitude * 2.0f + volume) / 3.0f;
        }
        mHasVolume = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!mHasVolume) {
            return;
        }

        for (int i = 0; i < mWaveCount; i += 1) {
            mPath.reset();
            float halfHeight = canvas.getHeight() / 2.0f;
            float stage = 1.0f;
            float topDisAndDown = 4.0f;
            float height = halfHeight - topDisAndDown;
            int width = canvas.getWidth();
            float halfWidth = width / 2.0f;
            int waveCount = mWaveCount;
            // stage is 1, 0.75, 0.5, 0.25 for waves 0 to 3. This gives multipliers of 1.0, 0.625,
            // 0.25 and -0.125 times the amplitude, so the last wave is inverted.
            stage = 1.0f - (float) i / (float) waveCount;

            float multiplier = (1.5f * stage - 0.5f) * mAmplitude;

            mPath.moveTo(0, halfHeight); // start at the middle left

            // Starting at one step and running until width plus one step lets the last segment
            // reach or pass the right edge.
            for (double x = mStepX; x < width + mStepX; x += mStepX) {
                // a is a parabola that is 0 at both edges and 1 at the centre. b completes
                // mFrequency (1.5) cycles across the width, shifted by mPhase.
                float a = (float) (1.0 - Math.pow((x - halfWidth) * (1.0 / halfWidth), 2));
                float b = (float) Math.sin((x / width) * Math.PI * 2 * mFrequency + mPhase);
                float y = (a * height * multiplier * b) + halfHeight;
                mPath.lineTo((float) x, y);
            }

            // stage plus one third, capped at 1, gives alpha 255 for waves 0 and 1, 212 for wave 2
            // and 148 for wave 3.
            int alpha = (int) (Math.min(1.0f, stage + 1.0f / 3.0f) * mAlpha);
            if (i == 0) {
                mPaint.setAlpha(alpha);
                canvas.drawPath(mPath, mPaint);
            } else {
                // The coloured waves are drawn only above an amplitude of 0.02, so near-silence
                // shows just the first wave.
                if (mAmplitude > 0.02f) {
                    int color1 = this.getResources().getColor(R.color.wave_color_1);
                    int color2 = this.getResources().getColor(R.color.wave_color_2);
                    int color3 = this.getResources().getColor(R.color.wave_color_3);
                    if (i == 1) {
                        mColorPaint.setColor(color1);
                    } else if (i == 2) {
                        mColorPaint.setColor(color2);
                    } else if (i == 3) {
                        mColorPaint.setColor(color3);
                    }
                    mPaint.setAlpha(alpha);
                    canvas.drawPath(mPath, mColorPaint);
                }
            }
        }
    }
}
