/*
 * Builds a row of symbol category tabs, each showing the localized string for its resource id in a
 * fixed typeface with themed colors. Binding marks the tab at selectedIndex as selected and pads
 * the tabs so the first and last get the outer padding on their outer side. A tap goes to
 * OnItemSelectedListener with the position. The adapter does not change selectedIndex itself, so
 * the caller sets it and refreshes.
 */
package com.huawei.hiime.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.R;
import com.huawei.hiime.util.SystemUtil;
import com.huawei.hiime.util.TextUtil;

import java.util.List;
import java.util.Locale;

public class SymbolTabAdapter extends CommonAdapter<Integer> {
    private int selectedIndex;

    private OnItemSelectedListener listener;

    private Locale locale;

    public SymbolTabAdapter(int itemLayoutId, List items) {
        super(itemLayoutId, items);
    }

    @Override
    public void bindItem(ViewHolder holder, final int position, Integer item) {
        final TextView view = holder.findView(R.id.tv_symbol_tab);
        view.setTypeface(ChocolateApp.getInstance().getTypefaceManager().getTypeface(3));
        final Resources resources = view.getResources();
        final Context context = view.getContext();
        applyPadding(view, position, SystemUtil.isLandscape(), resources);
        view.setTextColor(SystemUtil.getThemedContext().getColorStateList(R.color.emoticon_navigation_tab_text_selector));
        // locale is whatever setLocale last stored, and null before any call.
        final String text = TextUtil.getLocalizedString(context, locale, item);
        if (selectedIndex == position) {
            view.setSelected(true);
        } else {
            view.setSelected(false);
        }
        // Skips setting identical text when a tab is bound again.
        if (!text.equals(view.getText())) {
            view.setText(text);
        }

        holder.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(v, position);
                }
            }
        });
    }

    /**
     * Only stores the index; rows show the new selection after they are bound again.
     */
    public void setSelectedIndex(int selectIndex) {
        this.selectedIndex = selectIndex;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private void applyPadding(View view, int position, boolean isLandScape, final Resources res) {
        float rightPadding, leftPadding;
        if (isLandScape) {
            rightPadding = getFraction(res, R.fraction.symbol_tab_right_padding_landscape);
            leftPadding = getFraction(res, R.fraction.symbol_tab_left_padding_landscape);
        } else {
            rightPadding = getFraction(res, R.fraction.symbol_tab_right_padding);
            leftPadding = getFraction(res, R.fraction.symbol_tab_left_padding);
        }
        int rightPaddingValue = SystemUtil.scaleForLandscape(rightPadding);
        int leftPaddingValue = SystemUtil.scaleForLandscape(leftPadding);
        // The outer sides of the row use the left fraction and the inner sides the right one. With
        // three tabs, position 0 gets (left, right), 1 gets (right, right) and 2 gets (right,
        // left); a single tab gets left on both sides.
        int leftValue = position == 0 ? leftPaddingValue : rightPaddingValue;
        int rightValue = position == getItemCount() - 1 ? leftPaddingValue : rightPaddingValue;
        view.setPadding(leftValue, 0, rightValue, 0);

    }

    private float getFraction(final Resources res, final int id) {
        // A base and parent base of 1 return the fraction's raw value, which is then passed to
        // scaleForLandscape.
        return res.getFraction(id, 1, 1);
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(View v, int position);
    }
}
