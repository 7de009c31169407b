/*
 * Shows the composing text in a small popup above a parent view and shortens text that is wider
 * than a configured maximum. show() fits the text, applies a background chosen by keyboard type,
 * measures the content to set the window width, and then moves the open window or shows a new one.
 * updatePosition() moves the window again for a new parent Y, using the last measured width. The
 * full, unshortened text is kept in composingText, and that is what the click listener receives.
 */
package com.huawei.hiime.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.LatinIME;
import com.huawei.hiime.R;
import com.huawei.hiime.util.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComposingView extends PopupWindow {
    /**
     * Matches a run of characters in the range U+4E00 to U+9FA5, the common CJK ideographs.
     */
    private static final Pattern chinesePattern = Pattern.compile("[\u4e00-\u9fa5]+");

    private static final String[] excludedPackages = {"com.taobao.trip","com.to8to.housekeeper","sogou.mobile.explorer.huawei"};

    private View contentView;

    private TextView textView;

    private Typeface typeface;

    private String composingText = null;

    private int marginLeft = 0;

    private int marginBottom = 0;

    /**
     * Fixed popup height read from resources. Only the width follows the measured content.
     */
    private int viewHeight = 0;

    /**
     * click listener.
     *
     */
    public interface OnComposingViewClickListener {
        /**
         * on click cbk.
         *
         * @param text text
         */
        void onClick(String text);
    }

    private OnComposingViewClickListener clickListener;

    private Context context;

    public ComposingView(Context context) {
        super(context);

        this.context = context;
        initView();
        setWindowLayoutType(1001);
    }

    private void initView() {
        Resources res = context.getResources();
        contentView = View.inflate(context, R.layout.composing_view_layout, null);
        textView = (TextView)contentView.findViewById(R.id.composing_textview);
        marginLeft = res.getDimensionPixelSize(R.dimen.composing_view_margin_left);
        marginBottom = res.getDimensionPixelSize(R.dimen.composing_view_margin_bottom);
        viewHeight = res.getDimensionPixelSize(R.dimen.composing_view_height);
        int textColor = res.getColor(R.color.composing_view_font_color_t1);

        // The background depends on whether the nine-key keyboard is active. updateTheme() checks
        // this again on every show().
        if (LatinIME.getLatinIME().mKeyboardSwitcher.isNineKeyKeyboard()) {
            contentView.setBackgroundResource(R.drawable.composing_background_for_nine_keyboard);
        } else {
            contentView.setBackgroundResource(R.drawable.composing_view_background);
        }
        typeface = ChocolateApp.getInstance().getTypefaceManager().getTypeface(0);
        textView.setTypeface(typeface);
        textView.setTextColor(textColor);
        textView.setAlpha(0.7f);

        setContentView(contentView);

        // 点击外部区域时窗口不关闭
        setOutsideTouchable(false);

        setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Tapping the popup passes the full stored text to the listener, not the shortened text
        // that is displayed.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(composingText);
                }
            }
        });
    }


    /**
     * 设置监听
     * 
     * @param listener 监听
     */
    public void setClickListener(OnComposingViewClickListener listener) {
        clickListener = listener;
    }

    private void updateTheme() {
        if (contentView == null || textView == null) {
            return;
        }
        Resources res = context.getResources();
        if (LatinIME.getLatinIME().mKeyboardSwitcher.isNineKeyKeyboard()) {
            contentView.setBackgroundResource(R.drawable.composing_background_for_nine_keyboard);
        } else {
            contentView.setBackgroundResource(R.drawable.composing_view_background);
        }
        // This replaces the text color set in initView() on every show().
        textView.setTextColor(res.getColor(R.color.emui_black));
    }

    private void updateWindowLayout(boolean needInputFocus) {
        int targetLayoutType = 1001;
        if (needInputFocus) {
            targetLayoutType = 1000;
        }
        if (getWindowLayoutType() != targetLayoutType) {
            setWindowLayoutType(targetLayoutType);
        }
    }

    /**
     * 显示横屏pop
     * 
     * @param pv pop的父窗口
     * @param text 显示内容
     * @param needInputFocus 是否需要焦点
     */
    public void show(View pv, String text, boolean needInputFocus) {
        Logger.info("ComposingView", "enter showComposingView");
        // Stored before any check, so getComposingText() returns the caller's text even when
        // nothing is shown.
        this.composingText = text;
        if (pv == null || text == null) {
            return;
        }
        if ("".equals(text)) {
            hide();
            return;
        }
        // fitText can shorten the displayed text. A null or empty result hides the popup.
        text = fitText(text);
        if (text == null || "".equals(text)) {
            hide();
            return;
        }
        if (contentView == null || textView == null) {
            initView();
        }
        updateWindowLayout(needInputFocus);

        updateTheme();

        textView.setText(text);

        // Measuring the content gives the width used for the window. The height always comes from
        // viewHeight.
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int width = contentView.getMeasuredWidth();
        int height = viewHeight;
        setWidth(width);
        setHeight(height);
        int[] parentPos = {0, 0};
        pv.getLocationInWindow(parentPos);
        int x = marginLeft;
        int y = parentPos[1] - height - marginBottom;
        setAttachedInDecor(false);
        // 如果正在显示中，就更新；否则显示一个新的
        if (isShowing()) {
            update(x, y, width, height);
        } else {
            showAtLocation(pv, Gravity.NO_GRAVITY, x, y);
        }
        contentView.setVisibility(View.VISIBLE);

        Logger.info("ComposingView", "exit showComposingView");
    }

    /**
     * 关闭横屏pop窗口
     */
    public void hide() {
        hide(false);
    }

    /**
     * 关闭横屏pop窗口
     *
     * @param isCall 是否立即关闭
     */
    public void hide(boolean isCall) {
        // Dismissal is immediate only when isCall is true. Otherwise an open window with a
        // positive size is shrunk to 0 by 0 and kept.
        contentView.setVisibility(View.INVISIBLE);

        if (isCall) {
            dismiss();
        } else if (isShowing()) {
            if (getWidth() <= 0 || getHeight() <= 0) {
                return;
            }
            update(0, 0);
        }
    }

    @Override
    public void dismiss() {
        Logger.info("ComposingView", "dismiss：" + isShowing());
        super.dismiss();
    }



    /**
     * The available width is the maximum width minus the text offset on both sides. Text that fits
     * is returned unchanged. Otherwise truncateText tries first, and if it returns null or empty,
     * the start of the text is replaced by an ellipsis.
     */
    private String fitText(String data) {
        if (data == null || "".equals(data)) {
            return data;
        }
        Resources res = context.getResources();
        int maxWidth = res.getDimensionPixelOffset(R.dimen.composing_view_max_width);
        int textOffset = res.getDimensionPixelOffset(R.dimen.composing_text_view_offset);
        maxWidth = maxWidth - textOffset * 2;
        TextPaint textPaint = textView.getPaint();
        // 获取数据的宽度
        float dataWidth = textPaint.measureText(data);
        if (dataWidth <= maxWidth) {
            return data;
        }
        String text = truncateText(data, maxWidth, textPaint);
        if (text != null && !"".equals(text)) {
            return text;
        }
        // ellipsize text for START : content-0;
        return TextUtils.ellipsize(data, textPaint, maxWidth, TextUtils.TruncateAt.START).toString();
    }

    /**
     * Handles text whose first run of Chinese characters is followed by other characters. It
     * returns null when there is no Chinese run or when the text ends with that run. The loop
     * drops leading characters one at a time, at most up to four before the run's end.
     */
    private String truncateText(String data, int maxWidth, TextPaint textPaint) {
        if (data == null || "".equals(data)) {
            return data;
        }
        String result = null;
        int length = data.length();
        int cutIndex = 0;
        String cutText = "";
        // 寻找第一段中文字符
        Matcher matcher = chinesePattern.matcher(data);
        if (matcher.find()) {
            cutText = matcher.group();
        }
        cutIndex = cutText.length();
        if (cutIndex <= 0) {
            return result;
        }
        // cutIndex becomes the end of the last place the first run appears, using lastIndexOf. For
        // "你好世界abc", the run "你好世界" gives cutIndex 4 with a length of 7.
        cutIndex = data.lastIndexOf(cutText) + cutIndex;
        if (cutIndex >= length) {
            return result;
        }
        cutText = data.substring(cutIndex);
        if ("".equals(cutText)) {
            return result;
        }
        // 只处理以中文开头、尾部为其他内容的情况
        if (cutText.length() + cutIndex != length) {
            return result;
        }
        String text = data;
        float dataWidth = textPaint.measureText(data);
        int i = 0;
        // If a shorter suffix fits after at least one character is dropped, the result is the
        // original text ellipsized at the start, not the suffix itself.
        while (i <= cutIndex - 4) {
            text = data.substring(i);
            dataWidth = textPaint.measureText(text);
            if (dataWidth <= maxWidth) {
                if (i > 0) {
                    return TextUtils.ellipsize(data, textPaint, maxWidth, TextUtils.TruncateAt.START).toString();
                } else {
                    return text;
                }
            }
            i++;
        }
        // No suffix fitted, so text is the one starting four characters before cutIndex, or all
        // the data when cutIndex is under 4. "..." is added in front when cutIndex > 4, and the
        // end is ellipsized. For "一二三四五六ab…", cutIndex is 6, the text kept is "三四五六ab…", and it
        // becomes "...三四五六ab…" cut at the end.
        if (dataWidth > maxWidth) {
            if (cutIndex > 4) {
                text = "..." + text;
            }
            text = TextUtils.ellipsize(text, textPaint, maxWidth, TextUtils.TruncateAt.END).toString();
            return text;
        }
        return result;
    }

    public String getComposingText() {
        return composingText;
    }

    public void setComposingText(String composingText) {
        this.composingText = composingText;
    }

    /**
     * Uses the width from the last measure in show() and the fixed height. A hidden window is left
     * alone.
     */
    public void updatePosition(int parentY) {
        if (isShowing()) {
            int width = contentView.getMeasuredWidth();
            int height = viewHeight;
            update(marginLeft, parentY - height - marginBottom, width, height);
        }
    }
}
