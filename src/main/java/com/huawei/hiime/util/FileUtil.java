/*
 * File helpers for an Android app. They copy assets into the app's private files directory (plain,
 * byte-inverted, or as a whole directory tree), extract zip archives, and read and write UTF-8
 * text through commons-io. They also find the best locale-specific asset path and delete files or
 * trees. copyStreamToFile is the shared copy loop for asset copying and unzip, and closeQuietly
 * performs the cleanup in their finally blocks. Failures are logged and reported as false, null or
 * "" rather than thrown, except where a method does not catch them.
 */
package com.huawei.hiime.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;

public final class FileUtil {
    private FileUtil() {
    }

    /**
     * close quietly
     * close的同时忽略所引起的exception
     */
    public static void closeQuietly(Closeable closeable) {
        // Only IOException is caught and logged; a null argument is ignored.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            Logger.error("FileUtil", e.getMessage());
        }
    }

    /**
     * 拷贝Asset到Files目录下
     *
     * @param context   上下文
     * @param assetName 需要拷贝的资源名,包括子路径
     * @return true 完成拷贝并返回true; false 未完成拷贝并返回false
     */
    public static boolean copyAssetToFiles(Context context, String assetName) {
        if (context == null) {
            Logger.error("FileUtil", "copyFromAssetsToFiles context is null");
            return false;
        }
        if (TextUtils.isEmpty(assetName)) {
            Logger.error("FileUtil", "copyFromAssetsToFiles assets name is empty.");
            return false;
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            // The target name is the last path segment of the asset, so "dict/en/main.bin" is
            // written as "main.bin" in the files directory. MODE_PRIVATE replaces any existing
            // file.
            out = context.openFileOutput(getFileName(assetName), Context.MODE_PRIVATE);
            return copyStreamToFile(out, in);
        } catch (IOException e) {
            Logger.error("FileUtil", "copyFromAssetsToFiles IOException.");
        } finally {
            // The output is closed before the input; both closes run even when the copy failed.
            closeQuietly(out);
            closeQuietly(in);
        }
        return false;
    }

    /**
     * 将一个Asset内的目录拷贝到指定目录
     *
     * @param context       上下文
     * @param assetsDirName 需要拷贝的目录名
     * @param targetDirPath 目标目录路径
     */
    public static void copyAssetDirectory(Context context, String assetsDirName, String targetDirPath) {
        try {
            // AssetManager.list returns an empty array for a path that is a file, so an empty
            // listing is what sends a path down the file-copy branch.
            String[] files = context.getAssets().list(assetsDirName);
            if (files.length > 0) {
                //有children的child，文件夹类型
                File targetDir = new File(targetDirPath);
                if (!targetDir.exists()) {
                    targetDir.mkdirs();
                }
                for (String file : files) {
                    // At the asset root the name is "", so child "fonts" recurses as "fonts"
                    // rather than "/fonts", and its children become "fonts/a.ttf" and so on.
                    if (!assetsDirName.equals("")) {//顶层目录递归调用时不需要加/
                        // Each recursive call catches its own exceptions, so one failed file does
                        // not stop its siblings from being copied.
                        copyAssetDirectory(context, assetsDirName + File.separator + file,
                                targetDirPath + File.separator + file);
                    } else {
                        copyAssetDirectory(context, file, targetDirPath + File.separator + file);
                    }
                }
            } else {
                //无children的child，文件类型，拷贝到对应file
                File targetFile = new File(targetDirPath);
                InputStream is = context.getAssets().open(assetsDirName);
                FileOutputStream fos = new FileOutputStream(targetFile);
                // Copies with a 1 KiB buffer until read returns -1.
                byte[] buffer = new byte[1024];//缓冲数组
                int length;
                while ((length = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }
                fos.flush();
                is.close();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拷贝Asset到Files目录下,并解密
     *
     * @param context   上下文
     * @param assetName 需要拷贝的资源名,包括子路径
     * @return true 完成拷贝并返回true; false 未完成拷贝并返回false
     */
    public static boolean copyXoredAssetToFiles(Context context, String assetName) {
        if (context == null) {
            Logger.error("FileUtil", "copyFromAssetsToFiles context is null");
            return false;
        }
        if (TextUtils.isEmpty(assetName)) {
            Logger.error("FileUtil", "copyFromAssetsToFiles assets name is empty.");
            return false;
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            // As in copyAssetToFiles, only the last path segment of the asset name is used as the
            // output file name.
            out = context.openFileOutput(getFileName(assetName), Context.MODE_PRIVATE);
            int len = 0;
            byte[] buf = new byte[2048];
            while ((len = in.read(buf)) != -1) {
                for (int i = 0; i < buf.length; i++) {
                    // Each byte is bitwise-inverted, so 0x0F is written as 0xF0; inverting again
                    // restores the original. Only the first len bytes of the buffer are written.
                    buf[i] = (byte) ~buf[i];
                }
                out.write(buf, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            Logger.error("FileUtil", "copyFromAssetsToFiles IOException.");
        } finally {
            closeQuietly(out);
            closeQuietly(in);
        }
        return false;
    }

    /**
     * 获得不带子路径的assets资源名
     *
     * @param assetName 带子路径的assets资源名
     * @return 不带子路径的assets资源名
     */
    public static String getFileName(String assetName) {
        // The split is on "/", and the last segment is kept: "a/b/c.txt" gives "c.txt", and a name
        // without a separator is returned unchanged.
        String dest = assetName;
        if (dest.contains(File.separator)) {
            String[] stringArray = dest.split("/");
            dest = stringArray[stringArray.length - 1];
        }
        return dest;
    }

    /**
     * 解压缩文件
     *
     * @param src  需要解压的文件
     * @param dest 解压目的地（传目录不需要传文件名，会将文件解压到目录下，文件名同压缩包内的文件名）
     * @return true 完成解压并返回true; false 未完成解压并返回false
     */
    public static boolean unzip(String src, String dest) {
        File tmpDir = new File(dest);
        // Any existing dest tree is deleted and the directory recreated with mkdir, so dest's
        // parent must already exist or the method returns false.
        deleteIfExists(tmpDir);
        if (!tmpDir.mkdir()) {
            Logger.error("FileUtil", "unzip mk dest dir failed.");
            return false;
        }
        ZipFile zipFile;
        try {
            zipFile = new ZipFile(src);
        } catch (IOException e) {
            Logger.error("FileUtil", "unzip new zip file IOException.");
            return false;
        }
        boolean isSuccess = true;
        Enumeration<?> enumeration = zipFile.entries();
        while (enumeration.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) enumeration.nextElement();
            String entryName = entry.getName();
            if (TextUtils.isEmpty(entryName)) {
                Logger.debug("FileUtil", "unzip ignore empty entry path.");
                continue;
            }
            // Names are NFKC-normalized before the "../" test, so compatibility forms of dots and
            // slashes are folded to ASCII before checking. Entries that still contain "../" are
            // skipped rather than failing the whole extraction.
            String normalizedStr = Normalizer.normalize(entryName, Normalizer.Form.NFKC);
            if (normalizedStr.contains("../")) {
                Logger.debug("FileUtil", "unzip ignore invalid entry path.");
                continue;
            }
            String tmpDirPath = dest + File.separator + normalizedStr;
            if (entry.isDirectory()) {
                File tmpFileDir = new File(tmpDirPath);
                // mkdir returns false if the directory already exists too, and either case aborts
                // the extraction with false.
                if (!tmpFileDir.mkdir()) {
                    Logger.error("FileUtil", "unzip mk tmp dir failed!");
                    isSuccess = false;
                    break;
                }
                continue;
            }

            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                inputStream = zipFile.getInputStream(entry);
                // The entry's parent directory must already exist, normally created from an
                // earlier directory entry; otherwise opening the stream throws and extraction
                // stops.
                outputStream = new FileOutputStream(FileUtils.getFile(tmpDirPath));
                if (!copyStreamToFile(outputStream, inputStream)) {
                    Logger.error("FileUtil", "unzip write tmp file failed!");
                    isSuccess = false;
                    break;
                }
            } catch (IOException e) {
                Logger.error("FileUtil", "unzip write tmp file exception.");
                isSuccess = false;
                // Extraction stops at the first failure; files already written stay on disk.
                break;
            } finally {
                closeQuietly(outputStream);
                closeQuietly(inputStream);
            }
        }
        closeQuietly(zipFile);
        return isSuccess;
    }

    /**
     * 读取文件内容
     *
     * @param filePath 文件路径
     * @return String，读取异常时返回null
     */
    public static String readFileContent(String filePath) {
        // Returns null for an empty path, a missing file, or a read failure; an existing empty
        // file gives "".
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        String auxiliaryInfo = null;
        try {
            auxiliaryInfo = FileUtils.readFileToString(file, "utf-8");
        } catch (IOException e) {
            Logger.error("FileUtil", "readFileContent IOException.");
        }
        return auxiliaryInfo;
    }

    /**
     * 读取文件的所有行
     *
     * @param filePath 文件路径
     * @return List - 返回文件的所有行，文件读取错误时返回null
     */
    public static List<String> readFileLines(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        List<String> auxiliaryInfo = null;
        try {
            // Lines are decoded as UTF-8 with their terminators stripped; on an IOException the
            // result stays null.
            auxiliaryInfo = FileUtils.readLines(file, "utf-8");
        } catch (IOException e) {
            Logger.error("FileUtil", "readFileContent IOException.");
        }
        return auxiliaryInfo;
    }

    /**
     * 从应用的数据目录下读取文件
     *
     * @param context  上下文
     * @param fileName 文件名
     * @return String - 返回文件信息，文件读取错误时返回null
     */
    public static String readFileFromDataDir(Context context, String fileName) {
        if (context == null) {
            return null;
        }
        // The path is the files directory plus a separator plus fileName, the same directory that
        // openFileOutput writes to.
        String dataPath = context.getFilesDir() + File.separator;
        return readFileContent(dataPath + fileName);
    }

    /**
     * 向应用的数据目录写入指定的文件
     *
     * @param context  上下文
     * @param fileName 文件名
     * @param content  文件内容
     */
    public static void writeFileToDataDir(Context context, String fileName, String content) {
        if (context == null || content == null) {
            return;
        }
        FileOutputStream outputStream = null;
        try {
            // MODE_PRIVATE truncates any existing file, so the content replaces it; write errors
            // are only logged.
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            Logger.error("FileUtil", "writeFileUnderDataDir IOException.");
        } finally {
            closeQuietly(outputStream);
        }
    }

    /**
     * 读取assets目录下的asset资源
     *
     * @param context   上下文
     * @param assetName 资源名称
     * @return String - 返回资源信息，文件读取错误时返回""
     */
    public static String readAssetText(Context context, String assetName) {
        // The limit is 1024 * 1024 = 1048576 bytes; the asset is rejected when available() reports
        // at least that many.
        final long CONST_FONT_FILE_MAX_SIZE = 1024 * 1024;
        return readAssetTextLimited(context, assetName, CONST_FONT_FILE_MAX_SIZE);
    }

    /**
     * 读取assets目录下的asset资源，资源大小不小于maxSize时返回""
     *
     * @param context   上下文
     * @param assetName 资源名称
     * @param maxSize   资源大小上限
     * @return String - 返回资源信息
     */
    public static String readAssetTextLimited(Context context, String assetName, long maxSize) {
        StringBuilder builder = new StringBuilder();
        InputStream is = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            is = context.getAssets().open(assetName);
            // available() is taken as the asset's size; at or above maxSize the result is ""
            // without reading anything.
            if (is.available() >= maxSize) {
                Logger.warn("FileUtil", "file size is beyond the maximum range.");
                closeQuietly(is);
                return "";
            }
            inputStreamReader = new InputStreamReader(is, "utf-8");
            bufferedReader = new BufferedReader(inputStreamReader);
            LineIterator it = new LineIterator(bufferedReader);
            while (it.hasNext()) {
                String line = it.next();
                // Lines are appended without separators, so "a\nb" comes back as "ab".
                builder.append(line);
            }
        } catch (IOException e) {
            // After an IOException the text read so far is still returned, possibly "".
            Logger.error("FileUtil", "read assets json exception: " + e.toString());
        } finally {
            closeQuietly(is);
            closeQuietly(inputStreamReader);
            closeQuietly(bufferedReader);
        }

        return builder.toString();
    }

    /**
     * 获得最佳适用的文件系统文件  匹配顺序为：dirPath/language_contry/filename -> dirPath/language/filename
     * -> dirPath/filename
     *
     * @param context  上下文
     * @param dirPath  目录名
     * @param filename 文件名
     * @return String - filename匹配成功时返回文件路径，反之返回""
     */
    public static String matchLocalizedAssetPath(Context context, String dirPath, String filename) {
        Logger.debug("FileUtil", "matchTheOptimalLocaleAndCountryAssetPath: start -->" + System.currentTimeMillis());
        if (dirPath == null) {
            dirPath = "";
        }
        if (filename == null) {
            filename = "";
        }
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        Logger.debug("FileUtil",
                "matchTheOptimalLocaleAndCountryAssetPath: locale: language: " + language + " country: " + country);
        // With locale zh_CN, dirPath "skin" and filename "a.json", the lookups are "skin/zh_CN",
        // then "skin/zh", then "skin". The first directory whose listing contains the name wins. A
        // null dirPath becomes "", so the first candidate starts with a separator.
        String assetPath = dirPath + File.separator + language + "_" + country;
        try {
            AssetManager am = context.getAssets();
            if (Arrays.asList(am.list(assetPath)).contains(filename)) { // 优先系统zh_CN或en_US等最优先语种的目录
                Logger.debug("FileUtil", "matchTheOptimalLocaleAndCountryAssetPath: end -->" + System.currentTimeMillis());
                return assetPath + File.separator + filename;
            }
            assetPath = dirPath + File.separator + language;
            if (Arrays.asList(am.list(assetPath)).contains(filename)) { // 次优先系统zh或en等同语种的目录
                Logger.debug("FileUtil", "matchTheOptimalLocaleAndCountryAssetPath: end -->" + System.currentTimeMillis());
                return assetPath + File.separator + filename;
            }
            assetPath = dirPath;
            if (Arrays.asList(am.list(assetPath)).contains(filename)) { // 最后使用不区分语种的目录
                return assetPath + File.separator + filename;
            }
        } catch (IOException e) {
            // An IOException at any stage ends the search and falls through to return "".
            Logger.error("FileUtil", "matchTheOptimalLocaleAndCountryAssetPath: " + e.getMessage());
        }
        Logger.debug("FileUtil", "matchTheOptimalLocaleAndCountryAssetPath: end -->" + System.currentTimeMillis());
        return "";
    }

    /**
     * 递归删除文件或指定目录下的文件和文件夹
     *
     * @param rootFile     需删除的文件或者目录
     * @param deleteSelfAt 是否删除根目录
     */
    public static void deleteRecursively(File rootFile, boolean deleteSelfAt) {
        // Children are always deleted, whatever the flag; deleteSelfAt only decides whether a root
        // directory itself is removed.
        if (rootFile.isDirectory()) {
            File[] children = rootFile.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child, true);
                }
            }
            if (deleteSelfAt) {
                boolean ret = rootFile.delete();
                Logger.debug("FileUtil", "delete file " + rootFile.getPath() + ": " + ret);
            }
        } else {
            // A plain file root is deleted regardless of deleteSelfAt.
            if (rootFile.exists()) {
                boolean isDelete = rootFile.delete();
                Logger.debug("FileUtil", "delete file " + rootFile.getPath() + ": " + isDelete);
            }
        }
    }

    /**
     * 使用参数提供的输入、输出流将源内容拷贝到目的地
     *
     * @param out 输出流
     * @param in  输入流
     * @return true 完成拷贝并返回true; false 未完成拷贝并返回false
     */
    public static boolean copyStreamToFile(OutputStream out, InputStream in) {
        // Neither stream is closed here; the caller owns both and closes them.
        int len = 0;
        byte[] buf = new byte[2048];
        try {
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            Logger.error("FileUtil", "write stream to file error: " + e.getMessage());
            return false;
        }
    }

    private static void deleteIfExists(File tmpDir) {
        if (tmpDir.exists()) {
            deleteRecursively(tmpDir, true);
        }
    }

    /**
     * judge file is exists
     *
     * @param filePath filePath
     * @return boolean
     */
    public static boolean isExistingFile(String filePath) {
        // Returns true only for an existing regular file; directories give false.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File dest = new File(filePath);
        if (dest.exists() && dest.isFile()) {
            return true;
        }
        return false;
    }

    /**
     * get directory latest file
     *
     * @param path
     * @return file
     */
    public static File getLatestFile(String path) {
        File directory = new File(path);
        // Only regular files directly inside path are considered; subdirectories are neither
        // returned nor searched.
        File[] files = directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.isFile();
            }
        });
        // listFiles returns null when path is not a directory or cannot be listed; an empty
        // directory yields null from the loop instead.
        if (files == null) {
            return null;
        }
        long lastModifiedTime = Long.MIN_VALUE;
        File Choice = null;
        for (File file : files) {
            // The comparison is strict, so on equal modification times the file listed first is
            // kept.
            if (file.lastModified() > lastModifiedTime) {
                Choice = file;
                lastModifiedTime = file.lastModified();
            }
        }
        return Choice;
    }

    /**
     * delete file, directories are left untouched
     *
     * @param filePath
     */
    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        // Directories are left alone, and the boolean from delete is ignored.
        if (file.isDirectory()) {
            // do nothing
        } else {
            file.delete();
        }
    }
}
