/*
 * Settings screen with two switches, verification-code auto filling and intelligent statement
 * input. Each change goes through onPreferenceChange: when PermissionUtils reports denied
 * permissions for the feature, the change is rejected and a remind screen is started for result
 * (100 or 101), and onActivityResult later sets the switch. onStart forces the verification-code
 * switch off while its permissions stay denied. Turning statement input off while a smart reply
 * model is downloaded shows a reserve-or-discard dialog.
 */
package com.huawei.hiime.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.support.annotation.Nullable;
import android.view.View;

import com.huawei.hiime.R;
import com.huawei.hiime.activity.UserProtocolDialogHelper;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.ui.preference.ImeSwitchPreference;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.PermissionUtils;

/**
 * 智能辅助
 */
public class WisdomAssistSettingFragment extends BasePreferenceFragment
    implements Preference.OnPreferenceChangeListener, View.OnClickListener {

    private static final String TAG = "WisdomAssistSettingFragment";

    /**
     * These keys name which feature's permissions PermissionUtils checks and which remind screen
     * is started.
     */
    private static final String CALLBACK_TYPE_VERIFY_CODE = "verify_code";
    private static final String CALLBACK_TYPE_CANDIDATE = "smart_candidate";

    private ImeSwitchPreference verificationCodePreference;

    /**
     * Package-private so RemindDialogOnDismissListener can clear it; onPause cancels it if it is
     * still showing.
     */
    AlertDialog remindDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.wisdom_assist_setting);
        addPreferencesFromResource(R.xml.preference_wisdom_assist);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initPreferences must come first, since applyInitialState and setPreferenceListeners both
        // use verificationCodePreference.
        initPreferences();
        applyInitialState();
        setPreferenceListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked on every start, so a stored "on" value is switched off while the permissions
        // remain denied.
        if (PermissionUtils.hasDeniedPermissions(CALLBACK_TYPE_VERIFY_CODE)) {
            verificationCodePreference.setChecked(false);
        }
    }

    private void initPreferences() {
        verificationCodePreference = (ImeSwitchPreference) findPreference("verification_code_automatic_filling");
    }

    private void setPreferenceListeners() {
        verificationCodePreference.setOnPreferenceChangeListener(this);
        findPreference("intelligent_statement_input").setOnPreferenceChangeListener(this);
    }

    private void applyInitialState() {
        verificationCodePreference.loadChecked(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    private void setVerificationCodeChecked(boolean isChecked) {
        verificationCodePreference.setChecked(isChecked);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, "onActivityResult: requestCode = " + requestCode
            + " resultCode = " + resultCode);
        // Only RESULT_OK counts as granted. For request 100 the switch follows it: OK gives on, a
        // cancel gives off.
        boolean isChecked = resultCode == Activity.RESULT_OK;
        if (requestCode == 100) {
            setVerificationCodeChecked(isChecked);
        } else if (requestCode == 101 && isChecked) {
            // The tap was refused while the permissions were denied, so the state asked for is
            // the other one.
            ImeSwitchPreference statement = (ImeSwitchPreference) findPreference("intelligent_statement_input");
            statement.setChecked(!statement.isChecked());
            // Runs the same follow-up as a direct toggle. Example: switch on, user taps off,
            // remind screen returns OK, switch becomes off, and the dialog shows if a smart reply
            // model is downloaded.
            handleStatementToggle(statement.isChecked());
        }
    }

    private void handleStatementToggle(boolean isChecked){
        // Only turning the feature off, with a smart reply model already downloaded, brings up the
        // dialog.
        if (!isChecked && Settings.getInstance().isSmartReplyDownloaded()) {
            showReserveDialogueDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // True lets the preference store newValue; false keeps the old value.
        boolean result = true;
        final String prefKey = preference.getKey();

        switch (prefKey) {
            case "verification_code_automatic_filling":
                // Only turning the switch on is blocked by denied permissions; turning it off
                // always passes.
                if ((Boolean) newValue && PermissionUtils.hasDeniedPermissions(
                    CALLBACK_TYPE_VERIFY_CODE)) {
                    // Request code 100 matches the branch in onActivityResult; true is passed as
                    // the state asked for.
                    UserProtocolDialogHelper.startActivityRemindDialogForResult(
                        this, CALLBACK_TYPE_VERIFY_CODE,
                        100,
                        true);
                    result = false;
                }
                break;
            case "intelligent_statement_input": {
                boolean isChecked = (Boolean) newValue;
                // Unlike verification code, both directions are blocked while these permissions
                // are denied, and the requested state is forwarded to the remind screen.
                if (PermissionUtils.hasDeniedPermissions(
                    CALLBACK_TYPE_CANDIDATE)) {
                    UserProtocolDialogHelper.startActivityRemindDialogForResult(
                        this, CALLBACK_TYPE_CANDIDATE,
                        101,
                        isChecked);
                    // Returning false keeps the old value; onActivityResult sets the requested
                    // state for request 101 once the remind screen returns RESULT_OK.
                    result = false;
                } else {
                    handleStatementToggle(isChecked);
                }
                break;
            }
            default:
                break;
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "onPause.");
        // Cancelling and clearing the reference keeps a remind dialog from staying up over a
        // paused screen.
        if (remindDialog != null && remindDialog.isShowing()) {
            Logger.info(TAG, "onPause remind dialog is showing , cancel.");
            remindDialog.cancel();
            remindDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showReserveDialogueDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    default:
                        break;
                }
            }
        };
        // Shown at once and not kept in remindDialog, so onPause does not cancel this dialog.
        AlertDialog dialog = new AlertDialog.Builder(getContext())
            .setMessage(R.string.tips_reserve_dialogue_model)
            .setNegativeButton(R.string.btn_discard, listener)
            .setPositiveButton(R.string.btn_reserve, listener)
            .show();
    }

    /**
     * Cancel listener that only logs.
     */
    private static class RemindDialogOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            Logger.info(TAG, "onCancel.");
        }
    }

    /**
     * Click listener that only logs which button was pressed.
     */
    private static class RemindDialogOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Logger.info(TAG, "onClick : " + which);
        }
    }
}
