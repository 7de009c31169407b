/*
 * Keeps the latest text from the system clipboard so callers can offer it for a limited time. init
 * registers the shared instance as a primary-clip listener, and destroy removes it. Each non-empty
 * change refreshes the cached text and its timestamp and notifies the listener, and every non-null
 * change resets the shown flag. getClipData hands the text out subject to a five-minute age limit
 * and, for clicked requests, a once-per-clip rule.
 */
package com.huawei.hiime.model.out.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiime.util.Logger;

public class ClipBoardWrapper implements ClipboardManager.OnPrimaryClipChangedListener {
    private static ClipBoardWrapper instance;
    private ClipboardManager clipboardManager = null;
    /**
     * Null when no usable text is cached; it is cleared on an empty clip, a null clip and on
     * expiry.
     */
    private String clipText = null;
    private long clipTimestamp = 0;
    /**
     * Set by the first clicked read; reset by each non-null clipboard change and by
     * setClipDataShown.
     */
    private boolean clipDataShown = false;
    private OnClipDataChangedListener clipDataListener = null;

    public static synchronized ClipBoardWrapper getInstance() {
        if (instance == null) {
            instance = new ClipBoardWrapper();
        }
        return instance;
    }

    public void init(Context context) {
        if (context == null) {
            Logger.error("ClipBoardWrapper", "init failed, context is null.");
            return;
        }
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) {
            Logger.error("ClipBoardWrapper", "init failed, get null clipboard service.");
            return;
        }
        clipboardManager.addPrimaryClipChangedListener(this);
    }

    public void destroy() {
        if (clipboardManager == null) {
            Logger.error("ClipBoardWrapper", "destroy failed, null clipboard service.");
            return;
        }
        clipboardManager.removePrimaryClipChangedListener(this);
    }

    /**
     * With clicked true the text is given out once per clip. The flag is set before the age check,
     * so an expired clip still counts as shown.
     */
    public String getClipData(boolean clicked) {
        if (TextUtils.isEmpty(clipText)) {
            Logger.debug("ClipBoardWrapper", "getClipData clip data is empty.");
            return null;
        }
        if (clicked) {
            if (clipDataShown) {
                Logger.debug("ClipBoardWrapper", "getClipData clip data is shown already.");
                return null;
            }
            clipDataShown = true;
        }
        long currentTime = System.currentTimeMillis();
        // Five minutes is 300000 ms: text copied at T is returned at T+4 min but cleared at T+6
        // min, and it stays null until the next copy.
        if (currentTime > clipTimestamp + 5 * 60 * 1000) {
            Logger.debug("ClipBoardWrapper", "out date clipboard data.");
            clipText = null;
        }
        return clipText;
    }

    public void setClipDataShown(boolean value) {
        Logger.error("ClipBoardWrapper", "updateClipDataStatus : " + value);
        clipDataShown = value;
    }

    public void setClipDataChangedListener(OnClipDataChangedListener listener) {
        clipDataListener = listener;
    }

    @Override
    public void onPrimaryClipChanged() {
        Logger.debug("ClipBoardWrapper", "onPrimaryClipChanged.");
        // This needs init to have stored the manager, because the listener is registered only
        // there.
        ClipData clip = clipboardManager.getPrimaryClip();
        if (clip == null) {
            Logger.error("ClipBoardWrapper", "onPrimaryClipChanged clip data is null.");
            clipText = null;
            // Returning here leaves clipDataShown unchanged.
            return;
        }
        // Only the first clip item is read. Empty text clears the cache without updating the
        // timestamp or notifying the listener.
        CharSequence text = clip.getItemAt(0).getText();
        if (TextUtils.isEmpty(text)) {
            clipText = null;
        } else {
            clipText = text.toString();
            clipTimestamp = System.currentTimeMillis();
            if (clipDataListener != null) {
                clipDataListener.onClipDataChanged(clipText);
            }
        }
        clipDataShown = false;
    }

    public interface OnClipDataChangedListener {
        /**
         * OnClipDataChanged
         *
         * @param clipData: clip data
         */
        void onClipDataChanged(final String clipData);
    }
}
