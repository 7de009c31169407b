/*
 * Declares integer constants and static native entry points implemented in the library loaded by
 * the static initializer. The Java side keeps no state, and several calls take caller-allocated
 * byte or char arrays along with an int return value.
 */
package com.velvalia.hwrfuncs;

/**
 * 5.0 jt系列算法接口
 *
 */
public class HWRFuncsJNI5 {
    /**
     * These are compile-time constants, so callers inline their values and must be recompiled if a
     * value changes.
     */
    public static final int JAW_ASSMODEL_MULTI = 0;
    public static final int JAW_ASSMODEL_SINGLE = 1;
    public static final int JAW_PARAM_ASSMODEL = 0;
    /**
     * 936 and 1200 are the standard Windows code-page numbers for GBK and UTF-16 little-endian.
     */
    public static final int JTHWR_FUNC_CODEPAGE_GBK = 936;
    public static final int JTHWR_FUNC_CODEPAGE_UNICODE = 1200;
    public static final int JTSCRIPT_COLOR = -1;
    public static final int JTSCRIPT_PM_BRUSH = 2;
    public static final int JTSCRIPT_PM_BRUSH_NEW = 3;
    public static final int JTSCRIPT_PM_PEN = 1;
    public static final int JTSCRIPT_PM_PENCIL = 0;

    public final static native int jtAW_GetParam(int paramType);

    public final static native int jtAW_Uninit();

    public static final native int jtAW_InitByFilePath(String assCfgFilePath, String dictFilePath);

    public static final native int jtAW_SetParam(int paramtype, int value);

    public static final native int jtScript_InitScript(int nWidth, int nHeight, int nColor, int Value, jtScriptGetScriptCB cb);

    public static final native int jtScript_InitNewScript(int nWidth, int nHeight, int nColor, int nPenMode, int nSmooth, jtScriptGetNewScriptCB cb);

    public static final native int jtScript_UninitScript();

    public static final native char[] jtAW_GetAssWord(char[] prevSubwords);

    public static final native String jtAW_GetVersion();

    public static final native int jtHomophoneChar_SetCodePage(int nCodePage);

    public static final native int jtPinYin_SetCodePage(int nCodePage);

    public static final native int jtWestWord_GetWestAssociateWord(String previous, char[] currentPinYin, int num, byte[] associates);

    public static final native int jtPinYin_SearchWord(String previous, char[] sPinYin, int language, byte[] searchResult);

    public static final native int jtHomophoneChar_GetWord(char nCharId, char[] nCount, int length, byte[] homophone);

    public static final native int jtScript_GetScript(jtScriptPoint point);

    static {
        // Although placed last, this block runs during class initialisation, before any native
        // method can be called. It catches no UnsatisfiedLinkError, so a load failure makes
        // initialisation fail, and later uses of the class throw NoClassDefFoundError.
        System.loadLibrary(""); // 加载算法native库
    }
}
