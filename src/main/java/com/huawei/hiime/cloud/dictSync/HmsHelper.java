/*
 * Holds the process-wide connection to the HMS Huawei ID API and the sign-in state that
 * DictSyncController reads. connect builds the client, asks for the open id and connects. signIn
 * runs a background sign-in when the client is connected. Otherwise it swaps in callbacks that
 * call signIn again once the connection succeeds, or hand a null result to the caller when it
 * fails. SignInCallBack writes back signingIn, signedIn and openId, and needSignIn reads them to
 * decide whether a sync must sign in first.
 */
package com.huawei.hiime.cloud.dictSync;

import android.app.Activity;
import android.text.TextUtils;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.util.Logger;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.hwid.HuaweiId;
import com.huawei.hms.support.api.hwid.HuaweiIdSignInOptions;
import com.huawei.hms.support.api.hwid.SignInResult;

/**
 * hms auto sign in Helper
 *
 */

public class HmsHelper {
    private static final String TAG = "HmsHelper";

    private static volatile HmsHelper instance;

    private String openId;
    /**
     * Package-visible so SignInConnectionFailedCallbacks can clear it when a connection fails;
     * together with openId it drives needSignIn.
     */
    boolean signedIn;
    private boolean signingIn;
    private HuaweiApiClient apiClient;

    private HuaweiApiClient.ConnectionCallbacks connectionCallbacks = new MyConnectionCallbacks();

    private HuaweiApiClient.OnConnectionFailedListener connectionFailedListener = new MyConnectionFailedCallbacks();

    private HmsHelper() {
    }

    /**
     * Get HmsHelper instance
     *
     * @return hmsHelper instance
     */
    public static synchronized HmsHelper getInstance() {
        // Creates the single helper lazily. The method itself is synchronized, so creation happens
        // once even when several threads call it.
        if (instance == null) {
            synchronized (HmsHelper.class) {
                if (instance == null) {
                    instance = new HmsHelper();
                }
            }
        }

        return instance;
    }

    /**
     * connect service center for later use
     */
    public void connect() {
        // 初始化hms client
        HuaweiIdSignInOptions options = new HuaweiIdSignInOptions
                .Builder(HuaweiIdSignInOptions.DEFAULT_SIGN_IN).requestOpenId().build();

        // The client is built on the application context with the sign-in API requesting the open
        // id. Its default callbacks only log, except that a suspension triggers a reconnect; the
        // first connect passes no activity.
        apiClient = new HuaweiApiClient.Builder(ChocolateApp.getInstance())
                .addApi(HuaweiId.SIGN_IN_API, options)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener).build();
        apiClient.connect(null);
    }

    /**
     * Disconnect
     */
    public void disconnect() {
        if (null != apiClient) {
            apiClient.disconnect();
        }
    }

    /**
     * Background sign in
     *
     * @param callBack call back
     */
    public void signIn(ResultCallback<SignInResult> callBack) {
        signIn(callBack, null);
    }

    /**
     * Background sign in, connecting the client first if it is not connected.
     *
     * @param callBack call back
     * @param activity activity used for connecting, may be null
     */
    public void signIn(final ResultCallback<SignInResult> callBack, final Activity activity) {

        // connection check
        if (!apiClient.isConnected()) {
            // connect() must have run before this call, since apiClient is assigned only there.
            // While the client is not connected, its callbacks are replaced so that a successful
            // connection re-enters signIn and a failed one reports null to callBack.
            Logger.error(TAG, "signInBackend failed cause: client is not connect");
            apiClient.setConnectionCallbacks(new SignInConnectionCallbacks(this, callBack, activity));
            apiClient.setConnectionFailedListener(new SignInConnectionFailedCallbacks(this, callBack));
            apiClient.connect(activity);
        } else {
            // Connected path: signingIn stays true until SignInCallBack.handleResult clears it,
            // which is the first thing it does with the result.
            PendingResult<SignInResult> result = HuaweiId.HuaweiIdApi.signInBackend(apiClient);
            signingIn = true;
            result.setResultCallback(callBack);
        }
    }

    public boolean isSigningIn() {
        return signingIn;
    }

    public void setSigningIn(boolean signingIn) {
        this.signingIn = signingIn;
    }

    /**
     * Get open id.
     *
     * @return open id
     */
    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * Set whether sign in
     *
     * @param signedIn if true signed in
     */
    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }

    /**
     * Check if HW login is required
     *
     * @return if true need sign in.
     */
    public boolean needSignIn() {
        // Sign-in is needed when the helper is not marked signed in, or when the open id is null
        // or empty. For example, signedIn true with openId null still returns true.
        return !signedIn || TextUtils.isEmpty(openId);
    }

    /**
     * Description : Hmscore connect failed call back
     *
     */
    class MyConnectionFailedCallbacks implements HuaweiApiClient.OnConnectionFailedListener {

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            Logger.info(TAG, "HuaweiApiClient onConnectionFailed cause:" + result.getErrorCode());
        }
    }

    /**
     * Description : hmscore service connect call back
     *
     */
    class MyConnectionCallbacks implements HuaweiApiClient.ConnectionCallbacks {

        @Override
        public void onConnected() {
            Logger.info(TAG, "HuaweiApiClient onConnected");
        }

        @Override
        public void onConnectionSuspended(int temp) {
            Logger.info(TAG, "HuaweiApiClient onConnectionSuspended :" + temp);
            // Reconnects at once, with no activity, whenever the connection is suspended.
            apiClient.connect(null);
            Logger.info(TAG, "HuaweiApiClient reconnect");
        }

    }

    static class SignInConnectionCallbacks extends HmsHelper.MyConnectionCallbacks {

        final HmsHelper helper;
        final ResultCallback callback;
        final Activity activity;

        SignInConnectionCallbacks(HmsHelper helper, ResultCallback callback, Activity activity) {
            // helper.super() is the qualified superclass constructor call required because
            // MyConnectionCallbacks is an inner class; it binds the inherited part to helper as
            // its enclosing instance.
            helper.super();
            this.helper = helper;
            this.callback = callback;
            this.activity = activity;
        }

        @Override
        public void onConnected() {
            super.onConnected();
            // The client is now connected, so this repeated call takes the signInBackend path and
            // delivers its result to the same callback.
            helper.signIn(callback, activity);
        }
    }

    static class SignInConnectionFailedCallbacks extends HmsHelper.MyConnectionFailedCallbacks {

        final HmsHelper helper;
        final ResultCallback callback;

        SignInConnectionFailedCallbacks(HmsHelper helper, ResultCallback callback) {
            helper.super();
            this.helper = helper;
            this.callback = callback;
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            super.onConnectionFailed(result);
            // Marks the helper as not signed in and passes null, which SignInCallBack treats as a
            // failed connection, also clearing the open id.
            helper.signedIn = false;
            callback.onResult(null);
        }
    }
}
