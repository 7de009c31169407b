package com.galvovex.colorfont.model;

/**
 * A color font file found in the font folder: its file name, an id made from that name, its path,
 * and whether it is the one selected.
 */
public class ModelFontFile {
    public String fontName;
    public int fontId;
    public String fontPath;
    /**
     * Shared: the list copies from FastColorFontManager.b() hold these same objects, so a change
     * here shows in every copy.
     */
    public boolean selected;
}
