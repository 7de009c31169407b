/*
 * Handwriting pen color picker backed by a radio group whose selection mirrors the pen color state
 * in Settings. onCreateView finds the group and listens to it, onBindView restores the stored
 * state into the group, and onCheckedChanged writes a state from 0 to 5 for each of six buttons.
 * The ready flag orders these steps: check changes are ignored until the first restore has run.
 */
package com.huawei.hiime.ui.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.huawei.hiime.R;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.util.Logger;

/**
 * Preference with RadioGroup View. Used for pen color setting.
 */
public class PenColorPreference extends Preference implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup colorGroup = null;

    /**
     * False until restoreSelection has run once and never cleared afterwards, so the check change
     * caused by the first restore is not written back.
     */
    private boolean ready;

    public PenColorPreference(Context context) {
        super(context);
    }

    public PenColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PenColorPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PenColorPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View root = super.onCreateView(parent);
        colorGroup = root.findViewById(R.id.pen_color_radio_group);
        colorGroup.setOnCheckedChangeListener(this);
        return root;
    }

    /**
     * get selection.
     */
    private void restoreSelection() {
        int select = Settings.getInstance().getHandWritePenColorState();
        Logger.info("PenColorPreference", "state:" + select);
        // A negative state leaves the group as laid out. State n is read as the RadioButton at
        // child index 2n, e.g. state 3 checks child 6, so the buttons must sit at even child
        // indexes or the cast fails.
        if (select >= 0) {
            ((RadioButton) colorGroup.getChildAt(select * 2)).setChecked(true);
        }
        ready = true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        new Exception().printStackTrace();
        StringBuilder sb = new StringBuilder();
        sb.append("enabled:");
        sb.append(isEnabled());
        Logger.info("PenColorPreference", sb.toString());
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Restoring on every bind keeps the group in step with Settings whenever the row is
        // rebound; it relies on colorGroup from onCreateView.
        restoreSelection();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (!ready) {
            return;
        }
        Settings settings = Settings.getInstance();
        // Ids other than the six pen color buttons leave the stored state unchanged.
        switch (checkedId) {
            case R.id.pen_color_zero_rb:
                settings.setHandWritePenColorState(0);
                break;
            case R.id.pen_color_one_rb:
                settings.setHandWritePenColorState(1);
                break;
            case R.id.pen_color_two_rb:
                settings.setHandWritePenColorState(2);
                break;
            case R.id.pen_color_three_rb:
                settings.setHandWritePenColorState(3);
                break;
            case R.id.pen_color_four_rb:
                settings.setHandWritePenColorState(4);
                break;
            case R.id.pen_color_five_rb:
                settings.setHandWritePenColorState(5);
                break;
            default:
                break;
        }
    }
}
