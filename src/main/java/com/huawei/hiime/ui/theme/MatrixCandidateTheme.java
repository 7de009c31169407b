/*
 * Loads the matrix candidate view's text colors, key text size and separator height from the
 * application's resources, and serves them through getters.
 */
package com.huawei.hiime.ui.theme;

import android.content.res.Resources;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.R;

/**
 * @brief 矩阵候选词视图
 */
public class MatrixCandidateTheme {
    private int blackAlpha80Color;
    private int pressedTextColor;
    private int keyTextSize;

    /**
     * These four fields start at -1 rather than 0 until loadResources runs; as an ARGB color, -1
     * is opaque white.
     */
    private int blackAlpha15Color = -1;
    private float lineSeparatorHeight = -1.0F;

    private int whiteColor = -1;
    private int grayColor = -1;

    /**
     * Colors come from Resources.getColor without a theme, unlike the Context.getColor reads in
     * the other theme classes.
     */
    public void loadResources() {
        Resources res = ChocolateApp.getInstance().getResources();

        blackAlpha80Color = res.getColor(R.color.emui_black_alpha_80);
        pressedTextColor = res.getColor(R.color.matrix_candidate_pressed_text_color_t1);

        // Truncated to whole pixels, while the separator height below stays a float.
        keyTextSize = res.getDimensionPixelOffset(R.dimen.candidate_matrix_key_text_size);

        blackAlpha15Color = res.getColor(R.color.emui_black_alpha_15);

        lineSeparatorHeight = res.getDimension(R.dimen.candidate_matrix_line_separator_height_t1);

        whiteColor = res.getColor(R.color.emui_white);

        grayColor = res.getColor(R.color.emui_color_gray_3);
    }

    public int getBlackAlpha80Color() {
        return blackAlpha80Color;
    }

    public int getPressedTextColor() {
        return pressedTextColor;
    }

    public int getKeyTextSize() {
        return keyTextSize;
    }

    public int getBlackAlpha15Color() {
        return blackAlpha15Color;
    }

    public float getLineSeparatorHeight() {
        return lineSeparatorHeight;
    }

    public int getWhiteColor() {
        return whiteColor;
    }

    public int getGrayColor() {
        return grayColor;
    }
}
