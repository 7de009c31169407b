package com.velvalia.hwrfuncs;

/**
 * 笔迹回调，由 jtScript_InitScript 注册给算法 native 库
 *
 */
public interface jtScriptGetScriptCB {
}
