package com.huawei.hiime.cloud.dictSync;

import android.text.TextUtils;

import com.huawei.hiaction.httpclient.openapi.ICallback;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.util.Logger;

/**
 * Description : process push Dict call back
 */
class DictSyncController$5 implements ICallback {
    private static final String TAG = "DictSyncController";

    DictSyncController controller;

    @Override
    public void onSuccess(int requestCode, Object o) {
        onDictPushed(requestCode, (DictSyncController.PushDictResutDto) o);
    }

    public void onDictPushed(int requestCode, DictSyncController.PushDictResutDto responseBody) {
        Logger.info(TAG, "push Dict success");
        controller.syncDao.setDictPushTime(System.currentTimeMillis());
        if (null != responseBody && !TextUtils.isEmpty(responseBody.getDictVersion())) {
            controller.syncDao.setDictClientVersion(responseBody.getDictVersion());
        }
        if (!Settings.getInstance().isImeSettingsBackUp() || controller.settingsDone) {
            controller.notifySuccess();
        } else if (controller.settingsFailed) {
            controller.notifyFailure();
        } else {
            // setting not done
            controller.dictDone = true;
        }
    }

    @Override
    public void onFail(int errCode, String errMsg) {
        Logger.info(TAG, "push Dict Failed err code:" + errCode);
        controller.dictFailed = true;
        if (controller.settingsDone || controller.settingsFailed || !Settings.getInstance().isImeSettingsBackUp()) {
            controller.notifyFailure();
        }
    }
}
