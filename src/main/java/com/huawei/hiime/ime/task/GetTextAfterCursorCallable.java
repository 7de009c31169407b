/*
 * Reads a caller-chosen number of characters after the cursor, for running on an executor through
 * call. Unlike the before-cursor callable, it returns an empty string rather than null when the
 * connection is missing, the count is not positive, or no text comes back.
 */
package com.huawei.hiime.ime.task;

import android.view.inputmethod.InputConnection;

import com.huawei.hiime.util.Logger;

import java.util.concurrent.Callable;

/**
 * cursorAfterText
 */
public class GetTextAfterCursorCallable implements Callable
{

    private InputConnection inputConnection;

    private int textNum;

    /**
     * call
     * @return String
     *
     */
    @Override
    public Object call() throws Exception {
        return this.getTextAfterCursorText();
    }

    /**
     * GetTextAfterCursorThread
     * @param inputConnection InputConnection
     * @param textNum int
     */
    public GetTextAfterCursorCallable(InputConnection inputConnection, int textNum) {
        this.inputConnection = inputConnection;
        this.textNum = textNum;
    }

    /**
     * getTextAfterCursorText
     * @return String
     *
     */
    public String getTextAfterCursorText() {
        long startTime = System.currentTimeMillis();

        // Starting from "" is what makes every failure path return an empty string, so callers
        // need no null check.
        String txtAfterCursor = "";
        // A count such as -1 or 0 skips the read and only logs, returning "".
        if (this.inputConnection != null && this.textNum > 0) {
            CharSequence text = this.inputConnection.getTextAfterCursor(this.textNum, 0);
            if (text != null) {
                txtAfterCursor = text.toString();
            }
        } else {
            Logger.debug("GetTextAfterCursorCallable", "call() mInputConnection is null or mTextNum <= 0");
        }

        Logger.debug("GetTextAfterCursorCallable", "call() consume time:" + (System.currentTimeMillis() - startTime));
        return txtAfterCursor;
    }
}
