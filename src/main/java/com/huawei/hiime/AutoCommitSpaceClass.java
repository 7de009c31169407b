package com.huawei.hiime;

import com.huawei.hiime.model.storage.prefs.Settings;

/**
 * 自动空格：英文单词从候选上屏后，紧接着输入的英文标点后面自动补一个空格
 */
class AutoCommitSpaceClass {
    /**
     * 后面自动补空格的英文标点
     */
    private static final String SPACED_PUNCTUATION = ",.!?;:";

    private final LatinIME latinIme;
    private boolean pending;

    AutoCommitSpaceClass(LatinIME latinIme) {
        this.latinIme = latinIme;
    }

    /**
     * 英文候选上屏，下一个标点后补空格
     */
    void enableAutoSpace() {
        // Follows the user setting: with it off nothing is pending, so no space is added.
        pending = Settings.getInstance().isAutoInputSpace();
    }

    /**
     * 候选点击上屏；只有英文键盘下才等着补空格
     */
    void recordCommit() {
        KeyboardSwitcher keyboardSwitcher = latinIme.getKeyboardSwitcher();
        if (keyboardSwitcher != null && keyboardSwitcher.isEnglishKeyboard()) {
            enableAutoSpace();
        } else {
            pending = false;
        }
    }

    /**
     * 空格键把选中的候选上屏，与点击上屏相同
     */
    void onCandidateCommitted() {
        recordCommit();
    }

    /**
     * 用户自己输入了空格，不再自动补
     */
    void onSpaceCommitted() {
        pending = false;
    }

    /**
     * 删除等操作之后，不再自动补空格
     */
    void reset() {
        pending = false;
    }

    /**
     * 要上屏的符号；等着补空格且符号是英文标点时，返回符号加一个空格
     */
    String appendAutoSpace(String symbol) {
        // The length check keeps a two-char symbol such as ",." from getting a space, since
        // contains() would match it.
        boolean addSpace = pending && symbol != null && symbol.length() == 1
                && SPACED_PUNCTUATION.contains(symbol);
        // Cleared on every symbol, whether or not a space was added, so only the symbol right
        // after the commit gets one.
        pending = false;
        return addSpace ? symbol + " " : symbol;
    }
}
