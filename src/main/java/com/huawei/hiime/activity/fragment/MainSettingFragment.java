/*
 * Main settings screen: preferences are loaded from XML in onCreate, looked up and wired to
 * onPreferenceClick once the activity exists, and each tap is routed by preference key to a
 * sub-setting screen, account sign-in or settings, a version check or feedback. Account data flows
 * one way: SettingFragmentSignInCallback stores nickname, photo URL and login flag in cloudSyncDao
 * and updates the account row, and onResume reads those stored values back. onStart runs a sign-in
 * attempt each time. onActivityResult either handles a sign-in result at once (request 2002) or
 * sets shouldSignInOnStart (2001, 2004) for the next onStart to pass to the callback.
 */
package com.huawei.hiime.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.R;
import com.huawei.hiime.activity.FeedBackActivity;
import com.huawei.hiime.activity.SubSettingActivity;
import com.huawei.hiime.cloud.dictSync.HmsHelper;
import com.huawei.hiime.cloud.dictSync.SignInCallBack;
import com.huawei.hiime.manager.SyncAccountManager;
import com.huawei.hiime.manager.UserDictManager;
import com.huawei.hiime.manager.VersionUpdateManager;
import com.huawei.hiime.model.storage.cloudSyncDb.CloudSyncDaoProxy;
import com.huawei.hiime.model.storage.prefs.MiscPref;
import com.huawei.hiime.model.storage.prefs.ProtocolPref;
import com.huawei.hiime.mvvm.AppModule;
import com.huawei.hiime.ui.preference.TwoTextViewPreference;
import com.huawei.hiime.ui.preference.UserAccountInfoPreference;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SystemUtil;
import com.huawei.hms.support.api.hwid.HuaweiId;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;

/**
 * 设置主界面Fragment.
 */
public class MainSettingFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {
    private static final String TAG = "MainSettingFragment";

    /**
     * Set in onCreateView; while it is null, initPreferences returns early and leaves every
     * preference field null.
     */
    private View rootView;
    private UserAccountInfoPreference accountPreference;
    private Preference keyboardSettingPreference = null;
    private Preference cnInputSettingPreference = null;
    private Preference enInputSettingPreference;
    private Preference dictSettingPreference;
    private Preference feedBackPreference;
    private TwoTextViewPreference updateVersionPreference;

    /**
     * Cached in onActivityCreated and null before then; onPreferenceClick and
     * openHuaweiAccountSettings check it before using it.
     */
    private Activity activity;
    private Drawable avatarDrawable = null;
    /**
     * Holds the account nickname, photo URL and login flag; written by
     * SettingFragmentSignInCallback, read in onResume and closed in onDestroy.
     */
    private CloudSyncDaoProxy cloudSyncDao = new CloudSyncDaoProxy();
    private HmsHelper hmsHelper = HmsHelper.getInstance();
    /**
     * Set to true only by onActivityResult for requests 2001 or 2004, handed to the callback in
     * the next onStart, then reset so later starts pass false.
     */
    private boolean shouldSignInOnStart;
    /**
     * Created in onActivityCreated with true as its second argument; shared by the account tap,
     * the feedback login dialog and the request 2002 result.
     */
    private SettingFragmentSignInCallback signInCallback;
    /**
     * This flag and protocolFlag are computed once in onCreate and consumed at most once, in the
     * first onResume that finds the protocol dialog helper present.
     */
    private boolean miscFlag = false;
    private boolean protocolFlag = false;
    /**
     * Time of the last click that reached the key switch; clicks less than 500 ms after it are
     * dropped.
     */
    private long lastClickTime;
    /**
     * True between onResume and onPause; setAccountAvatar does nothing while it is false.
     */
    private boolean resumed = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initPreferences, which looks preferences up by key in this XML.
        addPreferencesFromResource(R.xml.preferences_main);

        miscFlag = MiscPref.getInstance().isSkbFirstDisplay();
        // True when the stored protocol version is below 2, e.g. 1 gives true and 2 gives false.
        protocolFlag = ProtocolPref.getInstance().getUserProtocolVersion() < 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        initPreferences();
        // Built after initPreferences because its success and reset paths write to
        // accountPreference.
        signInCallback = new SettingFragmentSignInCallback(this, true);
    }

    private void initPreferences() {
        if (rootView == null) {
            return;
        }

        // These casts require the XML entries under "account" and "update_version" to be of those
        // preference types, or a ClassCastException is thrown.
        accountPreference = (UserAccountInfoPreference) findPreference("account");
        keyboardSettingPreference = findPreference("keyboard_setting");
        cnInputSettingPreference = findPreference("cn_input_setting");
        enInputSettingPreference = findPreference("en_input_setting");
        dictSettingPreference = findPreference("dict_setting");
        feedBackPreference = findPreference("feed_back");
        updateVersionPreference = (TwoTextViewPreference) findPreference("update_version");
        setPreferenceListeners();
    }

    private void setPreferenceListeners() {
        // Every row uses this fragment as its listener, and onPreferenceClick tells them apart by
        // key; the handwriting row is looked up here only and never kept in a field.
        accountPreference.setOnPreferenceClickListener(this);
        keyboardSettingPreference.setOnPreferenceClickListener(this);
        cnInputSettingPreference.setOnPreferenceClickListener(this);
        enInputSettingPreference.setOnPreferenceClickListener(this);
        dictSettingPreference.setOnPreferenceClickListener(this);
        feedBackPreference.setOnPreferenceClickListener(this);
        updateVersionPreference.setOnPreferenceClickListener(this);
        findPreference("hand_input_setting").setOnPreferenceClickListener(this);
    }

    @Override
    public void onStart() {
        Logger.debug(TAG, "settingFragment onStart");
        super.onStart();
        // A new callback is built on each start so it carries the current shouldSignInOnStart,
        // which is true only right after result 2001 or 2004.
        hmsHelper.signIn(new SettingFragmentSignInCallback(this, shouldSignInOnStart), activity);
        shouldSignInOnStart = false;
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "settingFragment onResume");
        super.onResume();
        resumed = true;

        // synchronize check and execute process for user protocol
        if (ChocolateApp.getInstance().getUserProtocolDialogHelper() != null &&
            (miscFlag || protocolFlag)) {
            ChocolateApp.getInstance().getUserProtocolDialogHelper().onProtocolChecked(
                miscFlag, protocolFlag);
            miscFlag = false;
            protocolFlag = false;
        }

        // An empty stored nickname leaves the account row's current text unchanged.
        if (!TextUtils.isEmpty(cloudSyncDao.getHwidNickName())) {
            accountPreference.setAccountText(cloudSyncDao.getHwidNickName());
        }
        // resumed was set to true above, so the stored photo URL is applied on every resume.
        setAccountAvatar(cloudSyncDao.getHwidPhotoUrl());
        updateVersionPreference.setLeftText(getString(R.string.version_update));
        updateVersionPreference.setRightText(getString(R.string.version,
            SystemUtil.getVersionName()));
    }

    /**
     * Keeps the resumed flag in step with the fragment's life cycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "settingFragment onDestroy");
        super.onDestroy();
        // Closes the DAO this fragment has used since construction; no callback writes to it are
        // expected after this point.
        cloudSyncDao.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, "onActivityResult-->requestCode=" + requestCode + "; resultCode=" + resultCode);
        // Results other than RESULT_OK are only logged, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            Logger.info(TAG, "onActivityResult not ok,requestCode :" + requestCode);
        } else if (requestCode == 2001 || requestCode == 2004) {
            // The sign-in is not run here; the flag makes the next onStart pass true to its
            // callback.
            shouldSignInOnStart = true;
        } else if (requestCode == 2002) {
            // login success
            SignInHuaweiId signInHuaweiId = HuaweiId.HuaweiIdApi
                .getSignInResultFromIntent(data)
                .getSignInHuaweiId();
            AppModule.huaweiAccount = signInHuaweiId;
            hmsHelper.setSignedIn(true);
            Logger.debug(TAG, "openId: " + signInHuaweiId.getOpenId());
            hmsHelper.setOpenId(signInHuaweiId.getOpenId());
            signInCallback.onSignInSuccess(signInHuaweiId);
        }
    }

    private void openHuaweiAccountSettings() {
        // Explicit intent naming both action and package; it is started only while the fragment
        // has an activity.
        Intent intent = new Intent();
        intent.setAction("com.huawei.hwid.ACTION_MAIN_SETTINGS");
        intent.setPackage("com.huawei.hwid");
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == null) {
            return false;
        }

        long currentTime = System.currentTimeMillis();
        // Math.abs also covers a clock that moved backwards. Example: last accepted click at 10000
        // ms, new click at 10300 gives 300 < 500 and is dropped; at 10600 it passes. Dropped
        // clicks do not move lastClickTime, so the window counts from the last accepted click.
        if (Math.abs(currentTime - lastClickTime) < 500L) {
            Logger.warn(TAG, "onPreferenceClick drop quickly continuous click");
            return false;
        }

        // Return false if hostActivity is null.
        if (activity == null) {
            return false;
        }

        // Stays false for a key not in the switch, so such taps report as not handled.
        boolean result = false;
        final String prefKey = preference.getKey();
        if (TextUtils.isEmpty(prefKey)) {
            return result;
        }

        switch (prefKey) {
            case "account":
                // Already signed in opens the account app's settings; otherwise a sign-in is
                // started with the shared callback.
                if (!hmsHelper.needSignIn()) {
                    openHuaweiAccountSettings();
                    result = true;
                }
                else {
                    hmsHelper.signIn(signInCallback, activity);
                    result = true;
                }
                break;
            case "update_version":
                // createInstance must run before getInstance so the manager has this activity;
                // checkUpdate is called with true.
                VersionUpdateManager.createInstance(getActivity());
                VersionUpdateManager.getInstance().checkUpdate(true);
                result = true;
                break;
            case "keyboard_setting":
                openSubSetting(KeyboardSettingFragment.class.getName());
                result = true;
                break;
            case "cn_input_setting":
                openSubSetting(InputCnSettingFragment.class.getName());
                result = true;
                break;
            case "en_input_setting":
                openSubSetting(InputEnSettingFragment.class.getName());
                result = true;
                break;
            case "hand_input_setting":
                openSubSetting(InputHandSettingFragment.class.getName());
                result = true;
                break;
            case "feed_back":
                // Feedback needs a stored openId; when it is empty the user is offered sign-in
                // instead of the feedback screen.
                if (TextUtils.isEmpty(HmsHelper.getInstance().getOpenId())) {
                    showLoginDialog();
                    result = true;
                }
                else {
                    startActivity(new Intent(getActivity(), FeedBackActivity.class));
                    result = true;
                }
                break;
            case "dict_setting":
                openSubSetting(DictSettingFragment.class.getName());
                result = true;
                break;
            default:
                break;
        }
        // Updated for every click that got past the early returns, including unknown keys, so
        // those also start a new 500 ms window.
        lastClickTime = System.currentTimeMillis();
        return result;
    }

    /**
     * The positive button starts the same sign-in as tapping the account row; the negative button
     * only dismisses.
     */
    private void showLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.user_dict_login_title);
        builder.setIcon(R.drawable.huawei_input_method);
        builder.setMessage(getString(R.string.feedback_login_msg));
        builder.setPositiveButton(getString(R.string.user_dict_login_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hmsHelper.signIn(signInCallback, activity);
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void openSubSetting(String fragmentName) {
        Intent intent = new Intent();
        // SubSettingActivity receives the fragment class name under the "FRAGMENT_NAME" extra.
        intent.putExtra("FRAGMENT_NAME", fragmentName);
        intent.setClass(getActivity(), SubSettingActivity.class);
        startActivity(intent);
    }

    private void setAccountAvatar(String url) {
        // Calls made while paused are dropped; onResume applies the stored photo URL again, so the
        // avatar catches up on the next resume.
        if (resumed) {
            Logger.debug(TAG, "setAccountAvatar url:" + url);
            accountPreference.setAvatar(url);
        }
    }

    /**
     * Inner, not static, so it can reach accountPreference, cloudSyncDao and setAccountAvatar of
     * the enclosing fragment.
     */
    class SettingFragmentSignInCallback extends SignInCallBack {
        SettingFragmentSignInCallback(Fragment fragment, boolean isAuth) {
            super(fragment, isAuth);
        }

        @Override
        protected void onSignInSuccess(SignInHuaweiId signInHuaweiId) {
            Logger.debug(TAG, "imeacount signIn: rstCode = " + signInHuaweiId.getStatus()
                + "; openId=" + signInHuaweiId.getOpenId());
            // The account data is stored before the row is updated, so a later onResume shows the
            // same name and photo; account and user dictionary sync follow.
            cloudSyncDao.setHwidLogined(true);
            cloudSyncDao.setHwidNickName(signInHuaweiId.getDisplayName());
            cloudSyncDao.setHwidPhotoUrl(signInHuaweiId.getPhotoUrl());
            accountPreference.setAccountText(signInHuaweiId.getDisplayName());
            SyncAccountManager.getInstance().syncAccount(signInHuaweiId);
            UserDictManager.getInstance().syncUserDict(null);
            setAccountAvatar(signInHuaweiId.getPhotoUrl());
        }

        @Override
        protected void resetSignIn() {
            // The base reset runs first, then the row returns to the not-logged-in text, the
            // avatar gets null and the stored login flag is cleared.
            super.resetSignIn();
            Logger.debug(TAG, "imeacount onSignFailed ");
            accountPreference.setAccountText(R.string.not_logged_in);
            setAccountAvatar(null);
            cloudSyncDao.setHwidLogined(false);
        }
    }
}
