/*
 * Loads the qwerty keyboard's text sizes, a text color, and the paddings and areas for secondary
 * labels and icons on keys, using the themed context's resources. Size values that do not depend
 * on orientation are read first. One orientation branch then fills the padding and area fields by
 * scaling resource fractions through SystemUtil. Values hold until the next loadResources call,
 * and fields the landscape branch skips keep whatever an earlier portrait load left.
 */
package com.huawei.hiime.ui.theme;

import android.content.res.Resources;

import com.huawei.hiime.R;
import com.huawei.hiime.util.SystemUtil;

/**
 * @brief Qwerty键盘
 */
public class QwertyKeyboardTheme {
    private int subtextAreaWidth;
    private int subtextAreaHeight;
    private int blackAlpha40Color;
    private int letterKeyLowerCaseTextSize;
    private int letterKeyUpperCaseTextSize;
    private int landscapeLetterKeyTextSize;
    private int characterKeyTextSize;
    /**
     * Both spare values are set to 0 on every load, and no resource feeds them.
     */
    private int spareValueF;
    private int spareValueG;

    private int subtextRightPadding;
    private int subtextAreaPaddingTop;
    private int subiconTopPaddingRatio;
    private int subiconVoiceTopPadding;
    private int subiconVoiceRightPadding;
    // 空格键图标的边距
    private int nineKeysSpaceIconPadding;
    /**
     * Both space-icon paddings are set only by the portrait branch. In landscape they are 0 before
     * any portrait load and otherwise keep the last portrait value.
     */
    private int qwertySpaceIconPadding;
    /**
     * Orientation is checked once per call, so after a rotation the branch values stay stale until
     * this runs again.
     */
    public void loadResources() {
        Resources res =  SystemUtil.getThemedContext().getResources();
        blackAlpha40Color = res.getColor(R.color.emui_black_alpha_40);
        letterKeyLowerCaseTextSize = res.getDimensionPixelOffset(R.dimen.qwerty_letter_key_lower_case_text_size_t1);
        letterKeyUpperCaseTextSize = res.getDimensionPixelOffset(R.dimen.qwerty_letter_key_upper_case_text_size_t1);
        landscapeLetterKeyTextSize = res.getDimensionPixelOffset(R.dimen.landscape_qwerty_letter_key_text_size_t1);
        characterKeyTextSize = res.getDimensionPixelOffset(R.dimen.key_text_size_for_character_t1);
        spareValueF = 0;
        spareValueG = 0;
        if (SystemUtil.isLandscape()) {
            loadLandscapeValues(res);
        } else {
            loadPortraitValues(res);
        }
    }

    /**
     * Chained assignment gives the top and right subtext paddings one shared value, and likewise
     * the voice icon's top and right paddings. All of these come from the landscape right-padding
     * fractions.
     */
    private void loadLandscapeValues(Resources res) {
        subtextAreaPaddingTop = subtextRightPadding = SystemUtil.scaleForLandscape(res.getFraction(R.fraction.qwerty_subtext_right_padding_landscape_ratio, 1, 1));
        subtextAreaHeight = SystemUtil.scaleForPortrait(res.getFraction(R.fraction.qwerty_subtext_area_height_landscape, 1, 1));
        subtextAreaWidth = SystemUtil.scaleForLandscape(res.getFraction(R.fraction.qwerty_subtext_area_width_landscape, 1, 1));
        // Reads the same fraction resource as the portrait branch, so both orientations scale the
        // same fraction.
        subiconTopPaddingRatio = SystemUtil.scaleForPortrait(res.getFraction(R.fraction.qwerty_subicon_top_padding_ratio, 1, 1));
        subiconVoiceTopPadding = subiconVoiceRightPadding = SystemUtil.scaleForLandscape(res.getFraction(R.fraction.qwerty_subicon_voice_right_padding_landscape_ratio, 1, 1));;
    }

    /**
     * Sets every branch field separately, including the two space-icon paddings that landscape
     * never writes. The subtext top padding goes through scaleForLandscape like the widths, and
     * the area height goes through scaleForPortrait.
     */
    private void loadPortraitValues(Resources res) {
        subtextAreaPaddingTop = SystemUtil.scaleForLandscape(res.getFraction(R.fraction.qwerty_subtext_area_padding_top, 1, 1));
        subtextRightPadding = SystemUtil.scaleForLandscape(res.getFraction(R.fraction.qwerty_subtext_area_padding_right, 1, 1));;
        subtextAreaHeight = SystemUtil.scaleForPortrait(res.getFraction(R.fraction.qwerty_subtext_area_height, 1, 1));
        subtextAreaWidth = SystemUtil.scaleForLandscape(res.getFraction(R.fraction.qwerty_subtext_area_width, 1, 1));
        subiconTopPaddingRatio = SystemUtil.scaleForPortrait(res.getFraction(R.fraction.qwerty_subicon_top_padding_ratio, 1, 1));
        subiconVoiceTopPadding = SystemUtil.scaleForLandscape(res.getFraction(R.fraction.qwerty_subicon_voice_top_padding_ratio, 1, 1));
        subiconVoiceRightPadding = SystemUtil.scaleForLandscape(res.getFraction(R.fraction.qwerty_subicon_voice_right_padding_ratio, 1, 1));
        nineKeysSpaceIconPadding = SystemUtil.scaleForLandscape(res.getFraction(R.fraction.ninekeys_space_icon_top_paddingright_padding_ratio, 1, 1));
        qwertySpaceIconPadding = SystemUtil.scaleForLandscape(res.getFraction(R.fraction.qwerty_space_icon_top_paddingright_padding_ratio, 1, 1));
    }

    public int getSubtextAreaWidth() {
        return subtextAreaWidth;
    }

    public int getSubtextAreaHeight() {
        return subtextAreaHeight;
    }

    public int getBlackAlpha40Color() {
        return blackAlpha40Color;
    }

    public int getLetterKeyLowerCaseTextSize() {
        return letterKeyLowerCaseTextSize;
    }

    public int getLetterKeyUpperCaseTextSize() {
        return letterKeyUpperCaseTextSize;
    }

    public int getLandscapeLetterKeyTextSize() {
        return landscapeLetterKeyTextSize;
    }

    public int getCharacterKeyTextSize() {
        return characterKeyTextSize;
    }

    public int getSpareValueF() {
        return spareValueF;
    }

    public int getSpareValueG() {
        return spareValueG;
    }

    public int getSubtextRightPadding() {
        return subtextRightPadding;
    }

    public int getSubtextAreaPaddingTop() {
        return subtextAreaPaddingTop;
    }

    /**
     * Returns the value after SystemUtil.scaleForPortrait, not the raw fraction.
     */
    public int getSubiconTopPaddingRatio() {
        return subiconTopPaddingRatio;
    }

    public int getNineKeysSpaceIconPadding() {
        return nineKeysSpaceIconPadding;
    }

    public int getQwertySpaceIconPadding() {
        return qwertySpaceIconPadding;
    }
}
