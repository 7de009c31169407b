/*
 * Static file helpers. writeToPackageFile copies a raw resource into a file in the context's
 * private files directory, and createNewFile and isFileExists create or check a file at a plain
 * path. None of them keeps state or lets an IOException escape. Failures are logged through HCILog
 * and show up as a false result or a silent return.
 */
package com.huawei.lm.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.huawei.hci.HCILog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 将文件资源 writeTo 到 package
 *
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * Copies raw resource srcId into the private file destName, replacing earlier content because
     * mode 0 does not append. A null context or null Resources returns at once without touching
     * any file.
     */
    public static void writeToPackageFile(int srcId, String destName, Context context) {
        if (context != null && context.getResources() != null) {
            FileOutputStream fout = null;
            InputStream fin = null;
            try {
                // Start time, used only for the duration logged after a successful copy.
                long time = System.currentTimeMillis();
                fin = context.getResources().openRawResource(srcId);
                // Without an input stream there is nothing to copy, so the method returns before
                // destName is opened or created.
                if (fin == null) {
                    if (fout != null) {
                        try {
                            fout.close();
                        } catch (IOException e) {
                            HCILog.b(TAG, "writeToPackageFile fout IOException: " + e.getMessage());
                        }
                    }
                    if (fin != null) {
                        try {
                            fin.close();
                        } catch (IOException e) {
                            HCILog.b(TAG, "writeToPackageFile fin IOException: " + e.getMessage());
                        }
                    }
                    return;
                }
                // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app and any
                // existing content is truncated.
                fout = context.openFileOutput(destName, 0);
                if (fout != null) {
                    // The 5 MiB buffer is allocated on every call. A 12 MiB resource is read in
                    // three chunks of 5, 5 and 2 MiB, and the fourth read returns -1.
                    byte[] buffer = new byte[5242880];
                    int length = fin.read(buffer);
                    // The loop copies until read returns -1 and flushes after each chunk, so every
                    // chunk has reached the file stream before the next read.
                    while (-1 != length) {
                        fout.write(buffer, 0, length);
                        fout.flush();
                        length = fin.read(buffer);
                    }
                    HCILog.a(TAG, "write " + destName + " to package file, consume time: " + (System.currentTimeMillis() - time));
                }
                // On the normal path both streams are closed here. A close failure is only logged
                // and does not undo the copy.
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException e) {
                        HCILog.b(TAG, "writeToPackageFile fout IOException: " + e.getMessage());
                    }
                }
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        HCILog.b(TAG, "writeToPackageFile fin IOException: " + e.getMessage());
                    }
                }
            } catch (IOException e) {
                HCILog.b(TAG, "writeToPackageFile IOException: " + e.getMessage());
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException closeException) {
                        HCILog.b(TAG, "writeToPackageFile fout IOException: " + closeException.getMessage());
                    }
                }
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException closeException) {
                        HCILog.b(TAG, "writeToPackageFile fin IOException: " + closeException.getMessage());
                    }
                }
            } catch (Resources.NotFoundException e) {
                HCILog.b(TAG, "writeToPackageFile NotFoundException: " + e.getMessage());
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException closeException) {
                        HCILog.b(TAG, "writeToPackageFile fout IOException: " + closeException.getMessage());
                    }
                }
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException closeException) {
                        HCILog.b(TAG, "writeToPackageFile fin IOException: " + closeException.getMessage());
                    }
                }
            } catch (Throwable th) {
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException closeException) {
                        HCILog.b(TAG, "writeToPackageFile fout IOException: " + closeException.getMessage());
                    }
                }
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException closeException) {
                        HCILog.b(TAG, "writeToPackageFile fin IOException: " + closeException.getMessage());
                    }
                }
                throw th;
            }
        }
    }

    /**
     * Returns true if the path already exists, which also holds for an existing directory because
     * File.exists does not check the type. A null or empty name returns false.
     */
    public static boolean createNewFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        File file = new File(fileName);
        boolean isSuccess = false;
        if (!file.exists()) {
            try {
                // Returns false without an exception if the file appears between the exists check
                // and this call. A missing parent directory raises IOException, which is logged
                // and also yields false.
                isSuccess = file.createNewFile();
            } catch (IOException e) {
                HCILog.b(TAG, "createNewFile. IOException: " + e.getMessage());
            }
        } else {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Directories give false because isFile accepts only normal files; null or empty paths give
     * false without touching the file system.
     */
    public static boolean isFileExists(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return false;
        }
        File file = new File(filePath);
        return file.isFile() && file.exists();
    }
}
