package com.huawei.hiime.cloud.dictSync;

import android.app.Activity;

import com.huawei.hms.support.api.client.ResultCallback;

class HmsHelper$1 extends HmsHelper.MyConnectionCallbacks {

    final HmsHelper helper;
    final ResultCallback callback;
    final Activity activity;

    HmsHelper$1(HmsHelper helper, ResultCallback callback, Activity activity) {
        helper.super();
        this.helper = helper;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onConnected() {
        super.onConnected();
        // After connecting, the pending sign-in is retried with the same callback and activity.
        helper.signIn(callback, activity);
    }
}
