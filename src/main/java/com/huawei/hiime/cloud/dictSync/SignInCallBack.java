/*
 * Turns an HMS sign-in result into HmsHelper state and, on success, calls the subclass hook
 * onSignInSuccess with the signed-in account. For status codes 2001, 2002 and 2004, it may open
 * the returned intent through an attached fragment or the activity when the auth page is allowed.
 * Every other failure clears signedIn and openId.
 */
package com.huawei.hiime.cloud.dictSync;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.huawei.hiime.util.Logger;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.huawei.hms.support.api.hwid.SignInResult;

public abstract class SignInCallBack implements ResultCallback {
    private static final String TAG = "HmsSignCallBack";

    private HmsHelper hmsHelper = HmsHelper.getInstance();

    private Fragment fragment;
    private Activity activity;
    /**
     * The no-arg constructor leaves this false, so for such callbacks codes 2001, 2002 and 2004
     * always take the reset branch.
     */
    private boolean authPageAllowed;

    /**
     * Constructor.
     */
    public SignInCallBack() {
    }

    /**
     * Constructor.
     *
     * @param fragment fragment instance.
     * @param allowed  whether the auth page may be shown.
     */
    public SignInCallBack(Fragment fragment, boolean allowed) {
        this.fragment = fragment;
        this.authPageAllowed = allowed;
    }

    @Override
    public void onResult(Object result) {
        handleResult((SignInResult) result);
    }

    /**
     * Handle result.
     *
     * @param result Sign in result.
     */
    public void handleResult(SignInResult result) {
        // Cleared first so that every outcome, including a null result, ends the signing-in state.
        hmsHelper.setSigningIn(false);

        // A null result comes from SignInConnectionFailedCallbacks when the client could not
        // connect.
        if (null == result) {
            resetSignIn();
            Logger.error(TAG, "SignIn failed can't connect to the client");
            return;
        }

        int statusCode = result.getStatus().getStatusCode();
        Intent requestData = result.getData();

        if (result.isSuccess()) {
            // sign in success
            Logger.info(TAG, "HwId signIn success");
            hmsHelper.setSignedIn(true);
            // The open id is stored before onSignInSuccess runs, so requests started from that
            // hook, such as startSync, already use this id.
            hmsHelper.setOpenId(result.getSignInHuaweiId().getOpenId());
            onSignInSuccess(result.getSignInHuaweiId());
        } else if (statusCode == 2001 || statusCode == 2002 || statusCode == 2004) {
            if (null != requestData && authPageAllowed) {
                if (null != fragment && null != fragment.getActivity() && fragment.isAdded()) {
                    // The status code doubles as the request code of the started activity. The
                    // fragment is used only while it is added and still has an activity.
                    fragment.startActivityForResult(requestData, statusCode);
                } else if (null != activity) {
                    activity.startActivityForResult(requestData, statusCode);
                }
            } else {
                // not allow to pick sign-in page
                resetSignIn();
                Logger.error(TAG, "SignIn failed not allow to pick auth page");
            }
        } else if (result.getStatus().getStatusCode() == 2005) { // Failed to log in due to network errors
            resetSignIn();
            Logger.error(TAG, "SignIn failed network error");
        } else { // capture unexpected return codes.
            resetSignIn();
            Logger.error(TAG, "SignIn failed unknown error : " + statusCode);
        }
    }

    /**
     * Clearing both fields makes needSignIn return true on the next sync.
     */
    protected void resetSignIn() {
        HmsHelper.getInstance().setSignedIn(false);
        HmsHelper.getInstance().setOpenId(null);
    }

    protected abstract void onSignInSuccess(SignInHuaweiId signInHuaweiId);
}
