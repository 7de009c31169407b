package com.huawei.hiime.ui.theme;

import android.content.res.Resources;

import com.huawei.hiime.R;
import com.huawei.hiime.util.SystemUtil;

/**
 * @brief 九宫格键盘
 */
public class NineKeyboardTheme {
    private int labelColor;
    private int labelSize;
    private int landscapeLabelSize;
    private int subLabelColor;
    private int subLabelSize;
    private int subLabelYOffset;
    private int functionKeyTextColor;
    private int functionKeyTextSize;
    private int enterTextSize;
    private int actionEnterTextSize;
    private int participleTextSize;
    private int nineKeyTextSize;
    private int numKeyTextColor;
    private int numKeyTextSize;
    private int symbolKeyTextColor;
    private int symbolKeyTextSize;

    /**
     * Reads every value once from the themed context. Getters return 0 until this runs, and a
     * theme change needs another call.
     */
    public void loadResources() {
        Resources res = SystemUtil.getThemedContext().getResources();
        labelColor = res.getColor(R.color.emui_black_alpha_80);
        // getDimensionPixelOffset truncates to whole pixels, so 13.7px becomes 13.
        labelSize = res.getDimensionPixelOffset(R.dimen.qwerty_default_key_font_size_t1);
        landscapeLabelSize = res.getDimensionPixelOffset(R.dimen.landscape_qwerty_letter_key_text_size_t1);
        subLabelColor = res.getColor(R.color.emui_black_alpha_40);
        subLabelSize = res.getDimensionPixelOffset(R.dimen.nine_key_sub_label_text_size_t1);
        subLabelYOffset = res.getDimensionPixelOffset(R.dimen.nine_key_sub_label_y_offset_t1);
        // The label, function key, number key and symbol key colors all read the same color
        // resource.
        functionKeyTextColor = res.getColor(R.color.emui_black_alpha_80);
        functionKeyTextSize = res.getDimensionPixelOffset(R.dimen.function_key_cn_text_size_t1);
        enterTextSize = res.getDimensionPixelOffset(R.dimen.function_key_enter_text_size_t1);
        // The action enter key reads the en size, while function keys read the cn size.
        actionEnterTextSize = res.getDimensionPixelOffset(R.dimen.function_key_en_text_size_t1);
        participleTextSize = res.getDimensionPixelOffset(R.dimen.function_key_symbol_text_size_t1);
        // nineKeyTextSize and numKeyTextSize read the same dimension, as do participleTextSize and
        // symbolKeyTextSize. Changing one resource changes both values.
        nineKeyTextSize = res.getDimensionPixelOffset(R.dimen.num_key_font_size);
        numKeyTextColor = res.getColor(R.color.emui_black_alpha_80);
        numKeyTextSize = res.getDimensionPixelOffset(R.dimen.num_key_font_size);
        symbolKeyTextColor = res.getColor(R.color.emui_black_alpha_80);
        symbolKeyTextSize = res.getDimensionPixelOffset(R.dimen.function_key_symbol_text_size_t1);
    }

    public int getLabelColor() {
        return labelColor;
    }

    public int getLabelSize() {
        return labelSize;
    }

    public int getLandscapeLabelSize() {
        return landscapeLabelSize;
    }

    public int getSubLabelColor() {
        return subLabelColor;
    }

    public int getSubLabelSize() {
        return subLabelSize;
    }

    public int getSubLabelYOffset() {
        return subLabelYOffset;
    }

    public int getFunctionKeyTextColor() {
        return functionKeyTextColor;
    }

    public int getFunctionKeyTextSize() {
        return functionKeyTextSize;
    }

    public int getEnterTextSize() {
        return enterTextSize;
    }

    public int getActionEnterTextSize() {
        return actionEnterTextSize;
    }

    public int getParticipleTextSize() {
        return participleTextSize;
    }

    public int getNineKeyTextSize() {
        return nineKeyTextSize;
    }

    public int getNumKeyTextColor() {
        return numKeyTextColor;
    }

    public int getNumKeyTextSize() {
        return numKeyTextSize;
    }

    public int getSymbolKeyTextColor() {
        return symbolKeyTextColor;
    }

    public int getSymbolKeyTextSize() {
        return symbolKeyTextSize;
    }
}
