package com.velvalia.hwrfuncs;

/**
 * 新笔迹回调，由 jtScript_InitNewScript 注册给算法 native 库
 *
 */
public interface jtScriptGetNewScriptCB {
}
