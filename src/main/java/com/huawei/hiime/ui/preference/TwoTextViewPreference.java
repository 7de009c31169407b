/*
 * Preference row with a left and a right text view whose texts can be set before or after the
 * views exist. The setters keep the text in fields and apply it at once when the view is present,
 * and onBindView reapplies the kept texts each time the row is bound.
 */
package com.huawei.hiime.ui.preference;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.hiime.R;

public class TwoTextViewPreference extends Preference {

    /**
     * Kept so a text set before onCreateView still appears on the next bind.
     */
    private String leftText;

    private String rightText;

    private TextView leftView;

    private TextView rightView;

    public TwoTextViewPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public TwoTextViewPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TwoTextViewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoTextViewPreference(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        leftView = view.findViewById(R.id.left_tv);
        rightView = view.findViewById(R.id.right_tv);
        return view;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // An empty or null kept text is not applied on bind, so the view keeps its current or
        // layout text.
        if (leftView != null && !TextUtils.isEmpty(leftText)) {
            leftView.setText(leftText);
        }
        if (rightView != null && !TextUtils.isEmpty(rightText)) {
            rightView.setText(rightText);
        }
    }

    public void setLeftText(String text) {
        leftText = text;
        // Before onCreateView there is no view yet, and the text waits for onBindView.
        if (leftView == null) {
            return;
        }
        leftView.setText(text);
    }

    public void setRightText(String text) {
        rightText = text;
        if (rightView == null) {
            return;
        }
        rightView.setText(text);
    }
}
