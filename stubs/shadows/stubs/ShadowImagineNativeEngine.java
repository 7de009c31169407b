package stubs;

import com.huawei.lm.intelligent.imagine.ImagineNativeEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native methods of com.huawei.lm.intelligent.imagine.ImagineNativeEngine (its native library
 * does not exist here): without an imagine tree it recognises plain lower-case letters as pinyin and imagines
 * nothing further.
 */
@Implements(ImagineNativeEngine.class)
public class ShadowImagineNativeEngine {
    @Implementation
    protected static int nativeIsPinyin(String pinyin) {
        return pinyin != null && pinyin.matches("[a-z]+") ? 1 : 0;
    }

    @Implementation
    protected static String nativeImagineNext(String str) {
        return "";
    }
}
