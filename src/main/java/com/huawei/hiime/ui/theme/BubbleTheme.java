/*
 * Holds the sizes, text colours and drawable resource ids used to draw key-press bubbles, nine-key
 * popups and the item panel. Nothing is read until build is called. Before that, the getters
 * return the initial values, which are -1 for drawables and item sizes and 0 for the rest. build
 * reads from the application resources, stores the fields that do not depend on orientation, and
 * then takes one of two branches to fill the portrait or landscape values. Orientation is checked
 * only inside build, so the values do not follow a later rotation unless build runs again.
 */
package com.huawei.hiime.ui.theme;

import android.content.Context;
import android.content.res.Resources;

import com.huawei.hiime.R;
import com.huawei.hiime.util.SystemUtil;

/**
 * key泡泡属性
 *
 */
public class BubbleTheme {

    /**
     * Heights, margins, widths and offsets are in pixels, and the colour fields hold resolved
     * colour ints.
     */
    private int multiBubbleBgHeight;
    private int bubbleTextMargin;
    private int singleBubbleTextSize;
    private int smallShadowWidth;
    private int normalShadowWidth;
    private int singleEdgeWidth;
    private int multiEdgeWidth;
    private int bubbleSpacingWidth;
    private int singleBubbleTextColor;
    private int multiBubbleTextSize;
    private int multiBubbleTextColor;
    private int bubbleTextWidth;
    private int bubbleTextHeight;
    private int singleTextEdgeMarginTop;
    private int singleBubbleBgHeight;
    private int slideWindowWidth;
    private int slideWindowHeight;
    private int shadowOffsetY;
    /**
     * Drawable fields store resource ids, not loaded drawables. The -1 start value is what callers
     * get if they read them before build.
     */
    private int clickMidLeftBg = -1;
    private int clickMidRightBg = -1;
    private int clickMidMidBg = -1;
    private int clickLeftLeftBg = -1;
    private int clickLeftRightBg = -1;
    private int clickLeftMidBg = -1;
    private int nineKeyPopupBg = -1;
    private int clickRightLeftBg = -1;
    private int clickRightRightBg = -1;
    private int clickRightMidBg = -1;
    private int holdMidLeftBg = -1;
    private int holdMidRightBg = -1;
    private int holdMidMidBg = -1;
    private int holdLeftLeftBg = -1;
    private int holdLeftRightBg = -1;
    private int holdLeftMidBg = -1;
    private int holdRightLeftBg = -1;
    private int holdRightRightBg = -1;
    private int holdRightMidBg = -1;
    private int nineKeyPopupBoxBg = -1;
    private int bubbleSelectBg = -1;
    /**
     * The nine-key text margin and landscape width start at 0 and are filled by build.
     */
    private int nineMultiTextMarginTop = 0;
    private int nineMultiLandBgWidth = 0;
    /**
     * Item panel sizes start at -1 until build sets them.
     */
    private int skbItemWidth = -1;
    private int skbItemHeight = -1;
    private int skbItemGap = -1;
    private int skbHintPaddingBottom = -1;
    private int skbEnItem = -1;
    private int skbBoItem = -1;
    private int skbHandwritingItem = -1;
    private int skbNineKeyItem = -1;
    private int skbPhoneticItem = -1;
    private int skbSettingItem = -1;
    private int skbStrokeItem = -1;
    private int skbEmotionItem = -1;
    /**
     * Item text sizes and spacings start at 0 until build sets them.
     */
    private int skbItemTextSize = 0;
    private int skbItemTextSizeSmall = 0;
    private int skbItemTextPaddingBottom = 0;
    private int skbItemTextMarginTop = 0;
    // 九宫格候选词中间位置
    private float nineMultiMiddleKey = 0.0F;
    // 九宫格数字横屏中间位置
    private float nineMultiNumMiddleKey = 0.0F;

    /**
     * build all resources
     */
    public void build() {
        // Resources come from the application context, so build needs no caller context or view.
        Context context = SystemUtil.getAppContext();
        Resources res = context.getResources();
        applyResources(res);
    }

    /**
     * 初始化资源
     *
     * @param res 资源
     */
    private void applyResources(Resources res) {
        // Both text colours are read from the same colour resource.
        multiBubbleTextColor = res.getColor(R.color.emui_black_alpha_80);
        singleBubbleTextColor = res.getColor(R.color.emui_black_alpha_80);
        // Only ids are stored here, and callers resolve them into drawables when they draw.
        clickMidLeftBg = R.drawable.btn_input_click_mid_left;
        clickMidRightBg = R.drawable.btn_input_click_mid_right;
        clickMidMidBg = R.drawable.btn_input_click_mid_mid;
        clickRightLeftBg = R.drawable.btn_input_click_right_left;
        clickRightRightBg = R.drawable.btn_input_26key_hold_right_right;
        clickRightMidBg = R.drawable.btn_input_click_right_mid;
        clickLeftLeftBg = R.drawable.btn_input_26key_hold_left_left;
        clickLeftRightBg = R.drawable.btn_input_click_left_right;
        clickLeftMidBg = R.drawable.btn_input_click_left_mid;
        holdMidLeftBg = R.drawable.btn_input_26key_hold_mid_left;
        holdMidRightBg = R.drawable.btn_input_26key_hold_mid_right;
        holdMidMidBg = R.drawable.btn_input_26key_hold_mid_mid;
        holdLeftLeftBg = R.drawable.btn_input_26key_hold_left_left;
        holdLeftRightBg = R.drawable.btn_input_26key_hold_left_right;
        holdLeftMidBg = R.drawable.btn_input_click_left_mid;
        holdRightLeftBg = R.drawable.btn_input_26key_hold_mid_left;
        holdRightRightBg = R.drawable.btn_input_26key_hold_right_right;
        holdRightMidBg = R.drawable.btn_input_click_right_mid;
        //9宫格上行泡泡box背景
        nineKeyPopupBoxBg = R.drawable.bg_nine_key_up_popup;
        //9宫格上行泡泡背景
        nineKeyPopupBg = R.drawable.bg_nine_key_up_popup;

        bubbleSelectBg = R.drawable.bubble_select_bg_tint;
        skbEnItem = R.drawable.skb_en_item;
        skbBoItem = R.drawable.skb_bo_item;
        skbHandwritingItem = R.drawable.skb_handwriting_item;
        skbNineKeyItem = R.drawable.skb_nine_key_item;
        skbPhoneticItem = R.drawable.skb_phonetic_item;
        skbSettingItem = R.drawable.skb_setting_item;
        skbStrokeItem = R.drawable.skb_stroke_item;
        skbEmotionItem = R.drawable.skb_emotion_item;

        // Anything that isPortrait does not report as portrait is treated as landscape.
        if (SystemUtil.isPortrait()) {
            applyPortraitResources(res);
        } else {
            applyLandscapeResources(res);
        }
        // getDimensionPixelSize rounds, and gives at least 1 pixel for a non-zero dimension, so a
        // text size never collapses to 0.
        singleBubbleTextSize = res.getDimensionPixelSize(R.dimen.qwerty_single_bubble_text_size);
        multiBubbleTextSize = res.getDimensionPixelSize(R.dimen.qwerty_multi_bubble_text_size);

        skbItemTextSize = res.getDimensionPixelSize(R.dimen.skb_item_text);
        skbItemTextSizeSmall = res.getDimensionPixelSize(R.dimen.skb_item_text_small);
        skbItemTextPaddingBottom = res.getDimensionPixelSize(R.dimen.skb_item_text_padding_bottom);
        skbItemTextMarginTop = res.getDimensionPixelSize(R.dimen.skb_item_text_margin_top);
        // getDimensionPixelOffset truncates instead. For example, 10.7 px becomes 10 here, while
        // getDimensionPixelSize would give 11.
        bubbleTextWidth = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_text_width);
        bubbleTextHeight = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_text_height);
        slideWindowHeight = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_slide_window_height);
        bubbleTextMargin = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_text_margin); // 文字边距
        nineMultiLandBgWidth = res.getDimensionPixelOffset(R.dimen.nine_multi_land_bg_width);
        nineMultiTextMarginTop = res.getDimensionPixelOffset(R.dimen.nine_multi_text_margin_top); //9宫格文本距离上边距
        skbItemWidth = res.getDimensionPixelOffset(R.dimen.skb_item_width);
        skbItemHeight = res.getDimensionPixelOffset(R.dimen.skb_item_height);
        skbItemGap = res.getDimensionPixelOffset(R.dimen.skb_item_gap); // gap
        skbHintPaddingBottom = res.getDimensionPixelOffset(R.dimen.skb_bubble_hint_container_padding_bottom);
        smallShadowWidth = res.getDimensionPixelOffset(R.dimen.bubble_shadow_small_width);
        normalShadowWidth = res.getDimensionPixelOffset(R.dimen.bubble_shadow_normal_width);
        bubbleSpacingWidth = res.getDimensionPixelOffset(R.dimen.bubble_spacing_width);

    }

    /**
     * The portrait branch sets the same fields as the landscape branch, except for
     * nineMultiNumMiddleKey. That field keeps whatever value it had: 0 at first, or the landscape
     * value from an earlier build.
     */
    private void applyPortraitResources(Resources res) { // 竖屏
        singleBubbleBgHeight = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_single_bg_height);
        multiBubbleBgHeight = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_multi_bg_height);
        singleTextEdgeMarginTop = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_single_text_edge_margintop);
        slideWindowWidth = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_slide_window_width);
        shadowOffsetY = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_y_shadow_offset);
        // With base 1, the raw fraction is stored, so a resource of 50% becomes 0.5.
        nineMultiMiddleKey = res.getFraction(R.fraction.nine_multi_port_middle_key, 1, 1);

        singleEdgeWidth = res.getDimensionPixelOffset(R.dimen.bubble_single_edge_width);
        multiEdgeWidth = res.getDimensionPixelOffset(R.dimen.bubble_multi_edge_width);
    }

    private void applyLandscapeResources(Resources res) { // 横屏
        singleBubbleBgHeight = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_single_bg_height_land);
        multiBubbleBgHeight = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_multi_bg_height_land);
        singleTextEdgeMarginTop = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_land_single_text_edge_margintop);
        slideWindowWidth = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_slide_window_width_land);
        shadowOffsetY = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_y_shadow_offset_land);

        nineMultiMiddleKey = res.getFraction(R.fraction.nine_multi_land_middle_key, 1, 1);
        // This field is only filled in landscape.
        nineMultiNumMiddleKey = res.getFraction(R.fraction.nine_multi_num_land_middle_key, 1, 1);

        singleEdgeWidth = res.getDimensionPixelOffset(R.dimen.bubble_single_edge_width_land);
        multiEdgeWidth = res.getDimensionPixelOffset(R.dimen.bubble_multi_edge_width_land);
    }

    /**
     * Resource id of the nine-key popup background, or -1 before build.
     */
    public int getNineKeyPopupBg() {
        return nineKeyPopupBg;
    }

    public int getSlideWindowWidth() {
        return slideWindowWidth;
    }

    public int getSlideWindowHeight() {
        return slideWindowHeight;
    }

    public int getShadowOffsetY() {
        return shadowOffsetY;
    }

    public int getNineMultiLandBgWidth() {
        return nineMultiLandBgWidth;
    }

    public int getNineMultiTextMarginTop() {
        return nineMultiTextMarginTop;
    }

    public int getNineKeyPopupBoxBg() {
        return nineKeyPopupBoxBg;
    }

    public int getSkbItemHeight() {
        return skbItemHeight;
    }

    /**
     * A raw fraction, read with base 1.
     */
    public float getNineMultiMiddleKey() {
        return nineMultiMiddleKey;
    }

    /**
     * Stays 0 unless a landscape build has run.
     */
    public float getNineMultiNumMiddleKey() {
        return nineMultiNumMiddleKey;
    }

    public int getBubbleSelectBg() {
        return bubbleSelectBg;
    }

    public int getMultiBubbleBgHeight() {
        return multiBubbleBgHeight;
    }

    /**
     * The hold and click getters return drawable resource ids, or -1 if build has not run.
     */
    public int getHoldMidLeftBg() {
        return holdMidLeftBg;
    }

    public int getHoldMidRightBg() {
        return holdMidRightBg;
    }

    public int getHoldMidMidBg() {
        return holdMidMidBg;
    }

    public int getHoldLeftLeftBg() {
        return holdLeftLeftBg;
    }

    public int getHoldLeftRightBg() {
        return holdLeftRightBg;
    }

    public int getHoldLeftMidBg() {
        return holdLeftMidBg;
    }

    public int getHoldRightLeftBg() {
        return holdRightLeftBg;
    }

    public int getHoldRightRightBg() {
        return holdRightRightBg;
    }

    public int getHoldRightMidBg() {
        return holdRightMidBg;
    }

    // 气泡文字边距
    public int getBubbleTextMargin() {
        return bubbleTextMargin;
    }

    public int getSingleBubbleTextSize() {
        return singleBubbleTextSize;
    }

    public int getMultiBubbleTextSize() {
        return multiBubbleTextSize;
    }

    public int getSingleBubbleTextColor() {
        return singleBubbleTextColor;
    }

    public int getMultiBubbleTextColor() {
        return multiBubbleTextColor;
    }

    public int getBubbleTextWidth() {
        return bubbleTextWidth;
    }

    public int getBubbleTextHeight() {
        return bubbleTextHeight;
    }

    public int getSingleTextEdgeMarginTop() {
        return singleTextEdgeMarginTop;
    }

    /**
     * The value depends on the orientation at the last build.
     */
    public int getSingleBubbleBgHeight() {
        return singleBubbleBgHeight;
    }

    public int getClickMidLeftBg() {
        return clickMidLeftBg;
    }

    public int getClickMidRightBg() {
        return clickMidRightBg;
    }

    public int getClickMidMidBg() {
        return clickMidMidBg;
    }

    public int getClickLeftLeftBg() {
        return clickLeftLeftBg;
    }

    public int getClickLeftRightBg() {
        return clickLeftRightBg;
    }

    public int getClickLeftMidBg() {
        return clickLeftMidBg;
    }

    public int getClickRightLeftBg() {
        return clickRightLeftBg;
    }

    public int getClickRightRightBg() {
        return clickRightRightBg;
    }

    public int getClickRightMidBg() {
        return clickRightMidBg;
    }

    /**
     * Shadow and spacing widths in truncated pixels, and 0 before build.
     */
    public int getSmallShadowWidth() {
        return smallShadowWidth;
    }

    public int getNormalShadowWidth() {
        return normalShadowWidth;
    }

    public int getBubbleSpacingWidth() {
        return bubbleSpacingWidth;
    }

    public int getSingleEdgeWidth()
    {
       return singleEdgeWidth;
    }

    public int getMultiEdgeWidth()
    {
        return multiEdgeWidth;
    }
}
