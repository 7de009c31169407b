package com.galvovex.colorfont;

/**
 * Told when the color font files have been copied and scanned.
 */
public interface CopyFileCallback {
    /**
     * Called on the worker thread that did the copy, also when nothing was found.
     */
    void onComplete();
}
