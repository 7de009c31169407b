/*
 * Reads up to 65534 characters on each side of the cursor and hands both strings to listeners,
 * letting concurrent requests share one read. The first run to take the class lock claims the
 * running flag and becomes the reader; runs arriving while it reads only park their listener in
 * the cache. After each read the reader notifies the pending batch, promotes the cache to the next
 * batch and reads again, clearing the flag only when no listener is left waiting.
 */
package com.huawei.hiime.ime.task;

import android.view.inputmethod.InputConnection;

import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Thread which could get edit text
 */
public class GetEditTextRunnable
    implements Runnable
{
    private static final String TAG = "GetEditTextRunnable";

    /**
     * pending listeners
     * 存在多个线程同时获取上下文
     */
    private static List<GetTextListener> pendingListeners = new ArrayList<>();

    /**
     * cached listeners
     * 当多个线程获取上下文时，仅执行一次，其余线程保存进缓存，下次执行
     */
    private static List<GetTextListener> cachedListeners = new ArrayList<>();

    /**
     * Guarded by the class lock; true while some instance is inside getText.
     */
    private static boolean isRunning = false;

    private InputConnection inputConnection;

    private GetTextListener listener;

    public GetEditTextRunnable(InputConnection inputConnection, GetTextListener listener) {
        this.inputConnection = inputConnection;
        this.listener = listener;
    }

    @Override
    public void run() {
        Logger.debug(TAG, "GetEditTextRunnable run start.");

        synchronized (GetEditTextRunnable.class) {
            Logger.debug(TAG, "get text is running : " + isRunning);
            if (isRunning) {
                // This instance's own InputConnection is not read; its listener is served by the
                // active reader's next pass, through the reader's connection.
                cachedListeners.add(listener);
                return;
            }

            pendingListeners.add(listener);
            setIsRunning(true);
        }

        getText();

        Logger.debug(TAG, "GetEditTextRunnable run end.");
    }

    private void getText() {
        Logger.debug(TAG, "getText start.");

        String committedText = null;
        String commitedAfterText = null;
        if (inputConnection != null) {
            long before = System.currentTimeMillis();
            // Flag 0 asks for plain text; a null result becomes "", so listeners see null only
            // when the connection itself is missing.
            CharSequence txtBeforeCursor = inputConnection.getTextBeforeCursor(65534, 0);
            committedText = txtBeforeCursor == null ? "" : txtBeforeCursor.toString();

            long after = System.currentTimeMillis();

            Logger.debug(TAG, "getText getTextBeforeCursor cost: " + (after - before));

            CharSequence txtAterCursor = inputConnection.getTextAfterCursor(65534, 0);
            commitedAfterText = txtAterCursor == null ? "" : txtAterCursor.toString();

            Logger.debug(TAG, "getText getTextAfterCursor cost: " + (System.currentTimeMillis() - after));
        } else {
            Logger.warn(TAG, "getText InputConnection is null.");
        }

        Logger.debug(TAG, "getText end.");

        boolean isFinished = false;

        synchronized (GetEditTextRunnable.class) {
            Logger.debug(TAG, "getText listeners size : " + pendingListeners.size());

            // Listeners are called while the class lock is held, so a slow listener delays other
            // runs from queuing.
            for (GetTextListener listener : pendingListeners) {
                listener.onTextCompleted(committedText, commitedAfterText);
            }

            pendingListeners.clear();
            if (!EmptyUtil.isEmpty(cachedListeners)) {
                Logger.debug(TAG, "getText cache listeners size : " + cachedListeners.size());

                pendingListeners.addAll(cachedListeners);
                cachedListeners.clear();
            } else {
                // Clearing the flag in the same locked block that found the cache empty means any
                // run that locks afterwards sees false and starts its own read, so no listener is
                // stranded.
                setIsRunning(false);
                isFinished = true;
            }
        }

        if (isFinished) {
            return;
        }

        // Reads again for the promoted batch, so those listeners get text as it stands after they
        // asked, not the text already delivered.
        getText();
    }

    private static void setIsRunning(boolean isRunning) {
        Logger.debug(TAG, "setIsRunning: " + isRunning);
        GetEditTextRunnable.isRunning = isRunning;
    }
}
