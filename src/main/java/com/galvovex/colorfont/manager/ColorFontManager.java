package com.galvovex.colorfont.manager;

import com.galvovex.colorfont.CopyFileCallback;
import com.galvovex.colorfont.FastColorFontLog;
import com.galvovex.colorfont.util.ColorFontUtils;

/**
 * Prepares the color fonts: a(listener) copies the bundled fonts to the font folder and rescans
 * it, then tells the listener; b() tells whether a scan has finished. A second a(...) scans again,
 * for example once storage may be written.
 */
public class ColorFontManager {
    private static final String TAG = "ColorFontManager";

    /**
     * volatile, so the double-checked lock in a() never hands out a half-built instance.
     */
    private static volatile ColorFontManager instance;

    /**
     * Written by the disk thread in the callback and read by b() on any thread, hence volatile.
     */
    private volatile boolean inited;

    private ColorFontManager() {
    }

    public static ColorFontManager a() {
        if (instance == null) {
            synchronized (ColorFontManager.class) {
                if (instance == null) {
                    instance = new ColorFontManager();
                }
            }
        }
        return instance;
    }

    /**
     * The listener, which may be null, is called on the disk thread when the scan is done.
     */
    public void a(final InitListener listener) {
        ColorFontUtils.copyAssetFonts(new CopyFileCallback() {
            @Override
            public void onComplete() {
                // Set before the listener runs, so b() already returns true inside inited().
                inited = true;
                FastColorFontLog.info(TAG, "color fonts ready: " + ColorFontUtils.getFontFiles().size());
                if (listener != null) {
                    listener.inited();
                }
            }
        });
    }

    public boolean b() {
        return inited;
    }

    public interface InitListener {
        void inited();
    }
}
