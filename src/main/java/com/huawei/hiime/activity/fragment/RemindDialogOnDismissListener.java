/*
 * Clears the fragment's remind dialog reference on dismiss, so its onPause finds no dialog to
 * cancel.
 */
package com.huawei.hiime.activity.fragment;

import android.content.DialogInterface;

import com.huawei.hiime.util.Logger;

/**
 * remind dialog dismiss listener
 */
class RemindDialogOnDismissListener implements DialogInterface.OnDismissListener {
    /**
     * Must be assigned before the dialog is dismissed; onDismiss dereferences it.
     */
    WisdomAssistSettingFragment fragment;
    @Override
    public void onDismiss(DialogInterface dialog) {
        Logger.info("WisdomAssistSettingFragment", "onDismiss.");
        fragment.remindDialog = null;
    }
}
