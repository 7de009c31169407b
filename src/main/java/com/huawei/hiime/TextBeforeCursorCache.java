package com.huawei.hiime;

/**
 * 光标前文字的缓存：输入法自己提交的文字追加在这里，删除时同步去掉，免得每次都向输入框读取
 */
class TextBeforeCursorCache {
    /**
     * 光标前的文字
     */
    final StringBuilder text = new StringBuilder();
    /**
     * 较早的文字已被丢掉，缓存不再是输入框中光标前的全部文字
     */
    boolean cleared;

    /**
     * 清空缓存，重新开始记录
     */
    void clear() {
        text.setLength(0);
        // An emptied buffer again starts from the cursor, so no older text counts as dropped.
        cleared = false;
    }
}
