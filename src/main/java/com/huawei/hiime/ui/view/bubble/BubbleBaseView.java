/*
 * Builds the popup bubble shown for a pressed keyboard key. It picks a bubble type from the key's
 * position and label, sizes the background pieces and the text row from theme values, and fills
 * the row with one TextView per character. showBubble is the entry point: it computes the type,
 * runs layoutBubble unless the key data matches the previous call, and then rebuilds or updates
 * the text. Layout leaves the bubble size and arrow offsets in fields that getBubbleX and
 * getBubbleY use for placement. updateSelectedIndexByX and selectIndex move the highlight and
 * report the chosen text.
 */
package com.huawei.hiime.ui.view.bubble;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.Keyboard;
import com.huawei.hiime.LatinIME;
import com.huawei.hiime.R;
import com.huawei.hiime.ui.theme.BubbleTheme;
import com.huawei.hiime.util.KeyClickEffectUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SystemUtil;

public class BubbleBaseView extends FrameLayout {
    /**
     * Type codes set by computeBubbleType and dispatched by layoutBubble: 1, 2, 10, 11 and 12 go
     * to the side layout; 4, 5, 6, 7 and 13 to the centred layout; the rest, including 8, 9 and
     * 14, to the simple layout.
     */
    private static final int BUBBLE_TYPE_1 = 1;
    private static final int BUBBLE_TYPE_2 = 2;
    private static final int BUBBLE_TYPE_4 = 4;
    private static final int BUBBLE_TYPE_5 = 5;
    private static final int BUBBLE_TYPE_6 = 6;
    private static final int BUBBLE_TYPE_7 = 7;
    /**
     * 普通气泡+靠左
     */
    private static final int BUBBLE_TYPE_8 = 8;
    /**
     * 普通气泡+靠右
     */
    private static final int BUBBLE_TYPE_9 = 9;
    private static final int BUBBLE_TYPE_10 = 10;
    private static final int BUBBLE_TYPE_11 = 11;
    /**
     * 普通气泡
     */
    private static final int BUBBLE_TYPE_12 = 12;
    /**
     * 多字符普通气泡
     */
    private static final int BUBBLE_TYPE_13 = 13;
    /**
     * 居中气泡
     */
    private static final int BUBBLE_TYPE_14 = 14;

    private static final String TAG = "BubbleBaseView";
    protected Typeface typeface;
    protected int normalTextColor;
    protected int selectedTextColor;
    /**
     * Inflating with this view as parent attaches the layout and returns this view itself.
     */
    protected ViewGroup bubbleRootView = null;
    /**
     * Row that holds one TextView per item; child indexes are the same indexes used by
     * currentIndex and selectedIndex.
     */
    protected ViewGroup bubbleContainer = null;
    protected BubbleTheme theme = null;
    // 该键盘气泡支持的字符总数
    protected int textCount = 0;
    /**
     * Distance from the bubble's left edge to the point that getBubbleX places over the key's
     * horizontal centre; every layout method sets it.
     */
    protected int arrowOffsetX = 0;
    /**
     * getBubbleY subtracts this from the key's bottom plus yOffset to get the bubble's top.
     */
    protected int arrowOffsetY = 0;
    protected int bubbleWidth = 0;
    protected int bubbleHeight = 0;
    protected int yOffset = 0;
    protected int bottomPadding = 0;
    /**
     * Copied from showBubble's arguments; isSpecialKey routes type choice to getSpecialBubbleType,
     * and isSingleBubble makes layoutSideBubble use the fixed single layout.
     */
    private boolean isSpecialKey = false;
    private boolean isSingleBubble = false;
    private boolean isDigitKey = false;
    /**
     * Set by each showBubble call and read by the switches in the layout methods.
     */
    private int bubbleType = BUBBLE_TYPE_1;
    private View leftBg;
    private View middleBg;
    private View rightBg;
    private View allBg;
    private OnUpdateSelectViewListener selectListener = null;
    // 默认选中的index
    private int selectedIndex = 0;
    // 当前选中的index
    private int currentIndex = 0;
    // 选中的文字
    private CharSequence selectedText;
    private Drawable selectedBackground = null;
    /**
     * Key data from the previous showBubble call, used to skip relayout and to decide whether the
     * text row can be reused.
     */
    private ViewInfoCache lastViewInfo = null;
    // 横屏时键位于屏幕左半部分
    private boolean isLeftSide = false;
    // 主题中的固定宽度
    private int contentWidth = 0, edgeWidth = 0, leftPadding = 0, rightPadding = 0, itemWidth = 0;

    /**
     * Theme values are read once here, so later layouts use the theme that was active at
     * construction.
     */
    public BubbleBaseView(@NonNull Context context) {
        super(context);
        initFromTheme(context, null);
    }

    private void initFromTheme(Context context, AttributeSet attrs) {
        theme = ChocolateApp.getInstance().getThemeManager().getBubbleTheme();
        // 初始化固定宽度--一些跟theme有关的参数
        edgeWidth = theme.getBubbleSpacingWidth();
        leftPadding = theme.getSmallShadowWidth();
        rightPadding = theme.getNormalShadowWidth();
        itemWidth = theme.getBubbleTextWidth();

        typeface = ChocolateApp.getInstance().getTypefaceManager().getTypeface(Typeface.NORMAL);
        loadDimensions(context);
        inflateBubbleViews(context);
    }

    private void loadDimensions(Context context) {
        yOffset = context.getResources().getDimensionPixelOffset(R.dimen.qwerty_bubble_window_y_offset);
        normalTextColor = theme.getMultiBubbleTextColor();
        selectedTextColor = theme.getSingleBubbleTextColor();
        // The highlight drawable is loaded through the themed context, not through the context
        // that was passed in.
        selectedBackground = SystemUtil.getThemedContext().getDrawable(theme.getBubbleSelectBg());
    }

    protected void inflateBubbleViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // 单个气泡布局
        bubbleRootView = (ViewGroup) inflater.inflate(R.layout.bubble_single_view, this);

        // Side and centred layouts size all three pieces; the simple layout and the single case of
        // the side layout hide the outer two and size only middleBg.
        leftBg = bubbleRootView.findViewById(R.id.single_left_bg);
        middleBg = bubbleRootView.findViewById(R.id.single_middle_bg);
        rightBg = bubbleRootView.findViewById(R.id.single_right_bg);
        bubbleContainer = (ViewGroup) bubbleRootView.findViewById(R.id.single_bubble_container);
        allBg = bubbleRootView.findViewById(R.id.all_bg);
    }

    /**
     * Special keys use the position-based 8/9/14 choice. Otherwise the key's left edge picks the
     * screen half and the label length picks single or multi; for single labels, the fit test then
     * picks an edge type (1 or 2) over 12; for multi labels, it picks 4 or 5 over 13. E.g. a key
     * in the left half with a one-character label that passes fitsLeftSide gets 1.
     */
    private int computeBubbleType(Keyboard.Key key, CharSequence keyLabel) {
        int type;
        if (this.isSpecialKey) {
            type = getSpecialBubbleType(key);
        } else {
            if (isKeyInLeftHalf(key)) {
                if (isSingleChar(keyLabel)) {
                    if (fitsLeftSide(key, keyLabel)) {
                        type = BUBBLE_TYPE_1;
                    } else {
                        type = BUBBLE_TYPE_12;
                    }
                } else {
                    if (fitsLeftSide(key, keyLabel)) {
                        type = BUBBLE_TYPE_4;
                    } else {
                        type = BUBBLE_TYPE_13;
                    }
                }
            } else {
                if (isSingleChar(keyLabel)) {
                    if (fitsRightSide(key, keyLabel)) {
                        type = BUBBLE_TYPE_2;
                    } else {
                        type = BUBBLE_TYPE_12;
                    }
                } else {
                    if (fitsRightSide(key, keyLabel)) {
                        type = BUBBLE_TYPE_5;
                    } else {
                        type = BUBBLE_TYPE_13;
                    }
                }
            }
        }
        return type;
    }

    /**
     * 是否是单字符气泡
     */
    private static boolean isSingleChar(CharSequence text) {
        // A null label counts as single, so it takes the single-character branches.
        return (text == null || text.length() <= 1);
    }

    /**
     * Tests bit 1 of edgeFlags; the text argument is not read.
     */
    public static boolean hasPrimaryFlag(Keyboard.Key key, CharSequence text) {
        if (key == null) {
            return false;
        }
        return (key.edgeFlags & 1) != 0;
    }

    /**
     * Tests bit 2 of edgeFlags; the text argument is not read.
     */
    public static boolean hasSecondaryFlag(Keyboard.Key key, CharSequence text) {
        if (key == null) {
            return false;
        }
        return (key.edgeFlags & 2) != 0;
    }

    /**
     * True for any two-character label; otherwise true when key.x is less than leftPadding plus
     * the single edge width, with key.width added for longer labels. E.g. leftPadding 10 and edge
     * 30 with key.x 25 give 25 < 40, so true. Also overwrites contentWidth.
     */
    public boolean fitsLeftSide(Keyboard.Key key, CharSequence label) {
        if (key == null || label == null) {
            return false;
        }
        if (label.length() == 2) {
            return true;
        }
        int keyWidth;
        if (label.length() <= 1) {
            contentWidth = theme.getSingleEdgeWidth();
            keyWidth = leftPadding + contentWidth;
        } else {
            contentWidth = theme.getMultiEdgeWidth();
            keyWidth = leftPadding + contentWidth + key.width;
        }

        return key.x < keyWidth;
    }

    /**
     * Uses the space from the key's right edge to the screen edge: screen 1080, key.x 1000 and
     * width 60 leave 20, which is below leftPadding 10 plus edge 30, so true. Two-character labels
     * are always true.
     */
    public boolean fitsRightSide(Keyboard.Key key, CharSequence label) {
        if (key == null | label == null) {
            return false;
        }
        if (label.length() == 2) {
            return true;
        }
        int screenWidth = ChocolateApp.getInstance().getScreenWidth();
        int keyWidth;
        int rightSpace = screenWidth - key.x - key.width;
        if (label.length() <= 1) {
            contentWidth = theme.getSingleEdgeWidth();
            keyWidth = leftPadding + contentWidth;
        } else {
            contentWidth = theme.getMultiEdgeWidth();
            keyWidth = leftPadding + contentWidth + key.width;
        }

        return rightSpace < keyWidth;
    }

    /**
     * Only the key's left edge is compared, so a key that starts left of the middle counts as left
     * even when it crosses it.
     */
    public boolean isKeyInLeftHalf(Keyboard.Key key) {
        int screenWidth = ChocolateApp.getInstance().getScreenWidth();
        return key.x < screenWidth / 2;
    }

    /**
     * Splits the screen at width times a theme ratio: keys ending before that line get 8, keys
     * starting after it get 9, and keys spanning it get 14. E.g. screen 1000 and ratio 0.5: key
     * 300..400 gives 8, 600..700 gives 9, 450..550 gives 14. In landscape, keys ending in the left
     * half use a second ratio and set isLeftSide for layoutSimpleBubble.
     */
    public int getSpecialBubbleType(Keyboard.Key key) {
        int screenWidth = ChocolateApp.getInstance().getScreenWidth();
        int keyRight = key.x + key.width;
        int type;
        float ratio = theme.getNineMultiMiddleKey();
        // 横屏左边符号气泡单独处理
        if (SystemUtil.isLandscape() && keyRight < screenWidth / 2) {
            ratio = theme.getNineMultiNumMiddleKey();
            isLeftSide = true;
        } else {
            isLeftSide = false;
        }
        float edge = screenWidth * ratio;
        if (keyRight < edge) {
            // 靠左
            type = BUBBLE_TYPE_8;
        } else if (key.x > edge) {
            // 靠右
            type = BUBBLE_TYPE_9;
        } else {
            // 居中
            type = BUBBLE_TYPE_14;
        }
        return type;
    }

    /**
     * 单气泡布局
     */
    private void layoutSingleBubble(Keyboard.Key key, CharSequence label) {
        // Fixed-size bubble from the slide window dimensions: the whole background is centred,
        // middleBg takes the full size, and the text row is centred below a top margin.
        FrameLayout.LayoutParams blackBgLayoutParams = (LayoutParams) allBg.getLayoutParams();
        bubbleWidth = theme.getSlideWindowWidth();
        bubbleHeight = theme.getSlideWindowHeight();
        bottomPadding = theme.getShadowOffsetY();
        int black_bg = theme.getNineKeyPopupBg();
        // 背景布局固定为正中
        blackBgLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        allBg.setLayoutParams(blackBgLayoutParams);
        // 居中布局
        setViewSizeAndBackground(middleBg, bubbleWidth, bubbleHeight, black_bg);
        // 文本层布局
        setViewLayout(bubbleContainer, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, new Rect(0, theme.getSingleTextEdgeMarginTop(), 0, 0));

        int keyLeft = key.x;
        int keyRight = keyLeft + key.width;
        // Space from the key's left edge to the screen edge, plus the key gap.
        int rightBlank = ChocolateApp.getInstance().getScreenWidth() - keyLeft + key.gap;

        // The arrow shifts by half a key toward the side where the bubble cannot be centred:
        // bubble 200 and key width 80 give 60 for a key ending before x 200, 140 near the right
        // edge, and 100 otherwise.
        if (keyRight < bubbleWidth) {
            // key太靠左
            arrowOffsetX = Math.round((1.0F * bubbleWidth) / 2) - key.width / 2;
        } else if (rightBlank < bubbleWidth) {
            // key太靠右
            arrowOffsetX = Math.round((1.0F * bubbleWidth) / 2) + key.width / 2;
        } else {
            // 正中间
            arrowOffsetX = Math.round((1.0F * bubbleWidth) / 2);
        }
        // With getBubbleY the bubble's top lands at key.y - bubbleHeight + bottomPadding, so its
        // bottom overlaps the key's top by the shadow offset.
        arrowOffsetY = bubbleHeight + key.height + yOffset - bottomPadding;
    }

    private void layoutSideBubble(Keyboard.Key key, CharSequence label) {
        int keyWidth = key.width;
        int leftBgWidth = 0;
        int rightBgWidth = 0;
        int leftBgBackground;
        int middleBgBackground;
        int rightBgBackground;
        int textMargin = theme.getSingleTextEdgeMarginTop();
        contentWidth = theme.getSingleEdgeWidth();
        // 单气泡时隐藏左右背景
        leftBg.setVisibility(isSingleBubble ? View.GONE : View.VISIBLE);
        rightBg.setVisibility(isSingleBubble ? View.GONE : View.VISIBLE);

        int leftBlank = 0;
        if (isSingleBubble) {
            // 单气泡，单独方法计算
            layoutSingleBubble(key, label);
        } else {
            // Every side type uses the same height; only the widths depend on the direction the
            // bubble extends.
            bubbleHeight = theme.getSingleBubbleBgHeight();
            // 文本容器左边距
            int containerLayoutLeft = 0;
            switch (bubbleType) {
                case BUBBLE_TYPE_1:
                    // Type 1 extends rightward. leftPadding 10, key 80, content 30 and
                    // rightPadding 20 give width 140, a right piece of 50, and an arrow at 10 + 40
                    // = 50.
                    bubbleWidth = leftPadding + keyWidth + contentWidth + rightPadding;
                    middleBgBackground = theme.getClickLeftMidBg();
                    rightBgBackground = theme.getClickLeftRightBg();
                    leftBgBackground = theme.getClickLeftLeftBg();
                    leftBlank = leftPadding;
                    rightBgWidth = bubbleWidth - leftBlank - keyWidth;
                    leftBgWidth = leftBlank;
                    containerLayoutLeft = leftBlank + (contentWidth + keyWidth - itemWidth) / 2;
                    break;
                case BUBBLE_TYPE_2:
                    // Type 2 mirrors type 1: the right piece is leftPadding wide and the left
                    // piece takes the rest, so the bubble extends leftward.
                    bubbleWidth = rightPadding + contentWidth + keyWidth + leftPadding;
                    middleBgBackground = theme.getClickRightMidBg();
                    rightBgBackground = theme.getClickRightRightBg();
                    leftBgBackground = theme.getClickRightLeftBg();
                    rightBgWidth = leftPadding;
                    leftBlank = bubbleWidth - rightBgWidth - keyWidth;
                    leftBgWidth = leftBlank;
                    containerLayoutLeft = rightPadding + (keyWidth + contentWidth - itemWidth) / 2;
                    break;
                case BUBBLE_TYPE_10:
                case BUBBLE_TYPE_11:
                case BUBBLE_TYPE_12:
                    // Symmetric: the key sits in the middle with rightPadding plus contentWidth on
                    // each side.
                    bubbleWidth = keyWidth + 2 * rightPadding + 2 * contentWidth;
                    middleBgBackground = theme.getClickMidMidBg();
                    leftBgBackground = theme.getClickMidLeftBg();
                    rightBgBackground = theme.getClickMidRightBg();
                    leftBlank = (bubbleWidth - keyWidth) / 2;
                    leftBgWidth = leftBlank;
                    rightBgWidth = leftBlank;
                    containerLayoutLeft = (bubbleWidth - itemWidth) / 2;
                    break;
                default:
                    middleBgBackground = -1;
                    leftBgBackground = -1;
                    rightBgBackground = -1;
                    leftBlank = 0;
                    break;
            }
            setViewLayout(bubbleContainer, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START, new Rect(containerLayoutLeft, textMargin, 0, 0));
            setViewSizeAndBackground(rightBg, rightBgWidth, bubbleHeight, rightBgBackground);
            setViewSizeAndBackground(leftBg, leftBgWidth, bubbleHeight, leftBgBackground);
            setViewSizeAndBackground(middleBg, keyWidth, bubbleHeight, middleBgBackground);
            // middleBg is key-wide, so the left piece width plus half the key puts the arrow over
            // the key centre.
            arrowOffsetX = leftBlank + key.width / 2;
            // With no key.height term, getBubbleY puts the bubble's bottom at key.y + key.height,
            // the key's bottom edge.
            arrowOffsetY = bubbleHeight + yOffset;
        }
    }

    /**
     * Long-press bubble for multi-character labels: computeWidth sets the width from the label
     * length, middleBg is key-wide, and the left piece is sized so the middle sits over the key.
     */
    protected void layoutCenteredBubble(Keyboard.Key key, CharSequence label) {
        leftBg.setVisibility(View.VISIBLE);
        rightBg.setVisibility(View.VISIBLE);
        int keyWidth = key.width;
        int slideWidth = keyWidth;
        int leftBgWidth = 0;
        int rightBgWidth = 0;
        int leftBgBackground = -1;
        int middleBgBackground = -1;
        int rightBgBackground = -1;
        // label must be non-null here, since its length is read directly.
        int length = label.length();

        bubbleHeight = theme.getMultiBubbleBgHeight();
        contentWidth = theme.getMultiEdgeWidth();
        int textMargin = theme.getSingleTextEdgeMarginTop();

        // 文本容器左边距
        int containerLayoutLeft = 0;

        switch (bubbleType) {
            case BUBBLE_TYPE_4:
                // 靠左->右
                computeWidth(length, edgeWidth, itemWidth, contentWidth, leftPadding, rightPadding);
                leftBgBackground = theme.getHoldMidLeftBg();
                middleBgBackground = theme.getHoldMidMidBg();
                rightBgBackground = theme.getHoldMidRightBg();
                // Type 4 grows rightward: 3 items with spacing 10, item 40, content 20,
                // leftPadding 8 and rightPadding 12 give 20 + 120 + 40 + 8 + 12 = 200; with key
                // width 60 the right piece is 132.
                leftBgWidth = leftPadding;
                rightBgWidth = bubbleWidth - leftBgWidth - keyWidth;
                containerLayoutLeft = leftBgWidth + contentWidth;
                break;
            case BUBBLE_TYPE_6:
            case BUBBLE_TYPE_7:
            case BUBBLE_TYPE_13:
                // 靠左->普通
                computeWidth(length, edgeWidth, itemWidth, contentWidth, rightPadding, rightPadding);
                leftBgBackground = theme.getHoldRightLeftBg();
                middleBgBackground = theme.getHoldRightMidBg();
                rightBgBackground = theme.getHoldRightRightBg();

                // The left piece width comes from the key's column, so the matching item lines up
                // over the key.
                leftBgWidth = computeOffsetForKey(key, itemWidth, edgeWidth, rightPadding, contentWidth);
                rightBgWidth = bubbleWidth - leftBgWidth - keyWidth;
                containerLayoutLeft = rightPadding + contentWidth;
                break;
            case BUBBLE_TYPE_5:
                // 靠右->左
                computeWidth(length, edgeWidth, itemWidth, contentWidth, rightPadding, leftPadding);
                leftBgBackground = theme.getHoldLeftLeftBg();
                middleBgBackground = theme.getHoldLeftMidBg();
                rightBgBackground = theme.getHoldLeftRightBg();
                // Type 5 mirrors type 4: the right piece is leftPadding wide and the left piece
                // takes the rest.
                rightBgWidth = leftPadding;
                leftBgWidth = bubbleWidth - rightBgWidth - keyWidth;
                containerLayoutLeft = rightPadding + contentWidth;
                break;
            default:
                break;
        }

        setViewLayout(bubbleContainer, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START, new Rect(containerLayoutLeft, textMargin, 0, 0));

        setViewSizeAndBackground(rightBg, rightBgWidth, bubbleHeight, rightBgBackground);
        setViewSizeAndBackground(leftBg, leftBgWidth, bubbleHeight, leftBgBackground);
        setViewSizeAndBackground(middleBg, slideWidth, bubbleHeight, middleBgBackground);

        arrowOffsetY = bubbleHeight + yOffset;
        // For a type not in the switch, both outer pieces stay zero-wide and bubbleWidth keeps its
        // earlier value.
        arrowOffsetX = leftBgWidth + key.width / 2;
    }

    /**
     * 简单布局--单层气泡
     */
    protected void layoutSimpleBubble(Keyboard.Key key, CharSequence label) {
        // Single-piece bubble for special keys: only middleBg is shown, with its width from
        // computeWidth; the arrow depends on the 8/9/14 type and on isLeftSide from
        // getSpecialBubbleType.
        int screenWidth = ChocolateApp.getInstance().getScreenWidth();
        int middleBgBackground = theme.getNineKeyPopupBoxBg();
        leftBg.setVisibility(View.GONE);
        rightBg.setVisibility(View.GONE);

        int length = label.length();
        bubbleHeight = theme.getNineMultiLandBgWidth();
        contentWidth = theme.getMultiEdgeWidth();
        computeWidth(length, edgeWidth, itemWidth, contentWidth, rightPadding, rightPadding);
        switch (bubbleType) {
            case BUBBLE_TYPE_14:
                // 居中
                arrowOffsetX = Math.round((1.0F * bubbleWidth) / 2);
                break;
            case BUBBLE_TYPE_8:
                // 靠左
                if (SystemUtil.isLandscape()) {
                    if (isLeftSide) {
                        // Here getBubbleX gives the keyboard view's own left edge, so the bubble
                        // is pinned to it.
                        arrowOffsetX = key.x + key.width / 2;
                    } else {
                        // The arrow is at the bubble's middle, so the bubble is centred on the
                        // key.
                        arrowOffsetX = bubbleWidth / 2;
                    }
                } else {
                    arrowOffsetX = key.x + key.width / 2;
                }
                break;
            case BUBBLE_TYPE_9:
                // 靠右
                if (SystemUtil.isLandscape() && isLeftSide) {
                    arrowOffsetX = bubbleWidth / 2;
                } else {
                    // getBubbleX then gives winX + screenWidth - bubbleWidth, so the right edge
                    // sits at the screen width: screen 1080 and bubble 300 put the left edge at
                    // winX + 780.
                    arrowOffsetX = key.x + key.width / 2 - screenWidth + bubbleWidth;
                }
                break;
            default:
                break;
        }
        setViewSizeAndBackground(middleBg, bubbleWidth, bubbleHeight, middleBgBackground);
        setViewLayout(bubbleContainer, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, new Rect(0, theme.getNineMultiTextMarginTop(), 0, 0));
        // With getBubbleY the bubble's bottom lands at key.y, directly above the key.
        arrowOffsetY = bubbleHeight + key.height + yOffset;
    }

    public void layoutBubble(Keyboard.Key key, CharSequence label) {
        if (isMultiLineType(bubbleType)) {
            // 左右气泡排版
            layoutSideBubble(key, label);
        } else if (bubbleType == BUBBLE_TYPE_4 || bubbleType == BUBBLE_TYPE_5 || bubbleType == BUBBLE_TYPE_6 || bubbleType == BUBBLE_TYPE_7 || bubbleType == BUBBLE_TYPE_13) {
            layoutCenteredBubble(key, label);

        } else {
            // 单层气泡排版
            layoutSimpleBubble(key, label);
        }
    }

    /**
     * Resets the counters and selectedText; a partial clear keeps the existing TextViews so
     * fillBubbleText can reuse the first one.
     */
    private void clearBubbleViews(boolean partial) {
        textCount = 0;
        currentIndex = 0;
        selectedText = null;
        if (partial) {
            Logger.info(TAG, "no need to remove all keys:");
        } else {
            if (bubbleContainer != null) {
                bubbleContainer.removeAllViews();
            }
        }
    }

    /**
     * 构建气泡并进行显示
     */
    public void showBubble(Keyboard.Key key, CharSequence label, boolean isSingle, boolean isSpecial, OnUpdateSelectViewListener listener) {
        // Order matters: the flags are set before computeBubbleType reads isSpecialKey, and
        // bubbleType is stored before layoutBubble reads it.
        this.isSpecialKey = isSpecial;
        this.isSingleBubble = isSingle;
        // key.codes must be non-empty; codes 48 to 57 are the ASCII digits.
        this.isDigitKey = key.codes[0] >= 48 && key.codes[0] <= 57;
        this.selectListener = listener;
        ViewInfoCache info = new ViewInfoCache();
        info.isSpecialKey = isSpecial;
        info.isSingleBubble = isSingle;
        info.isDigitKey = isDigitKey;
        bubbleType = computeBubbleType(key, label);
        info.bubbleType = bubbleType;
        info.keyX = key.x;
        info.keyY = key.y;
        info.keyWidth = key.width;
        info.keyHeight = key.height;
        info.labelLength = label == null ? 0 : label.length();
        // 特殊键重新layout；普通键如果两次的布局信息一样，无需重新layout
        if (isSpecial || !info.isSameAs(lastViewInfo)) {
            layoutBubble(key, label);
        }
        // The row is only updated, not rebuilt, when this call and the previous one both use
        // side-layout types with the same single flag.
        boolean allowsFastDelete = !isSpecial && info.isSimilarTo(lastViewInfo);
        clearBubbleViews(allowsFastDelete);
        fillBubbleText(key, label, allowsFastDelete);
        // Stored last so the next call compares against this one.
        lastViewInfo = info;
    }

    protected void fillBubbleText(Keyboard.Key key, CharSequence label, boolean allowsFastDelete) {
        // Without a LatinIME instance nothing is filled, and the row stays cleared.
        LatinIME latinIME = LatinIME.getLatinIME();
        if (latinIME == null) {
            return;
        }
        // For this one key text on the Chinese keyboard with a multi-character label, three fixed
        // items replace the label; textCount is set first so styleTextView sizes them as multi
        // items.
        if (key.text != null && key.text.equals("\u3002") && latinIME.mKeyboardSwitcher.isChineseKeyboard() && !isSingleChar(label)) {
            textCount = 3;
            addBubbleTextView("\u2026\u2026", false);
            addBubbleTextView("\u3002", false);
            addBubbleTextView("\u2026", false);
        } else {
            textCount = label.length();
            if (allowsFastDelete) {
                // Only child 0 is retitled with the label's first character; any other kept
                // children keep their old text. label must be non-empty.
                TextView at = (TextView) bubbleContainer.getChildAt(0);
                at.setText(String.valueOf(label.charAt(0)));
                Logger.debug(TAG, "blowUpBalloon just update,setText");
                return;
            }
            // Every item but the last gets an end margin, so spacing appears only between items.
            for (int i = 0; i < textCount; i++) {
                if (i == textCount - 1) {
                    addBubbleTextView(String.valueOf(label.charAt(i)), true);
                } else {
                    addBubbleTextView(String.valueOf(label.charAt(i)), false);
                }
            }
        }
    }

    private void styleTextView(TextView textView, CharSequence text) {
        TextPaint paint = textView.getPaint();
        paint.setTypeface(typeface);
        // textCount must already be set: one item gets the single size and selected color, several
        // get the multi size and normal color.
        if (textCount == 1) {
            paint.setTextSize(theme.getSingleBubbleTextSize());
            textView.setTextColor(selectedTextColor);
        } else {
            paint.setTextSize(theme.getMultiBubbleTextSize());
            textView.setTextColor(normalTextColor);
        }
    }

    public int getBubbleWindowWidth() {
        return bubbleWidth;
    }

    public int getBubbleWindowHeight() {
        return bubbleHeight;
    }

    private void addBubbleTextView(CharSequence text, boolean isEnd) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (!isEnd) {
            int endPad = theme.getBubbleTextMargin();
            layoutParams.setMargins(0, 0, endPad, 0);
        }
        textView.setLayoutParams(layoutParams);
        textView.setText(text);
        // Each item is itemWidth wide, the same unit that updateSelectedIndexByX uses to turn
        // slide distance into steps.
        textView.setWidth(itemWidth);
        textView.setHeight(theme.getBubbleTextHeight());
        styleTextView(textView, text);
        bubbleContainer.addView(textView);
    }

    /**
     * 气泡在窗口中的x坐标
     */
    public int getBubbleX(View keyboardView, Keyboard.Key key) {
        int[] windowLocation = new int[2];
        keyboardView.getLocationInWindow(windowLocation);
        // 键的中心点
        return windowLocation[0] + key.x + key.width / 2 - arrowOffsetX;
    }

    // 气泡在窗口中的y坐标
    public int getBubbleY(View keyboardView, Keyboard.Key key) {
        int[] windowLocation = new int[2];
        keyboardView.getLocationInWindow(windowLocation);
        // The point yOffset below the key's bottom, minus arrowOffsetY, gives the bubble's top.
        return windowLocation[1] + key.y + key.height + yOffset - arrowOffsetY;
    }

    /**
     * 设置控件的宽高与背景资源
     */
    private void setViewSizeAndBackground(View view, int width, int height, int bgColor) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        params.width = width;
        view.setLayoutParams(params);
        // bgColor is a drawable resource id, not a color value.
        view.setBackgroundResource(bgColor);
    }

    private void setViewLayout(View view, int width, int height, int gravity, Rect margin) {
        // The view's params must be FrameLayout params or this cast fails.
        LayoutParams lpOfSingle = (LayoutParams) view.getLayoutParams();
        lpOfSingle.height = height;
        lpOfSingle.width = width;
        lpOfSingle.gravity = gravity;
        if (margin != null) {
            lpOfSingle.setMargins(margin.left, margin.top, margin.right, margin.bottom);
        }
        view.setLayoutParams(lpOfSingle);
    }

    /**
     * 根据滑动距离更新选中项
     *
     * @param startX 多排:initTx,单排:down的坐标x
     * @param flag   true:startX作为基准参考值滑动计算，false则相对默认选中项计算
     */
    public void updateSelectedIndexByX(int selectedX, int startX, boolean flag) {
        // Each step is one item plus its margin; with flag false the step is 70% and the count
        // starts from selectedIndex. E.g. item 40, margin 10, flag false: step 35, and 80 px right
        // gives 2, plus selectedIndex 1 gives 3, clamped to textCount - 1.
        if (1 == textCount) {
            return;
        }
        if (bubbleContainer == null) {
            return;
        }
        // 滑动一个按钮的距离：按钮+margin
        int min = itemWidth + theme.getBubbleTextMargin();
        if (!flag) {
            min = (int) (min * 0.7f);
        }
        int offsetX = selectedX - startX;
        int dex = 0;
        // Moves shorter than one step give 0; division truncates toward zero, so -40 with step 35
        // gives -1, which clamps to 0.
        if (Math.abs(offsetX) >= min) {
            dex = offsetX / min;
        }
        if (!flag) {
            // 相对默认选中项偏移
            dex += selectedIndex;
        }
        int index;
        if (dex < 0) {
            index = 0;
        } else if (dex >= textCount) {
            index = textCount - 1;
        } else {
            index = dex;
        }
        // 气泡滑动在原来的一个的不做显示处理，避免闪烁
        int oldIndex = currentIndex;
        // Returning on an unchanged index avoids restyling and vibration.
        if (index == oldIndex) {
            return;
        }

        TextView oldView = (TextView) bubbleContainer.getChildAt(oldIndex);
        if (oldView == null) {
            return;
        }
        TextView newView = (TextView) bubbleContainer.getChildAt(index);
        switchSelectedView(oldView, newView, index);
    }

    /**
     * 切换选中键的相关视图
     */
    private void switchSelectedView(TextView oldView, TextView newView, int index) {
        // Each setItemStyle call notifies the listener, first with the old item's text and then
        // with the new one, so selectedText ends as the new item's text.
        setItemStyle(oldView, normalTextColor, null);
        setItemStyle(newView, Color.WHITE, selectedBackground);
        currentIndex = index;
        // 滑动切换时触发震动
        KeyClickEffectUtil.vibrateByPreference();
    }

    /**
     * 选中指定位置，并记为默认选中项
     */
    public void selectIndex(int index) {
        // Highlights the item without clearing an earlier highlight and without vibrating, and
        // makes it the base for relative sliding.
        if (bubbleContainer == null) {
            return;
        }
        TextView textView = (TextView) bubbleContainer.getChildAt(index);
        if (textView == null) {
            return;
        }
        setItemStyle(textView, Color.WHITE, selectedBackground);
        currentIndex = index;
        selectedIndex = index;
    }

    /**
     * The parameters shadow fields with the same names. A null drawable makes the background
     * transparent. Every call records the view's text and notifies the listener.
     */
    private void setItemStyle(TextView view, int normalTextColor, Drawable selectedBackground) {
        if (view == null) {
            return;
        }
        view.setTextColor(normalTextColor);
        if (selectedBackground != null) {
            view.setBackground(selectedBackground);
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        selectedText = view.getText();
        if (selectListener != null) {
            // 通知选中文字变化
            selectListener.onSelectedTextChanged(selectedText);
        }
    }

    /**
     * 计算气泡宽度
     */
    private void computeWidth(int len, int margin, int textWidth, int padding, int leftPlus, int rightPlus) {
        // 字+间隔+内边距
        bubbleWidth = (len - 1) * margin + len * textWidth + 2 * padding + leftPlus + rightPlus;
    }

    /**
     * Returns the left piece width that puts the key's column under the key. The column is the
     * last character of popupCharacters read as a digit; it is 0 when that character is not a
     * digit or the string has length 1. E.g. column 2, item 40, spacing 10, side 12, content 20
     * and key 60 give 100 + 32 - 10 = 122.
     */
    private int computeOffsetForKey(Keyboard.Key key, int outsideWidth, int spacing, int sidePadding, int contentWidth) {
        // 背景左移宽度
        int leftOffset = sidePadding + contentWidth;

        if (key != null && key.label != null) {
            // 取键字符串末位数字作为列序号，使背景对准该键
            CharSequence label = key.popupCharacters;
            int digit = 0;
            if (null != label && label.length() != 1) {
                char lastChar = label.charAt(label.length() - 1);

                try {
                    digit = Integer.parseInt(String.valueOf(lastChar));
                } catch (NumberFormatException nfe) {
                }
            }

            int base = outsideWidth + spacing;

            leftOffset = digit * base + sidePadding + contentWidth - (key.width - outsideWidth) / 2;

            // A negative result falls back to sidePadding alone.
            if (leftOffset < 0) {
                leftOffset = sidePadding;
            }
        }
        return leftOffset;
    }


    /**
     * 文本容器在屏幕上的可见区域
     */
    public Rect getGlobalTextContainerRect() {
        Rect rect = new Rect();
        bubbleContainer.getGlobalVisibleRect(rect);
        return rect;
    }

    /**
     * True for exactly the types layoutSideBubble handles; isSimilarTo also uses it to allow fast
     * text updates.
     */
    private static boolean isMultiLineType(int bubbleType) {
        switch (bubbleType) {
            case BUBBLE_TYPE_1:
            case BUBBLE_TYPE_2:
            case BUBBLE_TYPE_10:
            case BUBBLE_TYPE_11:
            case BUBBLE_TYPE_12:
                return true;
            default:
                return false;
        }
    }

    /**
     * Called with the text of each item that setItemStyle restyles.
     */
    public interface OnUpdateSelectViewListener {
        void onSelectedTextChanged(CharSequence src);
    }

    /**
     * 布局信息缓存，用于避免重复重新布局
     */
    static class ViewInfoCache {
        boolean isSpecialKey;
        boolean isSingleBubble;
        boolean isDigitKey;
        int bubbleType = -1;
        int keyX;
        int keyY;
        int keyWidth;
        int keyHeight;
        int labelLength;

        /**
         * showBubble skips relayout for a non-special key only when every recorded field matches.
         */
        boolean isSameAs(ViewInfoCache other) {
            if (other == null) {
                return false;
            }
            return isSpecialKey == other.isSpecialKey && isSingleBubble == other.isSingleBubble && isDigitKey == other.isDigitKey && bubbleType == other.bubbleType
                    && keyX == other.keyX && keyY == other.keyY && keyWidth == other.keyWidth && keyHeight == other.keyHeight && labelLength == other.labelLength;
        }

        /**
         * Looser than isSameAs: only the side-layout family and the single flag must match, so a
         * different key can still reuse the row.
         */
        boolean isSimilarTo(ViewInfoCache other) {
            if (other == null) {
                return false;
            }
            return isMultiLineType(bubbleType) && isMultiLineType(other.bubbleType) && isSingleBubble == other.isSingleBubble;
        }
    }
}
