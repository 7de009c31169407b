package com.galvovex.colorfont.manager;

import com.galvovex.colorfont.model.ModelFontFile;
import com.galvovex.colorfont.util.ColorFontUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out the scanned color fonts: b() is a copy of the font list as it is now, empty until
 * ColorFontManager has scanned.
 */
public class FastColorFontManager {
    private static volatile FastColorFontManager instance;

    private FastColorFontManager() {
    }

    public static FastColorFontManager a() {
        if (instance == null) {
            synchronized (FastColorFontManager.class) {
                if (instance == null) {
                    instance = new FastColorFontManager();
                }
            }
        }
        return instance;
    }

    public List<ModelFontFile> b() {
        List<ModelFontFile> fontFiles = ColorFontUtils.getFontFiles();
        // Copies while holding the list's own monitor; the returned list is the caller's own and
        // does not follow later scans.
        synchronized (fontFiles) {
            return new ArrayList<>(fontFiles);
        }
    }
}
