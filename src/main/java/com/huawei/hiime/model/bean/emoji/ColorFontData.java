/*
 * Pairs a font name with a ModelFontFile. Both fields are public, so the values given to the
 * constructor can be reassigned later.
 */
package com.huawei.hiime.model.bean.emoji;

import com.galvovex.colorfont.model.ModelFontFile;

public class ColorFontData {
    public String fontName;
    public ModelFontFile fontFile;

    public ColorFontData(String fontName, ModelFontFile fontFile){
        this.fontName = fontName;
        this.fontFile = fontFile;
    }
}
