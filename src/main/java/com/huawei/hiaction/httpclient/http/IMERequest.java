package com.huawei.hiaction.httpclient.http;

import android.Manifest;
import android.content.pm.PackageManager;

import com.huawei.hiaction.httpclient.openapi.ICallback;
import com.huawei.hiaction.httpclient.openapi.Request;
import com.huawei.hiaction.httpclient.openapi.Response;
import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.model.storage.prefs.ProtocolPref;
import com.huawei.hiime.util.Logger;

/**
 * Network sends are gated here: without READ_PHONE_STATE or an accepted privacy protocol, no
 * request reaches the parent class.
 */
public class IMERequest extends Request {
    private static final String TAG = "IMERequest";

    /**
     * 传递错误码
     */
    public static final int ERROR_CODE_PERMISSION_DENIED = -10;

    /**
     * Synchronized send network request to get HTTP Response.
     *
     * @param responseClass HTTP Response
     * @param <T> HTTP Response type
     * @return HTTP Response
     */
    @Override
    public <T> Response<T> syncSend(Class<T> responseClass) {
        // The synchronous path reports denial by returning null, so callers must handle a null
        // response as well as failures.
        if (isPermissionDenied()) {
            Logger.appendLog(TAG, "syncSend permission is denied.");
            return null;
        }
        return super.syncSend(responseClass);
    }

    /**
     * Asynchronously send network requests
     *
     * @param responseClass HTTP Response
     * @param callback The callback function used by the Request caller to perform related operations after the request
     * succeeds or fails.
     * @param <T> HTTP Response type
     */
    @Override
    public <T> void asyncSend(Class<T> responseClass, ICallback<T> callback) {
        if (isPermissionDenied()) {
            Logger.appendLog(TAG, "asyncSend permission is denied.");
            // The async path never returns null; it reports denial through onFail with
            // ERROR_CODE_PERMISSION_DENIED, so a null callback would throw here.
            callback.onFail(ERROR_CODE_PERMISSION_DENIED, "don't has phone permission");
            return;
        }
        super.asyncSend(responseClass, callback);
    }

    private boolean isPermissionDenied() {
        int permission = ChocolateApp.getInstance().checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        Logger.appendLog(TAG, "permission = " + permission);
        // Both conditions must hold to send: the permission granted and the privacy protocol
        // accepted.
        return permission != PackageManager.PERMISSION_GRANTED
                || !ProtocolPref.getInstance().isPrivacyProtocolAccepted();
    }
}
