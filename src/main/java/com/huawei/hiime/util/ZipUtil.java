/*
 * Builds a zip archive from a list of paths: zipFiles opens one ZipOutputStream on the target
 * file, passes each path through addToZip and addFileToZip, and writeZipEntry copies each file's
 * bytes into its own entry. A plain file becomes one entry; a directory adds only its direct files
 * whose names end in .log, without descending into subdirectories. Entries are stored under bare
 * file names because the base passed down is empty. Errors are logged and reported as false or an
 * empty string.
 */
package com.huawei.hiime.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    private static String logPrefix = "ZipUtil: ";

    private ZipUtil() {}

    /**
     * 将文件列表压缩到指定的zip文件.
     */
    public static String zipFiles(List<String> srcFiles, String zipFile) {
        File file = new File(zipFile);
        return zipFiles(srcFiles, file);
    }

    public static String zipFiles(List<String> srcFiles, File file) {
        ZipOutputStream zipout = null;
        try {
            // The stream is closed in the finally block on every path, which also finishes the
            // archive.
            zipout = new ZipOutputStream(new FileOutputStream(file));
            boolean addResult = false;
            for (String path: srcFiles) {
                Logger.info(logPrefix, "srcFile=" + path);
                File srcFile = new File(path);
                addResult = addToZip(srcFile, zipout);
            }

            if (addResult) {
                return file.getAbsolutePath();
            } else {
                return "";
            }
        } catch (Exception e) {
            // Any exception while opening or writing gives an empty string.
            Logger.appendLog(e.getMessage());
            return "";
        } finally {
            if (zipout != null) {
                try {
                    zipout.close();
                } catch (IOException e) {
                    Logger.appendLog(e.getMessage());
                }
            }
        }
    }

    public static boolean addToZip(File srcFile, ZipOutputStream zipout) throws IOException {
        // Starts with an empty base, so entries get no folder prefix.
        return addFileToZip(srcFile, zipout, "");
    }

    public static boolean addFileToZip(File file, ZipOutputStream zipout, String base) throws IOException {

        if (!file.isDirectory()) {
            if (!writeZipEntry(file, zipout, base)) {
                return false;
            }
        } else {
            // Only regular files ending in .log are added, subdirectories and other files are
            // skipped, and the first failed entry stops the loop with false.
            for (File singleFile: file.listFiles()) {
                if (singleFile.isFile() && singleFile.getName().endsWith(".log")) {
                    if (!writeZipEntry(singleFile, zipout, base)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static boolean writeZipEntry(File file, ZipOutputStream zipout, String base) {
        String curPath;
        // A non-empty base places the entry under that folder: base "logs" and file a.log give
        // "logs/a.log".
        if (!("".equals(base))) {
            curPath = base + "/" + file.getName();
        } else {
            curPath = file.getName();
        }
        ZipEntry zipEntry = new ZipEntry(curPath);
        try {
            zipout.putNextEntry(zipEntry);
            // 读取原始文件
            int count;
            // Copies in 1024-byte chunks; read returns -1 at end of file, which ends the loop.
            byte[] buffer = new byte[1024];
            FileInputStream in = new FileInputStream(file);

            while (true) {
                count = in.read(buffer);
                if (count > 0) {
                    zipout.write(buffer, 0, count);
                    zipout.flush();
                } else {
                    break;
                }
            }
            // 关闭ZipEntry
            zipout.closeEntry();
            in.close();
        } catch (IOException e) {
            Logger.appendLog(e.getMessage());
            // An I/O error is logged and reported as false rather than thrown.
            return false;
        }
        return true;
    }
}
