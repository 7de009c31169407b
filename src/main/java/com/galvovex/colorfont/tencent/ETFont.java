/*
 * Describes one colour-font item to render: font id and file path, scale, size, text, style and
 * colour settings, plus author, description, timestamp, loop and mode. An instance is filled
 * either from a ModelChatInfo, which resolves the font file under the shared font folder, or by
 * copyFrom from another instance, which is how ETImageView keeps its own copy. Equality looks only
 * at font id, style id, scale and start colour.
 */
package com.galvovex.colorfont.tencent;

import com.galvovex.colorfont.model.ModelChatInfo;
import com.galvovex.colorfont.util.ColorFontUtils;

import java.io.File;

public class ETFont {
    public int fontId;//字体ID
    public String fontPath;//字体文件路径
    public float scale;
    public int styleId;
    private int colorStart;
    private int colorEnd;
    private int offsetX;
    private int offsetY;
    private int strokeWidth;
    private int shadowRadius;
    private int alpha;
    private boolean bold = false;
    private boolean visible = true;
    private boolean autoSize = true;
    public int width;
    public int height;
    public String fontName;
    public CharSequence text;
    public long timestamp;
    public String description;
    public String author;
    public boolean loop;
    public final int maxLines = 8;
    public int mode = 0;

    public ETFont() {
    }

    /**
     * Style id, colours, offsets, stroke, shadow and alpha are not taken from the model, so they
     * keep their defaults: 0 for the numbers, visible and autoSize true, bold false.
     */
    public ETFont(ModelChatInfo modelChatInfo) {
        fontId = modelChatInfo.getFontId();
        // Joins the font folder and the model's file name, so a file name of a.ttf gives
        // fontDir/a.ttf where the separator is a slash.
        fontPath = ColorFontUtils.fontDir + File.separator + modelChatInfo.getFontFileName();
        scale = modelChatInfo.getScale();
        width = modelChatInfo.getWidth();
        fontName = modelChatInfo.getFontName();
        height = modelChatInfo.getHeight();
        text = modelChatInfo.getText();
        author = modelChatInfo.getAuthor();
        description = modelChatInfo.getDescription();
        timestamp = modelChatInfo.getTimestamp();
        loop = modelChatInfo.isLoop();
        mode = modelChatInfo.getMode();
    }

    public int getFontId() {
        return fontId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        ETFont target = null;
        if (obj != target) {
            target = (ETFont) obj;
        }
        // Two fonts with equal id, style, scale and start colour count as equal even if their
        // path, text or end colour differ.
        return this.fontId == target.fontId && this.styleId == target.styleId && this.scale == target.scale && this.colorStart == target.colorStart;
    }


    /**
     * A null source leaves every field as it was; strings and text are assigned by reference, so
     * both objects point at the same text.
     */
    public void copyFrom(ETFont source) {
        if (source != null) {
            this.fontId = source.fontId;
            this.fontPath = source.fontPath;
            this.scale = source.scale;
            this.styleId = source.styleId;
            this.colorStart = source.colorStart;
            this.colorEnd = source.colorEnd;
            this.offsetX = source.offsetX;
            this.offsetY = source.offsetY;
            this.strokeWidth = source.strokeWidth;
            this.shadowRadius = source.shadowRadius;
            this.alpha = source.alpha;
            this.bold = source.bold;
            this.visible = source.visible;
            this.autoSize = source.autoSize;
            this.width = source.width;
            this.height = source.height;
            this.text = source.text;
            this.timestamp = source.timestamp;
            this.author = source.author;
            this.description = source.description;
            this.loop = source.loop;
            this.mode = source.mode;
        }
    }

    @Override
    public String toString() {
        return "ETFont{" +
                "mFontId=" + fontId +
                ", mFontPath='" + fontPath + '\'' +
                ", mText=" + text +
                '}';
    }
}
