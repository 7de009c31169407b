package com.galvovex.colorfont.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View.MeasureSpec;

import com.galvovex.colorfont.storage.prefs.ColorFontPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * NATIVE graphics mode makes drawing produce real pixels, which the tests read back from the
 * exported GIF.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ETImageViewTest {

    private ETFont font(CharSequence text) {
        ETFont font = new ETFont();
        font.fontId = 7;
        font.timestamp = 42L;
        font.scale = 1f;
        font.text = text;
        return font;
    }

    @Test
    public void colorFontTextIsDrawnAndExportedAsGif() throws Exception {
        ETImageView view = new ETImageView(RuntimeEnvironment.getApplication(), null);
        view.setColorFontData(font("你好 hello"));
        // Width is capped at 1000 px, and the unspecified height lets the text choose its own.
        view.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertTrue(view.getMeasuredWidth() > 0 && view.getMeasuredHeight() > 0);

        String[] created = new String[1];
        // The file is read right after the call, so this test expects the callback to have run
        // before createGif returns.
        view.createGif(path -> created[0] = path);

        BufferedImage gif = ImageIO.read(new File(created[0]));
        assertEquals(view.getMeasuredWidth(), gif.getWidth());
        assertEquals(view.getMeasuredHeight(), gif.getHeight());
        int opaque = 0;
        for (int x = 0; x < gif.getWidth(); x++) {
            for (int y = 0; y < gif.getHeight(); y++) {
                // The top 8 bits of an ARGB pixel are alpha; any non-zero alpha counts as drawn.
                if ((gif.getRGB(x, y) >>> 24) != 0) {
                    opaque++;
                }
            }
        }
        assertTrue("the text's pixels are drawn", opaque > 0);
        // For example, a 200×50 GIF must have fewer than 5000 opaque pixels.
        assertTrue("the background stays transparent", opaque < gif.getWidth() * gif.getHeight() / 2);
        // The exported font becomes the selected one.
        assertEquals(7, ColorFontPref.getInstance().getFontId());
    }

    @Test
    public void longTextWrapsWithinTheGivenWidthUpToEightLines() throws Exception {
        ETImageView view = new ETImageView(RuntimeEnvironment.getApplication(), null);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            text.append("字");
        }
        // One character measures the height of a single line, the unit for the bounds below.
        view.setColorFontData(font("字"));
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int lineHeight = view.getMeasuredHeight();

        view.setColorFontData(font(text));
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        assertTrue(view.getMeasuredWidth() <= 300);
        // 200 characters cannot fit in 300 px within four lines. The upper bound of 9 line heights
        // leaves one line of slack over the eight-line cap.
        assertTrue(view.getMeasuredHeight() > 4 * lineHeight);
        assertTrue(view.getMeasuredHeight() <= 9 * lineHeight);

        // A picture this size fills the GIF code table more than once.
        String[] created = new String[1];
        view.createGif(path -> created[0] = path);
        BufferedImage gif = ImageIO.read(new File(created[0]));
        assertEquals(view.getMeasuredHeight(), gif.getHeight());
    }

    @Test
    public void noTextMeansNoSizeAndNoGif() {
        ETImageView view = new ETImageView(RuntimeEnvironment.getApplication(), null);
        view.setColorFontData(font(""));
        view.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(0, view.getMeasuredWidth());

        // Starts non-null, so assertNull proves the callback ran and was given null rather than
        // never being called.
        String[] created = {"unset"};
        view.createGif(path -> created[0] = path);
        assertNull(created[0]);
    }
}
