/*
 * Serves as the hub for dictionary settings: it opens the cell dictionary screen, the user
 * dictionary screen and the contacts sub-settings, and holds the hot-dictionary auto-update
 * switch. The user dictionary needs an account openId held by HmsHelper. Without one, a login
 * dialog starts sign-in with DictSignInCallback, and onActivityResult extracts the sign-in result
 * and passes it to the same callback. On success the openId is stored, the account and user
 * dictionary are synced, and the user dictionary screen opens. Preferences are looked up in
 * onActivityCreated, which onStart and the click handlers depend on.
 */
package com.huawei.hiime.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.hiime.R;
import com.huawei.hiime.activity.SubSettingActivity;
import com.huawei.hiime.activity.dict.DictActivity;
import com.huawei.hiime.activity.dict.UserDictActivity;
import com.huawei.hiime.cloud.dictSync.HmsHelper;
import com.huawei.hiime.cloud.dictSync.SignInCallBack;
import com.huawei.hiime.manager.SyncAccountManager;
import com.huawei.hiime.manager.UpdateDictManager;
import com.huawei.hiime.manager.UserDictManager;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.mvvm.AppModule;
import com.huawei.hiime.ui.preference.ImeSwitchPreference;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.PermissionUtils;
import com.huawei.hms.support.api.hwid.HuaweiId;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;

/**
 * DictSettingFragment displays the setting UI.
 */
public class DictSettingFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final String TAG = "DictSettingFragment";

    AlertDialog dialog;
    /**
     * Created in onActivityCreated with codeSupport true; used both by the login dialog's sign-in
     * call and by onActivityResult.
     */
    private DictSignInCallback signInCallback;

    private Preference cellDictPreference;

    private Preference userDictPreference;

    private Preference contactDictPreference;

    private ImeSwitchPreference autoUpdatePreference;

    /**
     * Time of the last accepted click, used for the same 500 ms debounce as the contacts screen.
     */
    private long lastClickTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(R.string.user_dict_sync_setting);

        // The preferences are inflated here but only looked up in onActivityCreated.
        addPreferencesFromResource(R.xml.preferences_dict);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The callback has to exist before any click, since the login dialog hands it to signIn.
        signInCallback = new DictSignInCallback(this, true);
        setupPreferences();
    }

    /**
     * Inner rather than static, because onSignInSuccess calls the fragment's startActivity and
     * getActivity.
     */
    class DictSignInCallback extends SignInCallBack {
        DictSignInCallback(Fragment fragment, boolean codeSupport) {
            super(fragment, codeSupport);
        }

        /**
         * on sign in success.
         *
         * @param result signInHuaweiId
         */
        @Override
        protected void onSignInSuccess(SignInHuaweiId result) {
            Logger.debug(TAG, "imeacount signIn: rstCode = " + result.getStatus()
                    + "; openId=" + result.getOpenId());
            // The openId is stored first, so later clicks on the user dictionary entry skip the
            // login dialog.
            HmsHelper.getInstance().setOpenId(result.getOpenId());
            SyncAccountManager.getInstance().syncAccount(result);
            UserDictManager.getInstance().syncUserDict(null);
            startActivity(new Intent(getActivity(), UserDictActivity.class));
        }

        /**
         * Clearing the openId makes the next user dictionary click show the login dialog again;
         * AppModule.sdkVersion is reset to 0 at the same time.
         */
        @Override
        protected void resetSignIn() {
            super.resetSignIn();
            Logger.debug(TAG, "imeacount onSignFailed ");
            HmsHelper.getInstance().setOpenId(null);
            AppModule.sdkVersion = 0;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        PermissionUtils.hasDeniedPermissions("contacts_dict");
        // autoUpdatePreference is assigned in onActivityCreated, which runs before onStart.
        autoUpdatePreference.loadChecked(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * findPreferences must run first, because registerListeners dereferences the fields it sets.
     */
    private void setupPreferences() {
        findPreferences();
        registerListeners();
    }

    private void findPreferences() {
        cellDictPreference = findPreference("cell_dict_setting");
        userDictPreference = findPreference("user_dict_setting");
        contactDictPreference = findPreference("contact_dict_setting");
        autoUpdatePreference = (ImeSwitchPreference) findPreference("auto_update_hot_dict");
    }

    private void registerListeners() {
        cellDictPreference.setOnPreferenceClickListener(this);
        userDictPreference.setOnPreferenceClickListener(this);
        contactDictPreference.setOnPreferenceClickListener(this);
        autoUpdatePreference.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Here the debounce check comes before the null and key checks, and it rejects the click
        // before any of them.
        final long clickInterval = Math.abs(System.currentTimeMillis() - lastClickTime);
        if (clickInterval < 500L) {
            Logger.warn(TAG, "onPreferenceClick drop quickly continuous click");
            return false;
        }

        if (preference == null) {
            return false;
        }
        String key = preference.getKey();
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        // The result is false for the three handled keys and true for any other non-empty key.
        boolean result = false;
        switch (key) {
        case "cell_dict_setting":
            startActivity(new Intent(getActivity(), DictActivity.class));
            break;
        case "user_dict_setting":
            // TextUtils.isEmpty treats both null and "" as not signed in.
            if (TextUtils.isEmpty(HmsHelper.getInstance().getOpenId())) {
                showLoginDialog();
            } else {
                startActivity(new Intent(getActivity(), UserDictActivity.class));
            }
            break;
        case "contact_dict_setting":
            // Opens ContactSettingFragment inside SubSettingActivity.
            openSubSettings(ContactSettingFragment.class.getName());
            break;
        default:
            result = true;
            break;
        }
        lastClickTime = System.currentTimeMillis();
        return result;
    }

    private void showLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.user_dict_login_title);
        builder.setIcon(R.drawable.huawei_input_method);
        builder.setMessage(getString(R.string.user_dict_login_msg));
        builder.setPositiveButton(getString(R.string.user_dict_login_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts sign-in with this fragment's callback; the dialog is then
                        // dismissed without waiting for the outcome.
                        HmsHelper.getInstance().signIn(signInCallback, getActivity());
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getString(android.R.string.cancel),
                new NegativeListener());
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.debug(TAG, "onActivityResult-->requestCode=" + requestCode
                + "; resultCode=" + resultCode);

        // Every request code is handled the same way; only the result code and the intent contents
        // decide whether sign-in succeeded.
        if (resultCode != Activity.RESULT_OK) {
            Logger.info(TAG, "onActivityResult not ok,requestCode :" + requestCode);
            return;
        }

        // The intent is parsed once for this null check and again on the next step to read the
        // account.
        if (null == HuaweiId.HuaweiIdApi.getSignInResultFromIntent(intent)) {
            Logger.info(TAG, "onActivityResult getSignInResultFromIntent null");
            return;
        }

        SignInHuaweiId result = HuaweiId.HuaweiIdApi.getSignInResultFromIntent(intent).getSignInHuaweiId();
        // The result is stored in AppModule before its null check, so a null account also sets
        // AppModule.huaweiAccount to null.
        AppModule.huaweiAccount = result;
        if (result == null) {
            Logger.info(TAG, "onActivityResult result null");
            return;
        }

        // Marks the session as signed in, then runs the same success path as the callback: store
        // the openId, sync, and open the user dictionary.
        HmsHelper.getInstance().setSignedIn(true);
        Logger.debug(TAG, "openId: " + result.getOpenId());
        signInCallback.onSignInSuccess(result);
    }

    private static class NegativeListener implements DialogInterface.OnClickListener {
        NegativeListener() {
            // default nothing to do;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            dialog.dismiss();
        }
    }

    /**
     * Passes the fragment class name to SubSettingActivity under the FRAGMENT_NAME extra.
     */
    private void openSubSettings(String fragmentName) {
        Intent intent = new Intent();
        intent.putExtra("FRAGMENT_NAME", fragmentName);
        intent.setClass(getActivity(), SubSettingActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the keep-screen-on flag on the host window when this fragment is destroyed.
        clearKeepScreenOn();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void clearKeepScreenOn() {
        Window window = getActivity().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        final boolean value = (Boolean) o;
        // The value is persisted and the switch set explicitly; returning false stops the
        // preference from changing on its own.
        Settings.getInstance().setAutoUpdateDict(value);
        autoUpdatePreference.setChecked(value);
        // The hot dictionary is copied only when the switch is turned on; turning it off removes
        // nothing.
        if (value) {
            UpdateDictManager.getInstance().copyHotDictIfMissing();
        }
        return false;
    }
}
