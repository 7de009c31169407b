package com.galvovex.colorfont.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvovex.colorfont.model.ModelFontFile;
import com.galvovex.colorfont.storage.prefs.ColorFontPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ColorFontUtilsTest {

    /**
     * copyAssetFonts reports completion through its callback. The test waits up to 10 seconds and
     * fails if it never comes.
     */
    private static void scan() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ColorFontUtils.copyAssetFonts(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void fontsInTheFontFolderAreListedSortedWithNameIds() throws Exception {
        File dir = new File(ColorFontUtils.fontDir);
        dir.mkdirs();
        assertTrue(new File(dir, "b.ttf").createNewFile());
        assertTrue(new File(dir, "ab.ttf").createNewFile());
        // readme.txt is not a font. Three entries below means the two .ttf files plus the bundled
        // font, with the text file skipped.
        assertTrue(new File(dir, "readme.txt").createNewFile());

        scan();

        // The font bundled in the assets (a copy of DejaVu Sans Mono) is copied into the font folder too.
        List<ModelFontFile> fonts = ColorFontUtils.getFontFiles();
        assertEquals(3, fonts.size());
        // The list is sorted by name: "ab.ttf" < "b.ttf" < "dejavu_sans_mono.ttf".
        assertEquals("dejavu_sans_mono.ttf", fonts.get(2).fontName);
        assertEquals("ab.ttf", fonts.get(0).fontName);
        // The id is the sum of the name's character codes: a 97 + b 98 + . 46 + t 116 + t 116 + f
        // 102 = 575.
        assertEquals(97 + 98 + 46 + 116 + 116 + 102, fonts.get(0).fontId);
        assertEquals(new File(dir, "ab.ttf").getAbsolutePath(), fonts.get(0).fontPath);
        // With no stored choice, only the first font is marked selected.
        assertTrue(fonts.get(0).selected);
        assertFalse(fonts.get(1).selected);

        // A stored id that matches no font: the first font is taken and remembered.
        ColorFontPref.getInstance().setFontId(-1);
        assertEquals("ab.ttf", ColorFontUtils.getSelectedFont().fontName);
        assertEquals(fonts.get(0).fontId, ColorFontPref.getInstance().getFontId());

        ColorFontPref.getInstance().setFontId(fonts.get(1).fontId);
        assertEquals("b.ttf", ColorFontUtils.getSelectedFont().fontName);
    }
}
