/*
 * Creates three system typefaces in loadKeyboardFont and logs how long that took, then hands them
 * out by integer key through getTypeface. Keys 1, 4 and 5 return the loaded fonts, key 2 returns
 * the platform bold default, and any other key returns the platform default. Until
 * loadKeyboardFont has run, keys 1, 4 and 5 return null.
 */
package com.huawei.hiime.manager;

import android.graphics.Typeface;

import com.huawei.hiime.util.Logger;

public class TypefaceManager {

    private static final String TAG = "TypefaceManager";
    private Typeface sansFont;
    private Typeface chineseFont;
    private Typeface chineseBoldFont;

    public void loadKeyboardFont(){
        Logger.debug(TAG, "enter loadKeyboardFont");

        long start = System.currentTimeMillis();

        // Each font is created once here and reused on every later lookup.
        sansFont = createTypeface("sans-serif-medium", Typeface.NORMAL);
        chineseFont = createTypeface("HwChinese-medium", Typeface.NORMAL);
        chineseBoldFont = createTypeface("HwChinese-medium", Typeface.BOLD);

        long cost = System.currentTimeMillis() - start;

        Logger.debug(TAG, "exit loadKeyboardFont, cost " + cost);
    }

    public Typeface getTypeface(int typeFaceKey) {
        Typeface typeface;
        switch (typeFaceKey) {
            case 1:
                typeface = sansFont;
                break;
            case 2:
                typeface = Typeface.DEFAULT_BOLD;
                break;
            case 4:
                typeface = chineseFont;
                break;
            case 5:
                typeface = chineseBoldFont;
                break;
            default:
                typeface = Typeface.DEFAULT;
                break;
        }
        return typeface;
    }

    /**
     * A null result is replaced by Typeface.DEFAULT, so after loading, the three fields are never
     * null.
     */
    private Typeface createTypeface(String familyName, int style) {
        Typeface typeface = Typeface.create(familyName, style);
        if (null == typeface) {
            return Typeface.DEFAULT;
        }
        return typeface;
    }

}
