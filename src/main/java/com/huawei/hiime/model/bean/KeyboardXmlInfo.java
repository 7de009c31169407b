package com.huawei.hiime.model.bean;

/**
 * 一种键盘模式对应的布局：布局文件、键盘模式与布局中选用的行模式
 */
public class KeyboardXmlInfo {
    /**
     * 键盘布局文件 R.xml.kbd_*
     */
    public final int xmlResId;
    /**
     * 键盘模式
     */
    public final int mode;
    /**
     * 布局中选用的行模式 R.id.mode_*
     */
    public final int modeId;

    /**
     * Immutable: all three values are fixed here and never change.
     */
    public KeyboardXmlInfo(int xmlResId, int mode, int modeId) {
        this.xmlResId = xmlResId;
        this.mode = mode;
        this.modeId = modeId;
    }
}
