/*
 * Holds the colors, pressed background and text metrics that the horizontal candidate bar draws
 * with. loadResources reads them all at once from the themed context, and getters expose them.
 * Every value is fixed at load time, including the orientation-dependent start margin, so a
 * rotation only takes effect after loadResources runs again. Before the first load the fields are
 * 0 or null.
 */
package com.huawei.hiime.ui.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.huawei.hiime.R;
import com.huawei.hiime.util.SystemUtil;

/**
 * @brief 横向候选词
 */
public class HorizontalCandidateTheme {
    private int whiteColor;
    private Drawable pressedBackground;
    private int primaryColor;
    private int grayColor;
    private int accentColor;
    private int textSize;

    /**
     * Float sizes are kept unrounded from getDimension, unlike the int sizes in this class, which
     * are whole pixels.
     */
    private float primaryTextSize;
    private float subTextSize;
    private int primaryAlphaColor;
    private int blackAlphaColor;
    private float subTextMarginTop;
    private float singleSmartWordMaxWidth;
    private float multiSmartWordMaxWidth;
    private float textMarginStart;
    private int queryTextSize;
    private int detailsTextSize;
    private int detailsPadding;
    private int gray7Color;
    private int queryResultIconPadding;

    public void loadResources() {
        Context context = SystemUtil.getThemedContext();
        Resources res = context.getResources();

        // Colors are resolved through Context.getColor, so the theme of the themed context applies
        // to them.
        whiteColor = context.getColor(R.color.emui_white);
        pressedBackground = context.getDrawable(R.drawable.candidate_pressed_bk);
        primaryColor = context.getColor(R.color.emui_primary);
        grayColor = context.getColor(R.color.emui_color_gray_3);
        accentColor = context.getColor(R.color.color_accent_attr);
        // getDimensionPixelOffset truncates, so a 15.7 px size becomes 15.
        textSize = res.getDimensionPixelOffset(R.dimen.horiz_candidate_text_size_t1);

        primaryTextSize = res.getDimension(R.dimen.horizontal_candidate_primary_text_size_t1);
        subTextSize = res.getDimension(R.dimen.horizontal_candidate_sub_text_size_t1);
        primaryAlphaColor = context.getColor(R.color.emui_primary_alpha_90);
        blackAlphaColor = context.getColor(R.color.emui_black_alpha_50);
        subTextMarginTop = res.getDimension(R.dimen.horizontal_candidate_sub_text_margin_top_t1);
        singleSmartWordMaxWidth = res.getDimension(
                R.dimen.horizontal_candidate_single_smart_word_max_text_width_t1);
        multiSmartWordMaxWidth = res.getDimension(
                R.dimen.horizontal_candidate_multi_smart_word_max_text_width_t1);
        // Orientation is sampled once here. The landscape and portrait resources fill the same
        // field, so only one margin is kept at a time.
        if (SystemUtil.isLandscape()) {
            textMarginStart = res.getDimension(
                    R.dimen.horizontal_candidate_text_margin_start_landscape_t1);
        } else {
            textMarginStart = res.getDimension(R.dimen.horizontal_candidate_text_margin_start_t1);
        }

        // getDimensionPixelSize rounds instead of truncating and keeps a nonzero size at least one
        // pixel. The query text size can therefore end up one pixel larger than an offset-based
        // read of the same resource would give.
        queryTextSize = res.getDimensionPixelSize(R.dimen.horiz_candidate_query_text_size_t1);
        gray7Color = context.getColor(R.color.emui_color_gray_7);
        detailsTextSize = res.getDimensionPixelOffset(R.dimen.horiz_candidate_details_text_size_t1);;
        detailsPadding = res.getDimensionPixelOffset(R.dimen.horiz_candidate_details_text_padding_t1);
        queryResultIconPadding= res.getDimensionPixelOffset(R.dimen.horiz_candidate_query_result_icon_padding_t1);
    }

    public int getWhiteColor() {
        return whiteColor;
    }

    public Drawable getPressedBackground() {
        return pressedBackground;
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

    public int getGrayColor() {
        return grayColor;
    }

    public float getPrimaryTextSize() {
        return primaryTextSize;
    }

    public float getSubTextSize() {
        return subTextSize;
    }

    public int getPrimaryAlphaColor() {
        return primaryAlphaColor;
    }

    public int getBlackAlphaColor() {
        return blackAlphaColor;
    }

    public float getSubTextMarginTop() {
        return subTextMarginTop;
    }

    public float getSingleSmartWordMaxWidth() {
        return singleSmartWordMaxWidth;
    }

    public float getMultiSmartWordMaxWidth() {
        return multiSmartWordMaxWidth;
    }

    public float getTextMarginStart() {
        return textMarginStart;
    }

    public int getQueryTextSize() {
        return queryTextSize;
    }

    public int getGray7Color() {
        return gray7Color;
    }

    public int getDetailsTextSize() {
        return detailsTextSize;
    }

    public int getDetailsPadding() {
        return detailsPadding;
    }

    public int getQueryResultIconPadding() {
        return queryResultIconPadding;
    }
}
