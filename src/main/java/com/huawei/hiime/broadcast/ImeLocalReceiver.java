/*
 * Handles the app-local authorization broadcast by refreshing the running IME's voice key icon, if
 * an IME exists, and starting an asynchronous contacts load. createActionFilter builds the
 * matching filter, so a receiver registered with it only receives that one action.
 */
package com.huawei.hiime.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.huawei.hiime.LatinIME;
import com.huawei.hiime.model.background.ContactsTaskMgr;
import com.huawei.hiime.util.Logger;

public class ImeLocalReceiver extends BroadcastReceiver {
    private static final String TAG = "ImeLocalReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Logger.info(TAG, "receive broadcast action: " + action);
        // A null or empty action is ignored, which also keeps null out of the string switch.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        switch (action) {
            case "com.huawei.hiime.AUTHORIZE_ACTION":
                LatinIME latinIME = LatinIME.getLatinIME();
                if (latinIME != null) {
                    latinIME.invalidateVoiceKeyIcon();
                }
                ContactsTaskMgr.getInstance().loadContactsAsync();
                break;
            default:
                break;
        }
    }

    public static IntentFilter createActionFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.hiime.AUTHORIZE_ACTION");
        return intentFilter;
    }
}
