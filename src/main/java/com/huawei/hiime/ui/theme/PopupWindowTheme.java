package com.huawei.hiime.ui.theme;

import android.content.res.Resources;

import com.huawei.hiime.R;
import com.huawei.hiime.util.SystemUtil;

/**
 * @brief 按键弹出框（九宫格弹出框与气泡）
 */
public class PopupWindowTheme {
    /** 弹出框背景 */
    private int backgroundResId;
    /** 弹出框高度（dp） */
    private float popupHeight;
    /** 弹出框宽度占屏幕宽度的比例 */
    private float popupWidthRatio;
    /** 弹出框Y偏移量基值（dp） */
    private float popupYOffsetBase;
    /** 弹出框Y偏移量（像素） */
    private int popupYOffset;
    private int textColor;
    private int textSize;
    /** 气泡宽度占屏幕宽度的比例 */
    private float widthRatio;

    public void loadTheme() {
        Resources res = SystemUtil.getThemedContext().getResources();
        // Used to turn pixel dimensions back into dp for the fields documented in dp.
        float density = res.getDisplayMetrics().density;
        backgroundResId = R.drawable.bg_nine_key_up_popup;
        // Example: 120px at density 3 gives 40; the getter returns dp, not pixels.
        popupHeight = res.getDimension(R.dimen.qwerty_bubble_slide_window_height) / density;
        // With base 1 and pbase 1 the plain ratio comes back, so 50% and 50%p both give 0.5.
        popupWidthRatio = res.getFraction(R.fraction.nine_keys_popup_width_ratio, 1, 1);
        popupYOffsetBase = res.getDimension(R.dimen.nine_keys_popup_y_offset_base) / density;
        // Unlike popupYOffsetBase, this offset stays in pixels.
        popupYOffset = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_window_y_offset);
        textColor = res.getColor(R.color.emui_black_alpha_80);
        textSize = res.getDimensionPixelOffset(R.dimen.qwerty_single_bubble_text_size);
        widthRatio = res.getFraction(R.fraction.bubble_width_ratio, 1, 1);
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public float getPopupHeight() {
        return popupHeight;
    }

    public float getPopupWidthRatio() {
        return popupWidthRatio;
    }

    public float getPopupYOffsetBase() {
        return popupYOffsetBase;
    }

    public int getPopupYOffset() {
        return popupYOffset;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public float getWidthRatio() {
        return widthRatio;
    }
}
