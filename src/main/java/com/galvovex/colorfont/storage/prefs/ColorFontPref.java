/*
 * Keeps the chosen colour font id in a preference store named COLOR_FONT, reached through one
 * lazily created shared instance.
 */
package com.galvovex.colorfont.storage.prefs;

import com.huawei.hiime.model.storage.prefs.BasePreference;

public class ColorFontPref extends BasePreference {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile ColorFontPref instance;

    private ColorFontPref() {
        super("COLOR_FONT");
    }

    public static ColorFontPref getInstance() {
        if (instance == null) {
            synchronized (ColorFontPref.class) {
                if (instance == null) {
                    instance = new ColorFontPref();
                }
            }
        }
        return instance;
    }

    public void setFontId(int fontId) {
        putInt("font_id", fontId);
    }

    public int getFontId() {
        // Returns 0 when no id has been saved yet.
        return preferences.getInt("font_id", 0);
    }
}
