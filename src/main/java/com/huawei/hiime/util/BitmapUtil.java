/*
 * Formats a packed ARGB color int as an "(r,g,b,a)" string, with alpha scaled to the 0–1 range.
 */
package com.huawei.hiime.util;

public final class BitmapUtil {

    public static String formatColor(int color) {
        // a 取值范围为0到255，将其归为0到1的区间
        double a = ((color & 0xff000000) >>> 24) / 255.0;
        int r = (color & 0xff0000) >> 16;
        int g = (color & 0xff00) >> 8;
        int b = (color & 0xff);
        return "(" + r + "," + g + "," + b + "," + a + ")";
    }
}
