package com.huawei.hiime.cloud.dictSync;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.support.api.client.ResultCallback;

class HmsHelper$2 extends HmsHelper.MyConnectionFailedCallbacks {

    final HmsHelper helper;
    final ResultCallback callback;

    HmsHelper$2(HmsHelper helper, ResultCallback callback) {
        helper.super();
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        super.onConnectionFailed(result);
        // On connection failure, signed-in state is cleared and the callback gets null, which
        // SignInCallBack treats as a connection failure.
        helper.signedIn = false;
        callback.onResult(null);
    }
}
