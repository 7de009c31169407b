package com.huawei.hiime.util.compat;

import android.os.Build;

import java.util.Locale;

/**
 * 系统版本与机型的判断
 */
public final class BuildCompatUtils {

    private BuildCompatUtils() {
    }

    /**
     * 系统是否为 Android O（8.0）或更新
     */
    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * 是否为 Tony 机型（屏幕边缘的功能键用专门的背景）
     */
    public static boolean isTonyProduct() {
        return isProduct("tony");
    }

    /**
     * 是否为 Princeton 机型（屏幕边缘的功能键用专门的背景）
     */
    public static boolean isPrincetonProduct() {
        return isProduct("princeton");
    }

    /**
     * Matches a prefix of either the device or the product name, so name must be lower case.
     * Lowering with Locale.ENGLISH keeps the result independent of the default locale. A null
     * field counts as empty and never matches.
     */
    private static boolean isProduct(String name) {
        String device = Build.DEVICE == null ? "" : Build.DEVICE.toLowerCase(Locale.ENGLISH);
        String product = Build.PRODUCT == null ? "" : Build.PRODUCT.toLowerCase(Locale.ENGLISH);
        return device.startsWith(name) || product.startsWith(name);
    }
}
