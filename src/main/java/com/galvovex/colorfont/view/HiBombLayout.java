package com.galvovex.colorfont.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.galvovex.colorfont.FastColorFontLog;
import com.galvovex.colorfont.tencent.ETFont;
import com.galvovex.colorfont.util.ColorFontUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Lays out and draws the text of an ETFont in its color font file for a view, and writes what it
 * draws into a GIF picture.
 */
public class HiBombLayout {
    private static final String TAG = "HiBombLayout";

    /**
     * Text size in sp at scale 1.
     */
    private static final float BASE_TEXT_SIZE_SP = 24f;

    /**
     * Index of the transparent colour in the GIF palette; 0..215 are a 6x6x6 colour cube.
     */
    private static final int TRANSPARENT_INDEX = 216;

    private final View view;

    /**
     * Paired with paint and textLayout; measure rebuilds all three whenever a different ETFont
     * object is passed.
     */
    private ETFont font;

    private TextPaint paint;

    private StaticLayout textLayout;

    public HiBombLayout(View view) {
        this.view = view;
    }

    /**
     * Takes the font to draw; its typeface is read from its font file, the default one when the
     * file cannot be read.
     */
    public void setFont(ETFont font) {
        this.font = font;
        // A fresh paint each time, so a font change never keeps the old typeface or size.
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(loadTypeface(font.fontPath));
        // A scale of 0 or below counts as 1, so the text never gets size 0; scale 1.2 gives 24 *
        // 1.2 = 28.8 sp.
        float scale = font.scale > 0 ? font.scale : 1f;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, BASE_TEXT_SIZE_SP * scale,
                view.getResources().getDisplayMetrics()));
        // The old layout was built with the old paint, so draw returns false until the next
        // measure.
        textLayout = null;
    }

    /**
     * Lays the text out within the width the spec allows (the font's width, else the text's own
     * width, when the spec leaves it free), at most maxLines lines.
     *
     * @param frameTime frame of an animated font to measure; a font file draws alike in every frame
     * @param forGif    whether the size is for a GIF picture rather than the view
     * @return width and height in pixels; 0, 0 when there is no text
     */
    public int[] measure(int widthMeasureSpec, int heightMeasureSpec, long frameTime, boolean forGif, ETFont fontData) {
        // Compared by identity: an equal but distinct ETFont counts as new and reads the typeface
        // file again.
        if (fontData != font) {
            setFont(fontData);
        }
        if (TextUtils.isEmpty(font.text)) {
            textLayout = null;
            return new int[]{0, 0};
        }
        // Rounded up, so the widest line is not wrapped by a fraction of a pixel.
        int textWidth = (int) Math.ceil(Layout.getDesiredWidth(font.text, paint));
        int maxWidth = font.width > 0 ? font.width : textWidth;
        if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
            // Only EXACTLY and AT_MOST limit the width; UNSPECIFIED keeps the font's or the text's
            // own width.
            maxWidth = Math.min(maxWidth, View.MeasureSpec.getSize(widthMeasureSpec));
        }
        // Never below 1 pixel, even when the spec allows 0.
        maxWidth = Math.max(1, maxWidth);
        // Text beyond maxLines is cut, with an ellipsis at the end of the last line shown.
        textLayout = StaticLayout.Builder.obtain(font.text, 0, font.text.length(), paint, maxWidth)
                .setMaxLines(font.maxLines)
                .setEllipsize(TextUtils.TruncateAt.END)
                .build();
        // font.height is a minimum: with height 40, text 56 high gives 56 and text 30 high gives
        // 40.
        int height = font.height > 0 ? Math.max(font.height, textLayout.getHeight()) : textLayout.getHeight();
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.AT_MOST
                || View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY) {
            // The spec's limit wins over both, so the returned height may be less than the
            // layout's.
            height = Math.min(height, View.MeasureSpec.getSize(heightMeasureSpec));
        }
        // StaticLayout reports the width it was built with, that is maxWidth, not the widest line.
        return new int[]{textLayout.getWidth(), height};
    }

    /**
     * Draws the laid-out text; returns false when there is nothing laid out, so the view draws
     * itself instead.
     */
    public boolean draw(Canvas canvas) {
        if (textLayout == null) {
            return false;
        }
        textLayout.draw(canvas);
        return true;
    }

    /**
     * Writes the drawn text as a GIF into the image folder and tells the listener its path, or
     * null when there is nothing drawn or the file cannot be written.
     */
    public void createGif(GifCreateListener listener) {
        String path = null;
        if (textLayout != null) {
            // Height at least 1 because Bitmap.createBitmap rejects 0; measure already keeps the
            // width at 1 or more.
            Bitmap bitmap = Bitmap.createBitmap(textLayout.getWidth(), Math.max(1, textLayout.getHeight()),
                    Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            // Named by font id and timestamp, so the same pair writes over the earlier file.
            File file = new File(ColorFontUtils.imageDir, font.fontId + "_" + font.timestamp + ".gif");
            File dir = file.getParentFile();
            if (!dir.exists()) {
                // When the folder cannot be made, opening the file throws, and the catch turns
                // that into a null path.
                dir.mkdirs();
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                out.write(encodeGif(bitmap));
                // Set only after the whole file is written, so a failed write reports null.
                path = file.getAbsolutePath();
            } catch (IOException e) {
                FastColorFontLog.error(TAG, "createGif write failed: " + e.getMessage());
            } finally {
                ColorFontUtils.closeQuietly(out);
                // Recycled in every case; the bitmap serves only the encoding.
                bitmap.recycle();
            }
        }
        if (listener != null) {
            // Called on the caller's thread, also when nothing was drawn.
            listener.onGifCreated(path);
        }
    }

    /**
     * Drops the laid-out text; draw returns false until the next measure.
     */
    public void release() {
        textLayout = null;
    }

    private Typeface loadTypeface(String fontPath) {
        // createFromFile signals an unreadable file with a RuntimeException; both that and a
        // missing path fall back to the default face.
        if (!TextUtils.isEmpty(fontPath) && new File(fontPath).isFile()) {
            try {
                return Typeface.createFromFile(fontPath);
            } catch (RuntimeException e) {
                FastColorFontLog.error(TAG, "font file unreadable: " + fontPath);
            }
        }
        return Typeface.DEFAULT;
    }

    /**
     * One-frame GIF89a of the bitmap: colours reduced to a 6x6x6 cube, mostly transparent pixels
     * kept transparent, pixels LZW-compressed.
     */
    private static byte[] encodeGif(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel: a 300x60 picture takes 18000 ints.
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] indices = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            // Alpha below 128 counts as transparent; partly transparent edge pixels at 128 or
            // above are drawn opaque.
            if ((c >>> 24) < 128) {
                indices[i] = (byte) TRANSPARENT_INDEX;
            } else {
                // Rounds each 0..255 channel to the nearest of 6 levels: 200 gives (1000 + 127) /
                // 255 = 4.
                int r = (((c >> 16) & 0xff) * 5 + 127) / 255;
                int g = (((c >> 8) & 0xff) * 5 + 127) / 255;
                int b = ((c & 0xff) * 5 + 127) / 255;
                // Red 4, green 2, blue 5 give 4 * 36 + 2 * 6 + 5 = 161; the index is always below
                // 216.
                indices[i] = (byte) (r * 36 + g * 6 + b);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "GIF89a");
        writeShort(out, width);
        writeShort(out, height);
        // Besides the table flag, 0xf7 sets 8-bit colour resolution and a size field of 7, that is
        // 2^(7+1) = 256 entries.
        out.write(0xf7); // global colour table of 256 entries
        // Background colour index 0, then a pixel aspect ratio of 0, which means not given.
        out.write(0);
        out.write(0);
        for (int i = 0; i < 256; i++) {
            boolean cube = i < TRANSPARENT_INDEX;
            // Level times 51 spreads 0..5 over 0..255: index 161 gives red 204, green 102, blue
            // 255; entries 216 to 255 are black.
            out.write(cube ? i / 36 * 51 : 0);
            out.write(cube ? i / 6 % 6 * 51 : 0);
            out.write(cube ? i % 6 * 51 : 0);
        }
        // graphic control extension: transparent colour index
        out.write(0x21);
        out.write(0xf9);
        out.write(4);
        // Only the transparency flag is set; the disposal method and the delay written next are 0.
        out.write(1);
        writeShort(out, 0);
        out.write(TRANSPARENT_INDEX);
        out.write(0);
        // image descriptor
        out.write(0x2c);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, width);
        writeShort(out, height);
        // No local colour table and no interlacing, so the global table applies.
        out.write(0);
        // Minimum code size 8, since pixels are 8-bit indices; this makes clear 256 and end 257,
        // as in lzw().
        out.write(8);
        byte[] data = lzw(indices);
        // Data goes in sub-blocks of at most 255 bytes, each led by its length: 600 bytes go as
        // 255, 255 and 90.
        for (int offset = 0; offset < data.length; offset += 255) {
            int len = Math.min(255, data.length - offset);
            out.write(len);
            out.write(data, offset, len);
        }
        // A zero-length block ends the image data; 0x3b ends the file.
        out.write(0);
        out.write(0x3b);
        return out.toByteArray();
    }

    /**
     * GIF's variable-length LZW with 8-bit symbols, codes written least significant bit first.
     */
    private static byte[] lzw(byte[] symbols) {
        final int clear = 256;
        final int end = 257;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Key is the prefix code shifted left 8 bits plus the next symbol; prefixes stay below
        // 4096, so the key fits in an int.
        HashMap<Integer, Integer> table = new HashMap<>();
        int codeSize = 9;
        int next = 258;
        long bits = 0;
        int bitCount = 0;
        // The stream opens with a clear code, so the decoder starts with an empty table.
        bits |= (long) clear << bitCount;
        bitCount += codeSize;
        // An empty input writes only clear and end.
        int prefix = symbols.length > 0 ? symbols[0] & 0xff : -1;
        for (int i = 1; i < symbols.length; i++) {
            int k = symbols[i] & 0xff;
            Integer code = table.get((prefix << 8) | k);
            if (code != null) {
                prefix = code;
                // A known string: extend it and read on without writing.
                continue;
            }
            // Writes the code of the longest known string, least significant bit first.
            bits |= (long) prefix << bitCount;
            bitCount += codeSize;
            while (bitCount >= 8) {
                out.write((int) (bits & 0xff));
                bits >>>= 8;
                bitCount -= 8;
            }
            // At most 4096 codes, the 12-bit limit.
            if (next < 4096) {
                table.put((prefix << 8) | k, next);
                // Once code 512 is assigned, later codes take 10 bits; likewise at 1024 and 2048,
                // stopping at 12.
                if (next == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
                next++;
            } else {
                // Table full: a clear code goes out at the current 12 bits, and codes start again
                // at 9 bits from 258.
                bits |= (long) clear << bitCount;
                bitCount += codeSize;
                table.clear();
                codeSize = 9;
                next = 258;
            }
            // The symbol that broke the match starts the next string.
            prefix = k;
        }
        // Flushes the last string unless the input was empty.
        if (prefix >= 0) {
            bits |= (long) prefix << bitCount;
            bitCount += codeSize;
        }
        bits |= (long) end << bitCount;
        bitCount += codeSize;
        // The last byte is padded with zero bits.
        while (bitCount > 0) {
            out.write((int) (bits & 0xff));
            bits >>>= 8;
            bitCount -= 8;
        }
        return out.toByteArray();
    }

    /**
     * GIF numbers are 16-bit little-endian: 300 writes 0x2c, then 0x01.
     */
    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private static void writeAscii(ByteArrayOutputStream out, String text) {
        for (int i = 0; i < text.length(); i++) {
            // Writes the low byte of each char, so the text must be ASCII.
            out.write(text.charAt(i));
        }
    }
}
