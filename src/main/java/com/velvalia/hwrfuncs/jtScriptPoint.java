package com.velvalia.hwrfuncs;

/**
 * 笔迹点，由 jtScript_GetScript 交给算法 native 库填写
 *
 */
public class jtScriptPoint {
}
