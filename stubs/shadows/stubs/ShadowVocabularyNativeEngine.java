package stubs;

import com.huawei.lm.intelligent.imagine.VocabularyNativeEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native methods of com.huawei.lm.intelligent.imagine.VocabularyNativeEngine (its native
 * library does not exist here): without a word list, any string of Latin letters counts as an English word.
 */
@Implements(VocabularyNativeEngine.class)
public class ShadowVocabularyNativeEngine {
    @Implementation
    protected static int nativeIsEnglishWordC(String str) {
        return str != null && str.matches("[A-Za-z]+") ? 1 : 0;
    }
}
