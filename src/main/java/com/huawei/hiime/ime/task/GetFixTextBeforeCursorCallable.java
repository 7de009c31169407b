/*
 * Reads a caller-chosen number of characters before the cursor, for running on an executor through
 * call. Returns null when the connection is missing, the count is not positive, or the connection
 * returns no text; otherwise the text as a String.
 */
package com.huawei.hiime.ime.task;

import android.view.inputmethod.InputConnection;

import com.huawei.hiime.util.Logger;

import java.util.concurrent.Callable;

/**
 * GetFixTextBeforeCursorCallable.java
 */
public class GetFixTextBeforeCursorCallable
    implements Callable
{
    private InputConnection inputConnection;

    private int textNum;

    @Override
    public Object call() throws Exception {
        return getFixedTextBeforeCursor();
    }

    /**
     * GetFixTextBeforeCursorCallable
     * @param inputConnection InputConnection
     * @param textNum int
     */
    public GetFixTextBeforeCursorCallable(InputConnection inputConnection, int textNum) {
        this.inputConnection = inputConnection;
        this.textNum = textNum;
    }

    /**
     * getFixedTextBeforeCursor
     *
     * @return String
     *
     */
    public String getFixedTextBeforeCursor() {
        long startTime = System.currentTimeMillis();

        String txtBeforeCursor = null;
        // A zero or negative count skips the read entirely; for example textNum 0 yields null, not
        // an empty string.
        if (inputConnection != null && this.textNum > 0) {
            // Flag 0 asks for plain text without styling spans.
            CharSequence pre = inputConnection.getTextBeforeCursor(this.textNum, 0);
            if (pre != null) {
                txtBeforeCursor = pre.toString();
            }
        } else {
            Logger.debug("GetFixTextBeforeCursor", "call() mInputConnection is null or mTextNum <= 0");
        }

        // The logged time covers the whole method, including the skipped-read path.
        Logger.debug("GetFixTextBeforeCursor", "call() consume time:" + (System.currentTimeMillis() - startTime));
        return txtBeforeCursor;
    }
}
