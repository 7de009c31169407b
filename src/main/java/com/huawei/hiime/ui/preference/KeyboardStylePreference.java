/*
 * Two-option keyboard style picker whose layout has a clickable row and a radio button for each
 * style. onCreateView wires both rows to onClick and checks the button matching the style in
 * Settings. onClick moves the check and writes the new style code both to Settings and to the app
 * object, keeping the two in step.
 */
package com.huawei.hiime.ui.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.R;
import com.huawei.hiime.model.storage.prefs.Settings;

/**
 * Keyboard style preference
 */
public class KeyboardStylePreference extends Preference implements View.OnClickListener {
    /**
     * Found in onCreateView, which is also where the click listeners are attached, so onClick
     * always sees them set.
     */
    private RadioButton classicButton;
    private RadioButton pureButton;

    @Override
    protected View onCreateView(ViewGroup parent) {
        View root = super.onCreateView(parent);
        root.findViewById(R.id.classic_edition).setOnClickListener(this);
        root.findViewById(R.id.pure_edition).setOnClickListener(this);
        classicButton = root.findViewById(R.id.classic_edition_rb);
        pureButton = root.findViewById(R.id.pure_edition_rb);
        // 2 is the classic style, 1 the pure style
        int style = Settings.getInstance().getKeyboardStyle();
        // A stored code other than 1 or 2 leaves both buttons unchecked.
        classicButton.setChecked(style == 2);
        pureButton.setChecked(style == 1);
        return root;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.classic_edition:
                // Clicking the style already selected does nothing, so the style is written only
                // on a real change.
                if (!classicButton.isChecked()) {
                    classicButton.setChecked(true);
                    pureButton.setChecked(false);
                    Settings.getInstance().setKeyboardStyle(2);
                    ChocolateApp.getInstance().setSetting(2);
                }
                break;
            case R.id.pure_edition:
                if (!pureButton.isChecked()) {
                    pureButton.setChecked(true);
                    classicButton.setChecked(false);
                    Settings.getInstance().setKeyboardStyle(1);
                    ChocolateApp.getInstance().setSetting(1);
                }
                break;
            default:
                break;
        }
    }

    public KeyboardStylePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
