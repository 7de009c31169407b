/*
 * Guides the user through activating the keyboard with two rows: one opens the system input method
 * settings to enable it, and the other opens the input method picker to select it. Which row can
 * be tapped follows IMEUtil's enabled and selected checks, rechecked on resume and whenever the
 * system broadcasts an input method change. Once the keyboard is both enabled and selected, the
 * host activity, which must be a SmartSettingActivity, is told to show the main settings.
 */
package com.huawei.hiime.activity.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.R;
import com.huawei.hiime.activity.SmartSettingActivity;
import com.huawei.hiime.util.IMEUtil;

/**
 * Fragment to show IME activation
 */
public class LaunchFragment extends Fragment implements View.OnClickListener {

    private View rootView = null;

    private View enableInputLayout;
    private View selectInputLayout;

    /**
     * Registered with the host activity in onCreateView and unregistered in onDestroy, so the rows
     * update while the user switches keyboards elsewhere.
     */
    private BroadcastReceiver inputMethodReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.launch_layout, container, false);
        initViews();
        setListeners();
        registerReceiver2();
        return rootView;
    }

    @Override
    public void onResume() {
        // Rechecks on each return, for example after the user comes back from the system settings
        // screen.
        updateButtonStates();
        super.onResume();
    }

    private void initViews() {
        ((ViewStub) rootView.findViewById(R.id.btn_ime_select)).inflate();
        TextView logoView = (TextView) rootView.findViewById(R.id.logo_tv);
        logoView.setTypeface(ChocolateApp.getInstance().getTypefaceManager().getTypeface(4));
        logoView.setText(R.string.english_ime_name);

        // Shift the logo below the action bar
        TypedValue actionBarHeight = new TypedValue();
        // If the attribute resolves to 56dp on a 3x screen, for example, 168 px is added to the
        // logo's top margin; if it does not resolve, the margin is left as it is.
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, actionBarHeight, true)) {
            int offset =
                    TypedValue.complexToDimensionPixelSize(actionBarHeight.data, getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
            params.topMargin += offset;
            logoView.setLayoutParams(params);
        }

        enableInputLayout = rootView.findViewById(R.id.enable_input_Layout);
        selectInputLayout = rootView.findViewById(R.id.select_input_Layout);

        // Both rows share the current theme's pressed-state background.
        int layoutRes = ChocolateApp.getInstance().getThemeManager().getCommonTheme().getPressedSelector();
        enableInputLayout.setBackgroundResource(layoutRes);
        selectInputLayout.setBackgroundResource(layoutRes);
    }

    private void registerReceiver2() {
        inputMethodReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The filter admits only this action, so the check only screens out a missing
                // action.
                if (Intent.ACTION_INPUT_METHOD_CHANGED.equals(action)) {
                    updateButtonStates();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_INPUT_METHOD_CHANGED);

        // The receiver is registered only if the fragment is attached to an activity at this
        // point.
        if (getActivity() != null) {
            getActivity().registerReceiver(inputMethodReceiver, filter);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks after detaching are ignored, because both branches need the host activity.
        if (getActivity() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.select_input_Layout:
                // The toast tells the user which entry to pick before the picker covers the
                // screen.
                showToast(getActivity(), getString(R.string.please_check_smart_keyboard,
                        getString(R.string.english_ime_name)));

                ((SmartSettingActivity) getActivity()).showInputMethodPicker2();
                break;
            case R.id.enable_input_Layout:
                showToast(getActivity(), getString(R.string.please_choose_smart_keyboard,
                        getString(R.string.english_ime_name)));
                // The intent is limited to the system settings package, so only that app can
                // handle it.
                Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                intent.setPackage("com.android.settings");
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    private void showToast(Context context, CharSequence text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Placed at the bottom, raised by the toast_margin_bottom dimension.
        toast.setGravity(Gravity.BOTTOM, 0,
                ChocolateApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.toast_margin_bottom));
        toast.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void updateButtonStates() {
        // Three states: not enabled makes only the enable row tappable; enabled but not selected
        // makes only the select row tappable; enabled and selected disables both and moves the
        // host on to its main settings.
        if (IMEUtil.isImeEnabled()) {
            enableInputLayout.setEnabled(false);
            if (IMEUtil.isImeSelected()) {
                ((SmartSettingActivity) getActivity()).showMainSettings();
                selectInputLayout.setEnabled(false);
            } else {
                selectInputLayout.setEnabled(true);
            }
        } else {
            enableInputLayout.setEnabled(true);
            selectInputLayout.setEnabled(false);
        }
    }

    private void setListeners() {
        enableInputLayout.setOnClickListener(this);
        selectInputLayout.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // The null check skips unregistering when onCreateView never created the receiver.
        if (inputMethodReceiver != null) {
            getActivity().unregisterReceiver(inputMethodReceiver);
        }
        LocalBroadcastManager.getInstance(ChocolateApp.getInstance()).unregisterReceiver(inputMethodReceiver);
        super.onDestroy();
    }
}
