package com.huawei.dnsbackup.utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utilities for I/O related operations.
 *
 */
public class IoUtils {

    /**
     * Closes the stream, logging any IOException. Does nothing if the
     * stream is null.
     */
    public static void closeDataOutputStream(DataOutputStream dos, String tag) {
        // Close failures are only logged, so these helpers can be called from finally blocks
        // without masking an earlier exception.
        if (dos != null) {
            try {
                dos.close();
            } catch (IOException ioE) {
                LogUtil.e("IoUtils", "closeDataOutputStream IOException");
            }
        }
    }

    /**
     * Closes the stream, logging any IOException. Does nothing if the
     * stream is null.
     */
    public static void closeInputStream(InputStream is, String tag) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException ioE) {
                LogUtil.e("IoUtils", "closeInputStream IOException");
            }
        }
    }

    /**
     * Closes the stream, logging any IOException. Does nothing if the
     * stream is null.
     */
    public static void closeOutputStream(OutputStream os, String tag) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException ioE) {
                LogUtil.e("IoUtils", "closeOutputStream IOException");
            }
        }
    }
}
