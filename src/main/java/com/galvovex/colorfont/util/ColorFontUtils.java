/*
 * Prepares colour font files on external storage and keeps the in-memory list of fonts found
 * there. copyAssetFonts runs on the disk-IO executor: it copies bundled .ttf and .txt assets into
 * the font and text folders when missing, then scans the font folder to rebuild the shared static
 * fontFiles list, and finally calls the callback on that same background thread. getSelectedFont
 * maps the id stored in ColorFontPref to an entry of that list, so it only finds fonts after a
 * scan has run. Rebuilding and searching the list both lock on the list object.
 */
package com.galvovex.colorfont.util;

import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.galvovex.colorfont.CopyFileCallback;
import com.galvovex.colorfont.FastColorFontLog;
import com.galvovex.colorfont.model.ModelFontFile;
import com.galvovex.colorfont.storage.prefs.ColorFontPref;
import com.huawei.arch.base.BaseApplication;
import com.huawei.hiime.mvvm.AppExecutors;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ColorFontUtils {

    /**
     * Every folder below hangs off this path on the external storage root, so the font folder is
     * rootDir/font.
     */
    public static final String rootDir = Environment.getExternalStorageDirectory() + "/HuabanInput/FounderColorFont";
    public static final String fontDir = rootDir + "/font";
    public static final String textDir = rootDir + "/text";
    public static final String imageDir = rootDir + "/image";
    public static final String bubbleDir = rootDir + "/bubble";
    /**
     * Rebuilt by the scan and read by getSelectedFont; getFontFiles returns this same list, not a
     * copy.
     */
    private static final ArrayList<ModelFontFile> fontFiles = new ArrayList<>();
    /**
     * Holds every name listed at the asset root on the latest copy run, including files that are
     * neither fonts nor texts.
     */
    private static final ArrayList<String> assetNames = new ArrayList<>();
    private static final HashMap<String, ArrayList<String>> folderFiles = new HashMap<>();
    private static int index = 0;
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public static List<ModelFontFile> getFontFiles() {
        return fontFiles;
    }

    /**
     * Looks up the stored id; if nothing matches, the first entry becomes the selection and its id
     * is saved, so the next call finds it directly. Returns null only when the list is empty. With
     * duplicate ids the earliest entry in sort order wins.
     */
    public static ModelFontFile getSelectedFont() {
        int fontId = ColorFontPref.getInstance().getFontId();
        synchronized (ColorFontUtils.fontFiles) {
            for (ModelFontFile f : fontFiles) {
                Log.d("ColorFontUtils", "getSelectedModelFont-->fontId=" + f.fontId);
                if (f != null && f.fontId == fontId) {
                    return f;
                }
            }
        }
        if (!fontFiles.isEmpty()) {
            ModelFontFile tmp = fontFiles.get(0);
            ColorFontPref.getInstance().setFontId(tmp.fontId);
            return tmp;
        }
        FastColorFontLog.error("ColorFontUtils","字体列表为空，how ?");
        return null;
    }



    /**
     * Returns at once; copying and scanning happen later on the disk-IO thread, so callers must
     * wait for callback.onComplete before reading the font list.
     */
    public static void copyAssetFonts(CopyFileCallback callback) {
        final AppExecutors appExecutor = AppExecutors.getInstance(BaseApplication.getContext());
        appExecutor.getDiskIO().execute(new Runnable() {
            @Override
            public void run() {
                final AssetManager assetManager = BaseApplication.getContext().getAssets();
                String[] files = null;
                try {
                    // Listing the empty path gives the names at the asset root; if it throws,
                    // files stays null, nothing is copied and only the scan runs.
                    files = assetManager.list("");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                FastColorFontLog.info("ColorFontUtils",
                        "Assets files:" + Arrays.toString(files));
                assetNames.clear();
                if (files != null) {
                    for (String fileName : files) {
                        assetNames.add(fileName);
                        if (!TextUtils.isEmpty(fileName)) {
                            File targetDir;
                            if (fileName.toLowerCase().endsWith(".ttf")) {
                                targetDir = new File(fontDir, fileName);
                            } else if (fileName.toLowerCase().endsWith(".txt")) {
                                targetDir = new File(textDir, fileName);
                            } else {
                                continue;
                            }
                            // Existing files are never overwritten, so an asset whose name is
                            // already on storage is not copied again.
                            if (targetDir.exists()) {
                                continue;
                            }
                            File parentFile = targetDir.getParentFile();
                            if (!parentFile.exists()) {
                                parentFile.mkdirs();
                            }
                            InputStream fo = null;
                            OutputStream fos = null;
                            try {
                                fo = assetManager.open(fileName);
                                fos = new FileOutputStream(targetDir);
                                // Copies in 10 KB chunks until read returns -1 at the end of the
                                // asset.
                                byte[] buff = new byte[10 * 1024];
                                int readLen;
                                while ((readLen = fo.read(buff)) != -1) {
                                    fos.write(buff, 0, readLen);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // Closes both streams whether the copy finished or threw; a stream
                                // left null by a failed open is skipped.
                                ColorFontUtils.closeQuietly(fo, fos);
                            }
                        }
                    }
                    // This one font file is removed after copying, whether it came from the assets
                    // or was already there, so the following scan does not list it.
                    File tmpFile = new File(fontDir, "樱之恋-动态颜色1.ttf");
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                }

                // Runs even when listing assets failed, so fonts already on storage still get
                // loaded.
                scanSdCard(callback);
            }
        });
    }

    private static void scanSdCard(CopyFileCallback callback) {
        File textDirFile = new File(textDir);
        File fontDirFile = new File(fontDir);
        File imageDirFile = new File(imageDir);
        File[] textFiles = textDirFile.listFiles();
        // This local array shadows the static list of the same name, which is why the static one
        // is written as ColorFontUtils.fontFiles below.
        File[] fontFiles = fontDirFile.listFiles();
        File[] imageFiles = imageDirFile.listFiles();
        if (textFiles != null && textFiles.length > 0) {
            FastColorFontLog.info("ColorFontUtils", "SdCard text:" + Arrays.toString(textFiles));
            for (File f : textFiles) {
                String fileName = f.getName();
                if (fileName.toLowerCase().endsWith(".txt")) {

                }
            }
        }
        // If the font folder is missing or empty, the previous list is kept unchanged rather than
        // cleared.
        if (fontFiles != null && fontFiles.length > 0) {
            FastColorFontLog.info("ColorFontUtils", "SdCard font:" + Arrays.toString(fontFiles));
            synchronized (ColorFontUtils.fontFiles) {
                ColorFontUtils.fontFiles.clear();
                for (File f : fontFiles) {
                    String fileName = f.getName();
                    if (fileName.toLowerCase().endsWith(".ttf")) {
                        ModelFontFile fontFile = new ModelFontFile();
                        fontFile.fontName = fileName;
                        int len = fileName.length();
                        // font id is the char sum of the file name
                        char fontId = 0;
                        // Summing in a char wraps modulo 65536. For ab.ttf the sum is
                        // 97+98+46+116+116+102 = 575, so the id is 575; names with the same sum
                        // share an id.
                        for (int i = 0; i < len; i++) {
                            fontId += fileName.charAt(i);
                        }
                        fontFile.fontId = fontId;
                        fontFile.fontPath = f.getAbsolutePath();
                        FastColorFontLog.info("ColorFontUtils","读取SD卡字体.... name:" + fontFile.fontName
                                + "  fontId:" + fontFile.fontId);

                        ColorFontUtils.fontFiles.add(fontFile);
                    }
                }
            }
            // Orders fonts by the first character of their name only; null entries and empty names
            // sort first.
            Comparator comparator = new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareFonts((ModelFontFile) o1, (ModelFontFile) o2);
                }

                public int compareFonts(ModelFontFile f1, ModelFontFile f2) {
                    if (f1 == null && f2 == null) {
                        return 0;
                    } else if (f1 == null) {
                        return -1;
                    } else if (f2 == null) {
                        return 1;
                    }
                    if (TextUtils.isEmpty(f1.fontName)
                            && TextUtils.isEmpty(f2.fontName)) {
                        return 0;
                    } else if (TextUtils.isEmpty(f1.fontName)) {
                        return -1;
                    } else if (TextUtils.isEmpty(f2.fontName)) {
                        return 1;
                    }
                    char c1 = f1.fontName.charAt(0);
                    char c2 = f2.fontName.charAt(0);
                    if (c1 == c2) {
                        return 0;
                    }
                    // Names with equal first characters compare as equal, and since
                    // Collections.sort is stable they keep their folder listing order.
                    return c1 < c2 ? -1 : 1;
                }
            };
            Collections.sort(ColorFontUtils.fontFiles, comparator);
            if (!ColorFontUtils.fontFiles.isEmpty()) {
                // Only the first entry after sorting is flagged selected; getSelectedFont does not
                // read this flag.
                ColorFontUtils.fontFiles.get(0).selected = true;
            }
        }
        if (imageFiles != null && imageFiles.length > 0) {
            FastColorFontLog.info("ColorFontUtils","SdCard image:" + Arrays.toString(imageFiles));
        }
        // The callback fires on every run, also when no fonts were found.
        callback.onComplete();
    }

    public static String formatTime(long timeMills) {
        // Formats epoch milliseconds as year-month-day with 24-hour time, in the device's default
        // time zone.
        return dateTimeFormat.format(timeMills);
    }

    /**
     * A failure closing one stream is logged and the rest are still closed; null entries and a
     * null array are skipped.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean isWeChat(String packageName) {
        // True only for an exact match of the fixed package name; null gives false.
        return TextUtils.equals("com.tencent.mm", packageName);
    }
}
