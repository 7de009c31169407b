package com.huawei.hiime.mvvm.util;

import android.content.Context;

import com.huawei.hiime.mvvm.api.entity.SubClazz;
import com.huawei.hiime.util.FileUtil;
import com.huawei.hiime.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 细胞词库的文件：files/cell_dict/分类id/词库id_版本，一个文件存一部词库的全部内容。
 */
public class DictFileUtils {
    /**
     * Category folder name, dictionary id and version, as read back from the path; the version is
     * empty when a file name ends in the separator.
     */
    private static final String TAG = "DictFileUtils";

    private static final String CELL_DICT_DIR = "cell_dict";

    /**
     * Separates the dictionary id from its version in a file name.
     */
    private static final String VERSION_SEPARATOR = "_";

    /**
     * One dictionary file found on disk.
     */
    public static class DownloadedDictInfo {
        public String pId;
        public String subId;
        public String version;

        DownloadedDictInfo(String pId, String subId, String version) {
            this.pId = pId;
            this.subId = subId;
            this.version = version;
        }
    }

    /**
     * The folder of one category, ending in a separator.
     */
    public static String getDictDir(Context context, String pId) {
        // Example: pId 12 gives <filesDir>/cell_dict/12/, so a file name can be appended directly.
        // A null pId becomes a folder named "null".
        return context.getFilesDir() + File.separator + CELL_DICT_DIR + File.separator + pId + File.separator;
    }

    /**
     * Example: id 1001 and version 3 give 1001_3. The version must hold no separator, or
     * getDownloadedDictInfo will not read it back whole.
     */
    public static String getDictFileName(String subId, String version) {
        return subId + VERSION_SEPARATOR + version;
    }

    /**
     * Lists every dictionary file under the cell dictionary folder; empty when there is none.
     */
    public static List<DownloadedDictInfo> getDownloadedDictInfo(Context context) {
        List<DownloadedDictInfo> infoList = new ArrayList<>();
        File[] clazzDirs = new File(context.getFilesDir(), CELL_DICT_DIR).listFiles();
        if (clazzDirs == null) {
            return infoList;
        }
        for (File clazzDir : clazzDirs) {
            // A plain file lying directly in cell_dict lists as null and is skipped.
            File[] dictFiles = clazzDir.listFiles();
            if (dictFiles == null) {
                continue;
            }
            for (File dictFile : dictFiles) {
                String name = dictFile.getName();
                // The version is what follows the last separator, so a dictionary id may hold one.
                int pos = name.lastIndexOf(VERSION_SEPARATOR);
                // -1 means there is no separator, and 0 would leave an empty id; both names are
                // ignored.
                if (pos <= 0) {
                    continue;
                }
                infoList.add(new DownloadedDictInfo(clazzDir.getName(), name.substring(0, pos),
                        name.substring(pos + 1)));
            }
        }
        return infoList;
    }

    /**
     * Whether the file of this dictionary, in the version offered, is on disk.
     */
    public static boolean isDownloaded(Context context, SubClazz subClazz, String pId) {
        if (subClazz == null || pId == null) {
            return false;
        }
        // Only the exact id and version count, so an older version on disk gives false.
        return new File(getDictDir(context, pId) + getDictFileName(subClazz.id, subClazz.version)).exists();
    }

    /**
     * Writes the dictionary content, as the server sends it, into dir/name.
     */
    public static boolean download(String content, String dir, String name) {
        if (content == null || dir == null || name == null) {
            Logger.error(TAG, "download: nothing to write");
            return false;
        }
        File dirFile = new File(dir);
        // mkdirs also creates a missing cell_dict folder above the category folder.
        if (!dirFile.exists() && !dirFile.mkdirs()) {
            Logger.error(TAG, "download: can not create " + dir);
            return false;
        }
        Writer writer = null;
        try {
            // An existing file of the same name is overwritten, not appended to.
            writer = new OutputStreamWriter(new FileOutputStream(new File(dirFile, name)), StandardCharsets.UTF_8);
            writer.write(content);
            writer.flush();
            return true;
        } catch (IOException e) {
            // Failures while opening, writing or flushing all end here with false.
            Logger.error(TAG, "download: " + e.getMessage());
            return false;
        } finally {
            FileUtil.closeQuietly(writer);
        }
    }

    /**
     * Deletes a file, or a folder with all it holds; false when nothing was there or it stayed.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        FileUtil.deleteRecursively(file, true);
        // The result is read back from the disk, not taken from the delete call.
        return !file.exists();
    }
}
