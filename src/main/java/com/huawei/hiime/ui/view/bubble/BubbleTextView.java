/*
 * A text view for one row of a bubble list that changes its text color and rounded background when
 * its selection state changes, with the corner shape chosen by the row's position (top, bottom or
 * middle). The constructor fixes the position and reads the theme and the primary color once.
 * After that, updateSelectedBackground picks one of six drawables and passes it, with a color, to
 * applyBackground, which also resets the padding.
 */
package com.huawei.hiime.ui.view.bubble;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.R;
import com.huawei.hiime.ui.theme.BubbleTheme;
import com.huawei.hiime.util.SystemUtil;

public class BubbleTextView extends TextView {
    enum Position {
        NORMAL,
        TOP,
        BOTTOM
    }

    /**
     * Set only in the constructor; TOP and BOTTOM choose the rounded-corner drawables, and NORMAL
     * or null chooses the drawables without rounded corners.
     */
    private Position position;

    /**
     * Text color for the unselected state; the selected state always uses white.
     */
    private int textColor;

    // current theme type, can get from theme manager
    private BubbleTheme theme = null;

    public BubbleTextView(Context context, Position position) {
        super(context);

        this.position = position;

        init(context, null);
    }

    private void init(Context context, AttributeSet attributeSet) {
        theme = ChocolateApp.getInstance().getThemeManager().getBubbleTheme();

        textColor = context.getColor(R.color.emui_primary);

        // TextView.setTextSize(float) takes scaled pixels, so this is 20 sp.
        setTextSize(20);
        setTextColor(textColor);
    }

    /**
     * Selected rows get white text, unselected rows get textColor; each branch also picks the
     * drawable that matches the position. A null position fails both comparisons and falls to the
     * last branch.
     */
    public void updateSelectedBackground(boolean isSelected) {
        if (isSelected) {
            if (position == Position.TOP) {
                applyBackground(Color.WHITE, SystemUtil.getThemedContext().getDrawable(R.drawable.round_corner_top));
            } else if (position == Position.BOTTOM) {
                applyBackground(Color.WHITE, SystemUtil.getThemedContext().getDrawable(R.drawable.round_corner_bottom));
            } else {
                applyBackground(Color.WHITE, SystemUtil.getThemedContext().getDrawable(R.drawable.round_corner_none));
            }
        } else {
            if (position == Position.TOP) {
                applyBackground(
                        textColor, SystemUtil.getThemedContext().getDrawable(R.drawable.round_corner_top_noselect));
            } else if (position == Position.BOTTOM) {
                applyBackground(textColor,
                        SystemUtil.getThemedContext().getDrawable(R.drawable.round_corner_bottom_noselect));
            } else {
                applyBackground(
                        textColor, SystemUtil.getThemedContext().getDrawable(R.drawable.round_corner_none_noselect));
            }
        }
    }

    private void applyBackground(int color, Drawable drawable) {
        setTextColor(color);
        // If no drawable is returned, the background becomes transparent rather than keeping the
        // previous background.
        if (drawable != null) {
            setBackground(drawable);
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
        // Padding is set after the background so that any padding a drawable carries does not
        // replace it; it is 20 dp left and right and 10 dp top and bottom.
        setPadding(SystemUtil.dpToPx(getContext(), 20), SystemUtil.dpToPx(getContext(), 10),
                SystemUtil.dpToPx(getContext(), 20), SystemUtil.dpToPx(getContext(), 10));
    }

    /**
     * Set text.
     *
     * @param text Text string sequence.
     */
    public void setTitle(CharSequence text) {
        this.setText(text);
    }
}
