/*
 * Checks whether dialog content may be requested and, if so, asks the content sensor wrapper to
 * deliver it to the listener; otherwise the listener gets null at once. A request goes ahead only
 * when intelligent statement input is on in settings and the running input method reports a
 * Chinese keyboard.
 */
package com.huawei.hiime.ime.task;

import com.huawei.hiime.KeyboardSwitcher;
import com.huawei.hiime.LatinIME;
import com.huawei.hiime.model.out.contentsensor.ContentSensorWrapper;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.util.Logger;

/**
 * Requests the dialog content from the content sensor and passes it to the listener.
 */
public class ContentSensorRunnable extends BaseRunnable {

    /**
     * Receives the dialog text or null; run calls it on both paths, so it must be non-null before
     * run executes.
     */
    private ContentSensorWrapper.IContentSensorListener listener;

    protected ContentSensorRunnable() {
        // Every instance built here carries task id 0, so its log lines all share that code.
        super(0);
    }

    @Override
    public void run() {
        Logger.infoWithCode("ContentSensorRunnable", taskId, "content sensor run.");
        // Answering with null on a rejected request lets the caller stop waiting rather than wait
        // for a callback that never comes.
        if (isPreConditionViolated()) {
            listener.onDialogTextReceived(null);
            return;
        }
        ContentSensorWrapper.requestContent(listener);
    }

    // The content sensor is skipped when intelligent input is off
    // or the current keyboard is not the simplified Chinese one.
    private boolean isPreConditionViolated() {
        if (!Settings.getInstance().isIntelligentStatementInput()) {
            Logger.debugWithCode("ContentSensorRunnable", taskId, "isPreConditionViolated intelligent input denied.");
            return true;
        } else if (!this.isSimplifiedChineseKeyboard()) {
            Logger.debugWithCode("ContentSensorRunnable", taskId, "isPreConditionViolated is not simplified chinese keyboard.");
            return true;
        }

        return false;
    }

    private boolean isSimplifiedChineseKeyboard() {
        LatinIME latinIme = LatinIME.getLatinIME();
        // With no input method instance or no keyboard switcher, the keyboard counts as not
        // Chinese and the request is rejected.
        if (latinIme == null) {
            return false;
        } else {
            KeyboardSwitcher keyboardSwitcher = latinIme.getKeyboardSwitcher();
            if (keyboardSwitcher == null) {
                return false;
            } else {
                return keyboardSwitcher.isChineseKeyboard();
            }
        }
    }
}
