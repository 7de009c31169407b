/*
 * Joins up to 254 characters before the cursor with up to 254 after it into one string, for
 * running on an executor through call. A missing connection, or a side that returns null, adds
 * nothing, so the result is never null and at worst empty.
 */
package com.huawei.hiime.ime.task;

import android.view.inputmethod.InputConnection;

import com.huawei.hiime.util.Logger;

import java.util.concurrent.Callable;

/**
 * inputfieldText
 */
public class GetInputFieldTextCallable implements Callable
{


    private InputConnection inputConnection;

    @Override
    public Object call() throws Exception {
        return getInputFieldText();
    }

    /**
     * GetInputFieldTextThread
     *
     * @param inputConnection InputConnection
     */
    public GetInputFieldTextCallable(InputConnection inputConnection) {
        this.inputConnection = inputConnection;
    }

    /**
     * getInputFieldText
     *
     * @return String
     */
    public String getInputFieldText() {
        long startTime = System.currentTimeMillis();
        StringBuilder builder = new StringBuilder();
        if (this.inputConnection == null) {
            Logger.debug("GetInputFieldText", "call() mInputConnection is null");
        } else {
            // Both sides are read before either is appended, and the cursor position is not
            // marked: "ab" before and "cd" after give "abcd".
            CharSequence cursorPre = this.inputConnection.getTextBeforeCursor(254, 0);
            CharSequence cursorCur = this.inputConnection.getTextAfterCursor(254, 0);
            if (cursorPre != null) {
                builder.append(cursorPre);
            }

            if (cursorCur != null) {
                builder.append(cursorCur);
            }
        }

        Logger.debug("GetInputFieldText", "call() consume time:" + (System.currentTimeMillis() - startTime));
        return builder.toString();
    }
}
