/*
 * Settings screen that turns cloud sync on or off through account sign-in, a confirmation dialog,
 * and then a sync or a cloud-delete call. The main switch never flips by itself:
 * onPreferenceChange returns false and starts the protocol dialog, sign-in or the remind dialog
 * instead. Only setCloudSwitches and applyCloudSwitch change its checked state afterwards.
 * Activity results from the protocol and sign-in screens feed back into the same chain.
 * remindForTurnOn tells the shared dialog's onClick which of its two meanings is showing.
 */
package com.huawei.hiime.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.huawei.hiime.R;
import com.huawei.hiime.activity.UserProtocolDialogHelper;
import com.huawei.hiime.cloud.dictSync.DictSyncController;
import com.huawei.hiime.cloud.dictSync.HmsHelper;
import com.huawei.hiime.cloud.dictSync.SignInCallBack;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.ui.preference.ImeSwitchPreference;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.NetWorkUtil;
import com.huawei.hiime.util.PermissionUtils;
import com.huawei.hiime.util.TimeUtil;
import com.huawei.hms.support.api.hwid.HuaweiId;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;

public class CloudSyncSettingFragment extends BasePreferenceFragment implements DialogInterface.OnClickListener,
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private static final String TAG = "CloudSyncSettingFragment";
    private ImeSwitchPreference cloudSyncPreference = null;
    /**
     * Kept as fields so setSyncItemsVisible can add them back after initPreferences removes them
     * from the screen.
     */
    private PreferenceCategory syncItemsCategory = null;
    private Preference syncDivider = null;
    private ImeSwitchPreference autoWifiPreference = null;
    private ImeSwitchPreference userDictBackupPreference = null;
    private ImeSwitchPreference imeSettingsBackupPreference = null;
    private AlertDialog remindDialog;
    /**
     * Set by showRemindDialog; true means the dialog confirms turning sync on, false means it asks
     * about deleting cloud data.
     */
    private boolean remindForTurnOn = false;
    /**
     * Set from the OK state of results 2001 and 2004; while it is true, onStart starts sign-in
     * again with tips.
     */
    private boolean signInPending;
    private HmsHelper hmsHelper = HmsHelper.getInstance();
    /**
     * Null until onActivityCreated; used for sign-in, for dialogs and for posting to the UI
     * thread.
     */
    Activity hostActivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.setting_sync_from_cloud);
        addPreferencesFromResource(R.xml.preference_cloud_sync);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            return null;
        }
        hideListDividers(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigned before initPreferences, because checkCloudState in there may start sign-in with
        // this activity.
        hostActivity = getActivity();
        initPreferences();
    }

    @Override
    public void onStart() {
        Logger.debug(TAG, "onStart");
        super.onStart();
        // onActivityCreated runs before onStart, so the switch fields are already set here; denied
        // cloud_sync permissions or the stored setting being off force the switches off.
        if (PermissionUtils.hasDeniedPermissions("cloud_sync")
                || !Settings.getInstance().isCloudSync()) {
            setCloudSwitches(false);
        }
        if (signInPending) {
            hmsHelper.signIn(new CloudActivitySignInCallback(this, true), hostActivity);
        }
    }

    private void initPreferences() {
        cloudSyncPreference = (ImeSwitchPreference) findPreference("cloud_sync");
        syncDivider = findPreference("cloud_sync_and_sync_items_divider");
        syncItemsCategory = (PreferenceCategory) findPreference("category_select_sync_items");
        autoWifiPreference = (ImeSwitchPreference) findPreference("auto_cloud_sync_wifi");
        userDictBackupPreference = (ImeSwitchPreference) findPreference("user_dict_back_up");
        imeSettingsBackupPreference = (ImeSwitchPreference) findPreference("ime_settings_back_up");

        autoWifiPreference.setChecked(Settings.getInstance().isAutoCloudSyncWifi());
        userDictBackupPreference.setChecked(Settings.getInstance().isUserDictBackUp());
        imeSettingsBackupPreference.setChecked(Settings.getInstance().isImeSettingsBackUp());

        // The sync-items section starts hidden and appears only when setSyncItemsVisible gets
        // VISIBLE.
        getPreferenceScreen().removePreference(syncDivider);
        getPreferenceScreen().removePreference(syncItemsCategory);

        bindPreferenceListeners();
        updateLastSyncSummary();
        checkCloudState();
    }

    private void bindPreferenceListeners() {
        cloudSyncPreference.setOnPreferenceChangeListener(this);
        autoWifiPreference.setOnPreferenceClickListener(this);
        userDictBackupPreference.setOnPreferenceClickListener(this);
        imeSettingsBackupPreference.setOnPreferenceClickListener(this);
    }

    private void updateLastSyncSummary() {
        long time = DictSyncController.getInstance().getSyncTimestamp();
        // A timestamp of 0 or less means no sync has been recorded and is shown as no data in the
        // cloud.
        if (time > 0) {
            String timeStr = TimeUtil.formatDateTime(getActivity(), time);
            cloudSyncPreference.setSummary(getString(R.string.last_sync_time, timeStr));
        } else {
            cloudSyncPreference.setSummary(R.string.no_data_in_cloud);
        }
    }

    private void setSyncItemsVisible(int viewVisible) {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // Any value other than VISIBLE removes the section; callers pass VISIBLE or GONE.
        if (viewVisible == View.VISIBLE) {
            preferenceScreen.addPreference(syncDivider);
            preferenceScreen.addPreference(syncItemsCategory);
        } else {
            preferenceScreen.removePreference(syncDivider);
            preferenceScreen.removePreference(syncItemsCategory);
        }
    }

    private void checkCloudState() {
        // If already signed in, the stored setting is applied; if not signed in but the setting is
        // on, sign-in starts with no remind dialog; otherwise nothing changes.
        if (!hmsHelper.needSignIn()) {
            applyCloudSwitch();
        } else if(Settings.getInstance().isCloudSync()){
            hmsHelper.signIn(new CloudActivitySignInCallback(this, false), hostActivity);
        }
    }

    private void applyCloudSwitch() {
        boolean willChecked = Settings.getInstance().isCloudSync();
        cloudSyncPreference.setChecked(willChecked);
        setSyncItemsVisible(willChecked ? View.VISIBLE : View.GONE);
    }

    private void startCloudSignIn() {
        // Both paths end at the turn-on dialog: through the callback after sign-in, or at once
        // when already signed in. A sign-in already in progress is only logged.
        if (hmsHelper.needSignIn()) {
            if (!hmsHelper.isSigningIn()) {
                CloudActivitySignInCallback callback = new CloudActivitySignInCallback(this, true);
                hmsHelper.signIn(callback, hostActivity);
            } else {
                Logger.debug(TAG, "hms is signing,wait");
            }
        } else {
            showRemindDialog(true, R.string.tips_turn_on_cloud_sync);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, "onActivityResult: requestCode = " + requestCode + " resultCode = " + resultCode);
        // Used only in the 2002 branch, with tips on, so a successful sign-in there opens the
        // turn-on dialog.
        CloudActivitySignInCallback callback = new CloudActivitySignInCallback(this, true);
        boolean isOk = (resultCode == Activity.RESULT_OK);
        // 100 is the request code given to showProtocolDialog in onPreferenceChange: OK continues
        // to sign-in, and any other result turns the switches off.
        if (100 == requestCode) {
            if (isOk) {
                startCloudSignIn();
            } else {
                setCloudSwitches(false);
            }
        } else if (requestCode == 2001 || requestCode == 2004) {
            // These two codes only record whether the result was OK; the sign-in itself runs again
            // in onStart.
            signInPending = isOk;
        } else if (requestCode == 2002) {
            if (isOk) {
                // Reads the account from the result intent, marks the helper signed in with its
                // open ID, and then runs the same success path a sign-in callback would.
                SignInHuaweiId signInId = HuaweiId.HuaweiIdApi.getSignInResultFromIntent(data)
                        .getSignInHuaweiId();
                hmsHelper.setSignedIn(true);
                hmsHelper.setOpenId(signInId.getOpenId());
                callback.onSignInSuccess(signInId);
            }
        }
    }

    /**
     * Sets the main, auto Wi-Fi and user dict backup switches together and keeps the sync-items
     * section in step; the IME settings backup switch is not touched.
     */
    private void setCloudSwitches(boolean willChecked) {
        cloudSyncPreference.setChecked(willChecked);
        autoWifiPreference.setChecked(willChecked);
        userDictBackupPreference.setChecked(willChecked);
        setSyncItemsVisible(willChecked ? View.VISIBLE : View.GONE);
    }

    private void showRemindDialog(boolean isForTurnOn, int msgId) {
        Logger.debug(TAG, "showRemindDialog");
        remindForTurnOn = isForTurnOn;
        // Built once with this fragment as the listener for both buttons, then reused with a new
        // message each time.
        if (remindDialog == null) {
            remindDialog = new AlertDialog.Builder(hostActivity)
                    .setNegativeButton(android.R.string.cancel, this)
                    .setPositiveButton(android.R.string.ok, this)
                    .create();
        }

        // A dialog that is already showing is not shown again.
        if (remindDialog == null || remindDialog.isShowing()) {
            return;
        }
        remindDialog.setMessage(getString(msgId));
        remindDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int type) {
        if (remindForTurnOn) {
            // Turn-on dialog: OK turns the switches on and starts a sync; cancel changes nothing,
            // since onPreferenceChange never checked the switch.
            switch (type) {
                case DialogInterface.BUTTON_POSITIVE:
                    setCloudSwitches(true);
                    DictSyncController.getInstance().sync(new MyDictSyncListener());
                    break;
                default:
                    break;
            }
        } else {
            switch (type) {
                // Delete dialog: cancel still turns sync off but leaves the cloud data in place.
                case DialogInterface.BUTTON_NEGATIVE:
                    setCloudSwitches(false);
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    // With no network the delete is refused and the switches stay as they were.
                    if (!NetWorkUtil.isNetworkAvailable()) {
                        Toast.makeText(hostActivity, getString(R.string.dicy_sync_network_error_text), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    setCloudSwitches(false);
                    DictSyncController.getInstance().deleteCloudData();
                    cloudSyncPreference.setSummary(R.string.no_data_in_cloud);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy");
        // Clears the controller's listener, which may be the MyDictSyncListener passed to sync in
        // onClick.
        DictSyncController.getInstance().clearListener();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == cloudSyncPreference) {
            boolean willCheck = (boolean) newValue;
            Logger.info(TAG, "willChecked:" + willCheck);
            if (willCheck) {
                if (PermissionUtils.hasDeniedPermissions("cloud_sync")) {
                    UserProtocolDialogHelper.showProtocolDialog(this, "cloud_sync", 100, true);
                } else {
                    startCloudSignIn();
                }
            } else {
                showRemindDialog(false, R.string.tips_delete_data_in_cloud);
            }
            // Returning false stops the switch from changing here; dialogs and sign-in callbacks
            // set its state later.
            return false;
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning false leaves the click unconsumed, so the default preference handling goes on.
        return false;
    }

    /**
     * Each callback does nothing while hostActivity is null and otherwise posts its work through
     * runOnUiThread, because it updates preferences and shows toasts.
     */
    private class MyDictSyncListener implements DictSyncController.DictSyncListener {
        @Override
        public void onStart() {
            if (hostActivity == null) {
                return;
            }
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The switch stays disabled during a sync; onSuccess and onFailure enable it
                    // again and refresh the last-sync summary.
                    cloudSyncPreference.setSummary(R.string.dict_syncing_text);
                    cloudSyncPreference.setEnabled(false);
                }
            });
        }

        @Override
        public void onSuccess() {
            if (hostActivity == null) {
                return;
            }
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateLastSyncSummary();
                    cloudSyncPreference.setEnabled(true);
                }
            });
        }

        @Override
        public void onFailure() {
            if (hostActivity == null) {
                return;
            }
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateLastSyncSummary();
                    cloudSyncPreference.setEnabled(true);
                    Toast.makeText(hostActivity, getString(R.string.dict_sync_failed_text), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private class CloudActivitySignInCallback extends SignInCallBack {
        /**
         * A copy of the flag passed to the base class, read by onSignInSuccess.
         */
        private boolean showTipsOnSignIn;

        CloudActivitySignInCallback(Fragment host, boolean showTipsOnSignIn) {
            super(host, showTipsOnSignIn);
            this.showTipsOnSignIn = showTipsOnSignIn;
        }

        @Override
        protected void onSignInSuccess(SignInHuaweiId huaweiId) {
            // With tips on, success opens the turn-on dialog; in every case the switch is then set
            // from the stored setting.
            if (showTipsOnSignIn) {
                showRemindDialog(true, R.string.tips_turn_on_cloud_sync);
            }
            applyCloudSwitch();
        }

        @Override
        protected void resetSignIn() {
            // Runs the base reset first, then turns all the sync switches off.
            super.resetSignIn();
            setCloudSwitches(false);
        }
    }

}
