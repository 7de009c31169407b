/*
 * Collects the keyboard layout resource ids, plus the size fractions, pixel dimensions and gaps
 * used to lay out the keyboard and its candidate views. load reads the application's resources and
 * checks orientation once. The orientation branch picks landscape or portrait layout ids and size
 * fractions, and the shared part then reads values common to both orientations. The two branches
 * write different field sets, so after a rotation some landscape-only values survive a portrait
 * load. Fields stay at 0 until load runs, and a reload overwrites them in place.
 */
package com.huawei.hiime.ui.theme;

import android.content.res.Resources;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.R;
import com.huawei.hiime.util.SystemUtil;

public class KeyboardDimenInfo {

    // ChS Keybard --------------------------------------
    private int qwertyChsKeyboard;
    /**
     * Like every keyboard field in this group, this is an R.xml layout id chosen by orientation,
     * not a parsed keyboard. It holds the same id as qwertyChsKeyboard in both orientations.
     */
    private int qwertyChsKeyboard2;
    private int qwertyKeyboard;
    private int digitKeyboard;
    private int digitTibetanKeyboard;
    private int nineKeysChsKeyboard;
    private int nineKeysStrokeKeyboard;
    private int tibetanKeyboard;
    private int symbolSetKeyboard;
    private int symbolCnKeyboard;
    private int symbolCnMoreKeyboard;
    private int symbolEnKeyboard;
    private int symbolEnMoreKeyboard;
    private int handWriteKeyboard;

    // keyboard View
    private float landscapeKeyboardHeight;
    /**
     * The two total keyboard heights are pixel dimensions read in both orientations. The remaining
     * heights, widths and margins in this block are unitless fractions.
     */
    private float portraitKeyboardHeight;
    private float qwertyKeyboardHeight;
    private float nineKeyboardCandidateVertHeight;
    private float candidateStripHeight;

    /**
     * Sizes for the vertical candidate list; the width and left margin have separate
     * numeric-keyboard variants below.
     */
    private float candidateVertWidth;
    private float candidateVertLeftMargin;
    private float candidateVertBottomMargin;
    private float candidateVertItemHeight;

    /**
     * Matrix width and vertical item spacing are shared across orientations, while height, item
     * height and horizontal item spacing are orientation-specific.
     */
    private float candidateMatrixWidth;
    private float candidateMatrixHeight;
    private float candidateMatrixItemHeight;
    private float candidateMatrixItemSpacing;
    private float candidateMatrixItemVerticalSpacing;
    /**
     * Two handwriting height fractions, a normal and a full variant, both set in every orientation
     * branch.
     */
    private float handWriteHeight;
    private float handWriteHeightFull;

    /**
     * Candidate gaps and margins are whole-pixel values truncated by getDimensionPixelOffset.
     */
    private int firstCandidateLeftMargin;
    private int firstSmartCandidateLeftMargin;
    private int singleSmartCandidateRightMargin;
    private int normalCandidateXGap;
    private int smartCandidateXGap;
    private int queryCandidateXGap;
    private int defaultNumCandidateGap;
    /**
     * A unitless width-to-height fraction for the pressed candidate background, read in both
     * orientations.
     */
    private float candidatePressedBgRatio;

    /**
     * Only the landscape branch sets these two. In portrait they stay 0 when no landscape load has
     * happened, or keep the last landscape value after a rotation.
     */
    private float candidateVertNumKeyboardWidth;
    private float candidateVertNumKeyboardLeftMargin;

    /**
     * The symbol candidate gap is the only horizontal xgap with separate landscape and portrait
     * resources.
     */
    private int normalCandidateSymbolXGap;

    /**
     * Uses the application object's resources, not the themed context that the theme classes read.
     */
    public void load() {
        loadValues(ChocolateApp.getInstance().getResources());
    }

    /**
     * The orientation branch runs first, but it and the shared part below write disjoint fields,
     * so swapping their order would not change any value.
     */
    private void loadValues(Resources res) {
        if (SystemUtil.isLandscape()) {
            loadLandscapeValues(res);
        } else {
            loadPortraitValues(res);
        }

        // Both heights are read in either orientation. ThemeManager.setWindowDimension2 picks one
        // by orientation and scales it by screen width over 1080.
        landscapeKeyboardHeight = res.getDimension(R.dimen.landscape_keyboard_height_1080p_t1);

        portraitKeyboardHeight = res.getDimension(R.dimen.portrait_keyboard_height_1080p_t1);
        // getFraction with base and parent base both 1 returns the fraction itself, so a resource
        // of 25% or 25%p is stored as 0.25, and callers must scale these numbers.
        candidateMatrixWidth = res.getFraction(R.fraction.candidate_matrix_width_t1, 1, 1);
        candidateMatrixItemVerticalSpacing = res.getFraction(
                R.fraction.candidate_matrix_item_vertical_spacing_t1, 1, 1);
        firstCandidateLeftMargin = res.getDimensionPixelOffset(
                R.dimen.first_candidate_left_margin_t1);
        firstSmartCandidateLeftMargin = res.getDimensionPixelOffset(
                R.dimen.first_smart_candidate_left_margin_t1);
        singleSmartCandidateRightMargin = res.getDimensionPixelOffset(
                R.dimen.single_smart_candidate_right_margin_t1);
        normalCandidateXGap = res.getDimensionPixelOffset(
                R.dimen.normal_candidate_left_and_right_xgap_t1);
        smartCandidateXGap = res.getDimensionPixelOffset(R.dimen.smart_candidate_left_and_right_x_gap_t1);
        queryCandidateXGap = res.getDimensionPixelOffset(R.dimen.query_candidate_left_and_right_xgap_t1);
        candidatePressedBgRatio = res.getFraction(R.fraction.candidate_pressed_bg_width_height_t1,
                1, 1);
    }

    /**
     * Fills the layout ids and fractions from the landscape resources. It also sets the two
     * vertical numeric-keyboard values that the portrait branch never touches.
     */
    private void loadLandscapeValues(Resources res) {
        qwertyChsKeyboard = R.xml.kbd_qwerty_chs_landscape_t1;
        qwertyChsKeyboard2 = R.xml.kbd_qwerty_chs_landscape_t1;
        qwertyKeyboard = R.xml.kbd_qwerty_landscape_t1;
        digitKeyboard = R.xml.kbd_digit_landscape_t1;
        digitTibetanKeyboard = R.xml.kbd_digit_tibetan_landscape_t1;
        nineKeysChsKeyboard = R.xml.kbd_9keys_chs_landscape_t1;
        nineKeysStrokeKeyboard = R.xml.kbd_9keys_stroke_landscape_t1;
        symbolSetKeyboard = R.xml.kbd_symbol_set_landscape_t1;
        handWriteKeyboard = R.xml.kbd_hand_write_landscape_t1;
        tibetanKeyboard = R.xml.kbd_tibetan_landscape_t1;
        symbolCnKeyboard = R.xml.kbd_symbol_cn_landscape;
        symbolCnMoreKeyboard = R.xml.kbd_symbol_cn_more_landscape;
        symbolEnKeyboard = R.xml.kbd_symbol_en_landscape;
        symbolEnMoreKeyboard = R.xml.kbd_symbol_en_more_landscape;

        qwertyKeyboardHeight = res.getFraction(R.fraction.qwerty_keyboard_height_landscape_t1, 1,
                1);
        candidateStripHeight = res.getFraction(R.fraction.candidate_strip_height_landscape_t1, 1,
                1);

        candidateVertWidth = res.getFraction(R.fraction.candidate_vert_width_landscape_t1, 1, 1);
        candidateVertNumKeyboardWidth = res.getFraction(R.fraction.candidate_vert_numkeyboard_width_landscape_t1,
                1, 1);
        nineKeyboardCandidateVertHeight = res.getFraction(
                R.fraction.nine_keyboard_candidate_vert_view_height_landscape_t1, 1, 1);
        candidateVertLeftMargin = res.getFraction(R.fraction.candidate_vert_left_margin_landscape_t1,
                1, 1);
        candidateVertNumKeyboardLeftMargin = res.getFraction(R.fraction.candidate_vert_numkeyboard_left_margin_landscape_t1,
                1, 1);
        candidateVertBottomMargin = res.getFraction(
                R.fraction.candidate_vert_bottom_margin_landscape_t1, 1, 1);
        candidateVertItemHeight = res.getFraction(R.fraction.candidate_vert_item_height_landscape_t1,
                1, 1);

        candidateMatrixHeight = res.getFraction(R.fraction.candidate_matrix_height_landscape_t1, 1,
                1);
        candidateMatrixItemHeight = res.getFraction(
                R.fraction.candidate_matrix_item_height_landscape_t1, 1, 1);
        handWriteHeightFull = res.getFraction(
                R.fraction.hand_write_height_landscape_full, 1, 1);
        handWriteHeight = res.getFraction(
                R.fraction.hand_write_height_landscape, 1, 1);
        candidateMatrixItemSpacing = res.getFraction(
                R.fraction.candidate_matrix_item_spacing_landscape_t1, 1, 1);
        // Both pixel gaps here are truncated by getDimensionPixelOffset and replace the portrait
        // values on a landscape load.
        defaultNumCandidateGap =
                res.getDimensionPixelOffset(
                        R.dimen.default_num_candidate_horizFirst_word_gap_land);
        normalCandidateSymbolXGap = res.getDimensionPixelOffset(R.dimen.normal_candidate_left_and_right_xgap_symbol_land_t1);
    }

    /**
     * Portrait counterpart of loadLandscapeValues. It leaves candidateVertNumKeyboardWidth and
     * candidateVertNumKeyboardLeftMargin untouched, and uses the _new symbol layouts instead of
     * the _landscape ones.
     */
    private void loadPortraitValues(Resources res) {
        qwertyChsKeyboard = R.xml.kbd_qwerty_chs_t1;
        qwertyChsKeyboard2 = R.xml.kbd_qwerty_chs_t1;
        qwertyKeyboard = R.xml.kbd_qwerty_t1;
        digitKeyboard = R.xml.kbd_digit_t1;
        digitTibetanKeyboard = R.xml.kbd_digit_tibetan_t1;
        nineKeysChsKeyboard = R.xml.kbd_9keys_chs_t1;
        nineKeysStrokeKeyboard = R.xml.kbd_9keys_stroke_t1;
        symbolSetKeyboard = R.xml.kbd_symbol_set_t1;
        handWriteKeyboard = R.xml.kbd_hand_write_t1;
        tibetanKeyboard = R.xml.kbd_tibetan_t1;
        symbolCnKeyboard = R.xml.kbd_symbol_cn_new;
        symbolCnMoreKeyboard = R.xml.kbd_symbol_cn_more_new;
        symbolEnKeyboard = R.xml.kbd_symbol_en_new;
        symbolEnMoreKeyboard = R.xml.kbd_symbol_en_more_new;

        qwertyKeyboardHeight = res.getFraction(R.fraction.qwerty_keyboard_height_t1, 1, 1);
        candidateStripHeight = res.getFraction(R.fraction.candidate_strip_height_t1, 1, 1);

        candidateVertWidth = res.getFraction(R.fraction.candidate_vert_width_t1, 1, 1);
        nineKeyboardCandidateVertHeight = res.getFraction(
                R.fraction.nine_keyboard_candidate_vert_view_height_t1, 1, 1);
        candidateVertLeftMargin = res.getFraction(R.fraction.candidate_vert_left_margin_t1, 1, 1);
        candidateVertBottomMargin = res.getFraction(R.fraction.candidate_vert_bottom_margin_t1, 1,
                1);
        candidateVertItemHeight = res.getFraction(R.fraction.candidate_vert_item_height_t1, 1, 1);

        candidateMatrixHeight = res.getFraction(R.fraction.candidate_matrix_height_t1, 1, 1);
        candidateMatrixItemHeight = res.getFraction(R.fraction.candidate_matrix_item_height_t1, 1,
                1);
        handWriteHeightFull = res.getFraction(R.fraction.hand_write_height_portrait_full, 1, 1);
        handWriteHeight = res.getFraction(R.fraction.hand_write_height, 1, 1);
        candidateMatrixItemSpacing = res.getFraction(
                R.fraction.candidate_matrix_item_spacing_t1, 1, 1);
        defaultNumCandidateGap =
                res.getDimensionPixelOffset(
                        R.dimen.default_num_candidate_horizFirst_word_gap);
        normalCandidateSymbolXGap = res.getDimensionPixelOffset(R.dimen.normal_candidate_left_and_right_xgap_symbol_t1);
    }

    /**
     * Each keyboard getter returns a layout id for the orientation seen at the last load, not
     * necessarily the current one.
     */
    public int getQwertyChsKeyboard() {
        return qwertyChsKeyboard;
    }

    public int getQwertyChsKeyboard2() {
        return qwertyChsKeyboard2;
    }

    public int getQwertyKeyboard() {
        return qwertyKeyboard;
    }

    public int getDigitKeyboard() {
        return digitKeyboard;
    }
    public int getDigitTibetanKeyboard() {
        return digitTibetanKeyboard;
    }

    public int getNineKeysChsKeyboard() {
        return nineKeysChsKeyboard;
    }

    public int getSymbolSetKeyboard() {
        return symbolSetKeyboard;
    }

    public int getNineKeysStrokeKeyboard() {
        return nineKeysStrokeKeyboard;
    }

    public int getHandWriteKeyboard() {
        return handWriteKeyboard;
    }

    public int getTibetanKeyboard() {
        return tibetanKeyboard;
    }

    public int getSymbolCnKeyboard() {
        return symbolCnKeyboard;
    }

    public int getSymbolCnMoreKeyboard() {
        return symbolCnMoreKeyboard;
    }

    public int getSymbolEnKeyboard() {
        return symbolEnKeyboard;
    }

    public int getSymbolEnMoreKeyboard() {
        return symbolEnMoreKeyboard;
    }

    public float getLandscapeKeyboardHeight() {
        return landscapeKeyboardHeight;
    }

    public float getPortraitKeyboardHeight() {
        return portraitKeyboardHeight;
    }

    public float getQwertyKeyboardHeight() {
        return qwertyKeyboardHeight;
    }

    /**
     * A raw fraction; getToolBarHeight is the only method here that turns it into a size.
     */
    public float getCandidateStripHeight() {
        return candidateStripHeight;
    }

    /**
     * 工具栏（空闲时的候选栏）高度，单位dp
     */
    public int getToolBarHeight() {
        // The strip fraction is scaled by SystemUtil.scaleForPortrait, divided by the density read
        // from the app object, and rounded to the nearest integer. For example, a scaled value of
        // 132 at density 3.0 gives 44, and 133 gives 44.33, which also rounds to 44.
        return Math.round(SystemUtil.scaleForPortrait(candidateStripHeight)
                / SystemUtil.getDensity(ChocolateApp.getInstance()));
    }

    public float getCandidateVertWidth() {
        return candidateVertWidth;
    }

    public float getNineKeyboardCandidateVertHeight() {
        return nineKeyboardCandidateVertHeight;
    }

    public float getCandidateVertLeftMargin() {
        return candidateVertLeftMargin;
    }

    public float getCandidateVertBottomMargin() {
        return candidateVertBottomMargin;
    }

    public float getCandidateVertItemHeight() {
        return candidateVertItemHeight;
    }

    public float getCandidateMatrixWidth() {
        return candidateMatrixWidth;
    }

    public float getCandidateMatrixHeight() {
        return candidateMatrixHeight;
    }

    public float getCandidateMatrixItemHeight() {
        return candidateMatrixItemHeight;
    }

    public float getCandidateMatrixItemVerticalSpacing() {
        return candidateMatrixItemVerticalSpacing;
    }

    public float getCandidateMatrixItemSpacing() {
        return candidateMatrixItemSpacing;
    }

    public int getFirstCandidateLeftMargin() {
        return firstCandidateLeftMargin;
    }

    public int getFirstSmartCandidateLeftMargin() {
        return firstSmartCandidateLeftMargin;
    }

    public int getSingleSmartCandidateRightMargin() {
        return singleSmartCandidateRightMargin;
    }

    public int getNormalCandidateXGap() {
        return normalCandidateXGap;
    }

    public int getSmartCandidateXGap() {
        return smartCandidateXGap;
    }

    public int getQueryCandidateXGap() {
        return queryCandidateXGap;
    }

    public int getNormalCandidateSymbolXGap() {return normalCandidateSymbolXGap;}

    public float getCandidatePressedBgRatio() {
        return candidatePressedBgRatio;
    }

    public float getCandidateVertNumKeyboardLeftMargin() {
        return candidateVertNumKeyboardLeftMargin;
    }

    public float getCandidateVertNumKeyboardWidth() {return candidateVertNumKeyboardWidth;}

    public float getHandWriteHeightFull() {
        return handWriteHeightFull;
    }

    public float getHandWriteHeight() {
        return handWriteHeight;
    }

    public int getDefaultNumCandidateGap() {
        return defaultNumCandidateGap;
    }
}
