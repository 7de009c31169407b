/*
 * Describes one symbol offered on a symbol panel, adding to the inherited emoticon data a symbol
 * category and the number of widths the symbol occupies. The SYMBOL_TYPE_ constants, 0 through 20,
 * are the values meant for symbolType, which is separate from the inherited type field that only
 * the four-argument constructor sets. Width starts at 1, and symbolType at 0 (SYMBOL_TYPE_COMMON),
 * whenever a constructor leaves them out.
 */
package com.huawei.hiime.model.bean;

import com.huawei.hiime.model.bean.emoji.BaseEmoticon;

/**
 * 符号Candidate
 */
@KeepNotProguard
public class SymbolCandidate extends BaseEmoticon {

    /**
     * 普通符号类型
     */
    public static final int SYMBOL_TYPE_COMMON = 0;

    /**
     * 汉字符号类型
     */
    public static final int SYMBOL_TYPE_CHINESE = 1;

    /**
     * 英文符号类型
     */
    public static final int SYMBOL_TYPE_ENGLISH = 2;

    /**
     * 网络字符类型
     */
    public static final int SYMBOL_TYPE_NETWORK = 3;

    /**
     * 特殊字符类型
     */
    public static final int SYMBOL_TYPE_SPEC = 4;

    /**
     * 数学字符类型
     */
    public static final int SYMBOL_TYPE_MATH = 5;

    /**
     * 序列号字符类型
     */
    public static final int SYMBOL_TYPE_SEQENCE = 6;

    /**
     * 日文字符类型
     */
    public static final int SYMBOL_TYPE_JAPANESE = 7;

    /**
     * 希腊类型
     */
    public static final int SYMBOL_TYPE_GREECE = 8;

    /**
     * 藏文类型
     */
    public static final int SYMBOL_TYPE_ZANGWEN = 9;

    /**
     * 俄语类型
     */
    public static final int SYMBOL_TYPE_RUSSIA = 10;

    /**
     * 拉丁类型
     */
    public static final int SYMBOL_TYPE_LATIN = 11;

    /**
     * 注音类型
     */
    public static final int SYMBOL_TYPE_ZHUYIN = 12;

    /**
     * 部首类型
     */
    public static final int SYMBOL_TYPE_BUSHOU = 13;

    /**
     * TAB键的候选词
     */
    public static final int SYMBOL_TYPE_TAB = 14;

    /**
     * emoji类型
     */
    public static final int SYMBOL_TYPE_EMOJI = 15;

    /**
     * emoticon的候选词
     */
    public static final int SYMBOL_TYPE_EMOTICON = 16;

    /**
     * 密码键盘的符号
     */
    public static final int SYMBOL_TYPE_PASSWORD_KEYBOADR = 17;

    /**
     * 中文键盘下的Symbol键盘
     */
    public static final int SYMBOL_TYPE_CN_PURE_KEYBOADR = 18;

    /**
     * 英文键盘下的Symbol键盘
     */
    public static final int SYMBOL_TYPE_EN_PURE_KEYBOADR = 19;

    /**
     * 默认类型
     */
    public static final int SYMBOL_TYPE_DEFAULT = 20;

    /**
     * 符号类型
     */
    private int symbolType;

    /**
     * 候选词的宽度
     */
    private int width = 1;

    /**
     * Leaves text unset, symbolType 0 and width 1.
     */
    public SymbolCandidate() {
    }

    /**
     * Width stays 1; e.g. (SYMBOL_TYPE_MATH, "+") gives symbolType 5 and width 1.
     */
    public SymbolCandidate(int candidateType, String text) {
        this.text = text;
        this.symbolType = candidateType;
    }

    /**
     * symbolType stays 0, so the symbol falls under SYMBOL_TYPE_COMMON.
     */
    public SymbolCandidate(String text, int width) {
        this.text = text;
        this.width = width;
    }

    public SymbolCandidate(int candidateType, String text, int width) {
        this.text = text;
        this.symbolType = candidateType;
        this.width = width;
    }

    /**
     * 带参构造函数
     *
     * @param candidateType 符号类型
     * @param text          传递的文字
     * @param width         键的宽度
     * @param type          符号的类型
     */
    public SymbolCandidate(int candidateType, String text, int width, int type) {
        // The only constructor that also sets the inherited type; the others leave it as
        // BaseEmoticon initializes it.
        this.text = text;
        this.type = type;
        this.symbolType = candidateType;
        this.width = width;
    }

    /**
     * 获取占据的宽度数量
     *
     * @return 占据的宽度数量
     */
    public int getWidth() {
        // A count of widths the symbol occupies, 1 unless a constructor or setWidth changed it.
        return width;
    }

    /**
     * 设置占据的宽度数量
     *
     * @param width 占据的宽度数量
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 获取符号类型
     *
     * @return 符号类型
     */
    public int getSymbolType() {
        return symbolType;
    }

    /**
     * 设置符号类型
     *
     * @param symbolType 符号类型
     */
    public void setSymbolType(int symbolType) {
        // No range check: values outside 0 to 20 are stored as given.
        this.symbolType = symbolType;
    }
}
