/*
 * Declares three static JNI entry points from the same imagineime library that ImagineNativeEngine
 * loads. A repeated System.loadLibrary call for an already loaded name is ignored, so either class
 * may initialise first.
 */
package com.huawei.lm.intelligent.imagine;

import android.util.Log;

/**
 * 词库JNI函数类
 *
 */
public class VocabularyNativeEngine {
    static {
        try {
            System.loadLibrary("imagineime");
        } catch (UnsatisfiedLinkError ule) {
            Log.e("VocabularyNativeEngine", "Could not Load imagineime natives, ule: " + ule.getMessage());
        }
    }

    public static native void initTree(String englishWordFilePath);

    public static native void nativeDestroyAllImagineObject();

    public static native int nativeIsEnglishWordC(String str);
}
