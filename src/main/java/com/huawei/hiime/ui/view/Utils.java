package com.huawei.hiime.ui.view;

import android.graphics.Paint;

/**
 * 按键绘制的小工具
 */
final class Utils {

    private Utils() {
    }

    /**
     * 让文字在竖直方向以 centerY 居中时的基线坐标
     *
     * @param centerY 文字中心的Y坐标
     * @param paint 绘制文字的画笔（已设好字号与字体）
     * @return 基线的Y坐标
     */
    static int getCenteredBaseline(int centerY, Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their mean moves the baseline
        // below the center. With centerY 50, ascent -30 and descent 10, the baseline is 60.
        return Math.round(centerY - (fontMetrics.ascent + fontMetrics.descent) / 2);
    }
}
