/*
 * Caches the drawables, colors and pixel sizes used by a vertical candidate list, all read from
 * the themed context that SystemUtil.getThemedContext returns. loadResources must run before the
 * getters, which otherwise return null drawables and zero values.
 */
package com.huawei.hiime.ui.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.huawei.hiime.R;
import com.huawei.hiime.util.SystemUtil;

/**
 * Holds theme resources for the vertical candidate view.
 */
public class VerticalCandidateTheme {
    /**
     * Stored as a resource id rather than a loaded Drawable, unlike pressedBackground, which is
     * one Drawable instance handed to every caller.
     */
    private int keyBackgroundRes;
    private Drawable pressedBackground;
    private Drawable dividerDrawable;
    private int primaryColor;

    private int accentColor;
    private int textSize;
    private int pinyinTextSize;

    public void loadResources() {
        Context context = SystemUtil.getThemedContext();
        Resources res = context.getResources();

        keyBackgroundRes = R.drawable.btn_input_26key_bg;
        pressedBackground = context.getDrawable(R.drawable.btn_input_26key_bg_pressed);
        dividerDrawable = context.getDrawable(R.drawable.keyboard_suggest_strip_divider_horz);
        primaryColor = context.getColor(R.color.emui_primary_alpha_90);
        accentColor = context.getColor(R.color.color_accent_attr);
        // getDimensionPixelOffset truncates the dimension to whole pixels, so for example 15.6px
        // becomes 15.
        textSize = res.getDimensionPixelOffset(R.dimen.candidate_vertical_text_size_t1);
        pinyinTextSize = res.getDimensionPixelOffset(R.dimen.candidate_vertical_pinyin_text_size_t1);
    }

    public int getKeyBackgroundRes() {
        return keyBackgroundRes;
    }

    public Drawable getPressedBackground() {
        return pressedBackground;
    }

    public Drawable getDividerDrawable() {
        return dividerDrawable;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getPinyinTextSize() {
        return pinyinTextSize;
    }

}
