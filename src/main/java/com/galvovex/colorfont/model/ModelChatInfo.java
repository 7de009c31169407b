package com.galvovex.colorfont.model;

/**
 * One piece of text to show in a color font: the text, the font file and how it is drawn, and who
 * wrote it when.
 */
public class ModelChatInfo {
    private final long timestamp;
    private final String author;
    private final String description;
    private final String fontName;
    private final CharSequence text;
    private final int fontId;
    private final String fontFileName;
    private final float scale;
    /**
     * Size to draw at; no caller sets one, so it stays 0, that is, sized to the text.
     */
    private int width;
    private int height;
    /**
     * Not final, unlike most fields: setLoop may change it after construction.
     */
    private boolean loop;
    private final int mode;

    /**
     * @param fontFileName file name of the font inside the font folder
     * @param type         kind of chat message, bgResId its bubble background, nickName and time what the
     *                     bubble shows beside it: the font drawing reads none of them
     * @param mode         1 when the font animates, 0 otherwise
     */
    public ModelChatInfo(long timestamp, String author, String description, String fontName, CharSequence text,
                         int fontId, String fontFileName, float scale, int type, int bgResId, String nickName,
                         String time, boolean loop, int mode) {
        // Of the chat fields, type, bgResId, nickName and time have no field here, so no getter
        // returns them.
        this.timestamp = timestamp;
        this.author = author;
        this.description = description;
        this.fontName = fontName;
        this.text = text;
        this.fontId = fontId;
        this.fontFileName = fontFileName;
        this.scale = scale;
        this.loop = loop;
        this.mode = mode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public String getFontName() {
        return fontName;
    }

    public CharSequence getText() {
        return text;
    }

    public int getFontId() {
        return fontId;
    }

    public String getFontFileName() {
        return fontFileName;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Never set in this class, so 0 unless a subclass or reflection sets it.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public int getMode() {
        return mode;
    }
}
