/*
 * Fetches the currently selected text from the input connection as a plain String, for running on
 * an executor through call. Returns null when there is no connection or when the connection
 * reports no selection.
 */
package com.huawei.hiime.ime.task;

import android.view.inputmethod.InputConnection;

import com.huawei.hiime.util.Logger;

import java.util.concurrent.Callable;

/**
 * selectedTextCallable
 */
public class GetSelectedTextCallable
    implements Callable
{


    private InputConnection inputConnection;

    /**
     * call
     *
     * @return String
     *
     */
    @Override
    public Object call() throws Exception {
        return this.getSelectedText();
    }

    /**
     * getSelectedText
     *
     * @return String
     *
     */
    public String getSelectedText() {
        long startTime = System.currentTimeMillis();

        String txtSelectedText = null;
        if (this.inputConnection != null) {
            // Flag 0 requests the selection without styling spans; a null result is passed on
            // unchanged as null.
            CharSequence selected = this.inputConnection.getSelectedText(0);
            if (selected != null) {
                txtSelectedText = selected.toString();
            }
        } else {
            Logger.debug("GetSelectedTextCallable", "call() mInputConnection is null");
        }

        Logger.debug("GetSelectedTextCallable", "call() consume time:" + (System.currentTimeMillis() - startTime));
        return txtSelectedText;
    }

    /**
     * <Constructor>
     *
     * @param inputConnection InputConnection
     */
    public GetSelectedTextCallable(InputConnection inputConnection) {
        this.inputConnection = inputConnection;
    }
}
