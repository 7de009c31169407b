package com.galvovex.colorfont;

import android.util.SparseIntArray;

/**
 * Per-font drawing facts kept while the process runs, keyed by font id: a(fontId) is the font's
 * effect id (5 and 7 are the effects that can move), b(fontId) the number of frames it draws. A font
 * whose facts were never stored counts as effect 0 with a single frame, that is, a still picture.
 */
public class FastColorFontCache {
    /**
     * Shared by every thread, so each read goes through the synchronized accessors, since
     * SparseIntArray is not thread-safe.
     */
    private static final SparseIntArray effectIds = new SparseIntArray();

    private static final SparseIntArray frameCounts = new SparseIntArray();

    public static synchronized int a(int fontId) {
        return effectIds.get(fontId, 0);
    }

    /**
     * Defaults to 1 rather than 0, so a font with no stored facts still draws one frame.
     */
    public static synchronized int b(int fontId) {
        return frameCounts.get(fontId, 1);
    }
}
