/*
 * Seek bar row for vibration strength, stored as an int through SettingDaoImpl under the
 * preference key instead of the framework's shared preferences. On bind the stored value positions
 * the bar, and each progress change stores ten times the progress and plays a vibration at that
 * value.
 */
package com.huawei.hiime.ui.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.huawei.hiime.R;
import com.huawei.hiime.model.storage.SettingDaoImpl;
import com.huawei.hiime.util.KeyClickEffectUtil;

public class VibrateSeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    private SeekBar seekBar;

    public VibrateSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public VibrateSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VibrateSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VibrateSeekBarPreference(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        seekBar = view.findViewById(R.id.seekbar);
        return view;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (seekBar != null) {
            // the stored value is ten times the seek bar progress
            seekBar.setProgress(getPersistedInt(0) / 10);
            // On the first bind the listener is attached after setProgress, so restoring the
            // stored value neither writes it back nor vibrates; on later binds it is already
            // attached.
            seekBar.setOnSeekBarChangeListener(this);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // E.g. progress 7 stores and vibrates with 70, and the next bind maps 70 back to 7.
        int value = progress * 10;
        persistInt(value);
        KeyClickEffectUtil.vibrate(value);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    protected boolean persistInt(int value) {
        // Unlike the base method this ignores shouldPersist and reports success on every call.
        SettingDaoImpl.getInstance().putInt(getKey(), value);
        return true;
    }

    @Override
    protected int getPersistedInt(int defaultReturnValue) {
        return SettingDaoImpl.getInstance().getInt(getKey(), defaultReturnValue);
    }
}
