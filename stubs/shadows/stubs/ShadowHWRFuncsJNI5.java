package stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native methods of com.velvalia.hwrfuncs.HWRFuncsJNI5 (its native library does not exist
 * here): the association engine opens when its files exist and knows no associated words.
 */
@Implements(className = "com.velvalia.hwrfuncs.HWRFuncsJNI5")
public class ShadowHWRFuncsJNI5 {
    @Implementation
    protected static int jtAW_InitByFilePath(String assCfgFilePath, String dictFilePath) {
        return new java.io.File(assCfgFilePath).exists() && new java.io.File(dictFilePath).exists() ? 0 : -1;
    }

    @Implementation
    protected static char[] jtAW_GetAssWord(char[] prevSubwords) {
        return new char[0];
    }

    @Implementation
    protected static String jtAW_GetVersion() {
        return "stand-in";
    }
}
