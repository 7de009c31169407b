/*
 * Exposes static JNI entry points backed by the imagineime native library, which the static
 * initializer loads once when the class is first used. The Java side has no fields, so any state
 * shared between the tree, candidate and save calls sits in the native library.
 */
package com.huawei.lm.intelligent.imagine;

import android.util.Log;

/**
 * ImagineNativeEngine JNI层接口加载类
 *
 */
public class ImagineNativeEngine {
    static {
        try {
            // A load failure is only logged, so the class still initialises and each native method
            // then throws UnsatisfiedLinkError when called.
            System.loadLibrary("imagineime");
        } catch (UnsatisfiedLinkError e) {
            Log.e("ImagineNativeEngine", "Could not Load imagineime natives, ule: " + e.getMessage());
        }
    }

    public static native void nativeDestroyAllImagineObject();

    public static native void nativeInitTree(String jsonFilePath);

    public static native String nativeImagineNext(String str);

    public static native int nativeIsPinyin(String pinyin);

    public static native int nativeFindAllEnCandidates(String pinyin);

    public static native int nativeFindAllDigitalCandidates(String pinyin);

    public static native String nativeGetCandidate(int index);

    public static native String nativeGetDigitalCandidate(int index);

    public static native int[] nativeGetStringFreq(String str);

    public static native void nativeSaveDigitalStrToTree(String str);

    public static native void nativeSaveDigitalTreeToFile();

    public static native void nativeSaveUserSubmitPinyin(String str);
}
