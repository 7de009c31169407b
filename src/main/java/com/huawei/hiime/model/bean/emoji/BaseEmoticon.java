/*
 * Base holder for an emoticon or emoji: its text plus an int type code. Two independent constant
 * families define the codes, emoticon moods 0 to 5 and emoji groups 0 to 8, so the same number
 * means different things in each family. A stored type is only meaningful to a reader who knows
 * which family produced it. The setters accept any int without range checks.
 */
package com.huawei.hiime.model.bean.emoji;

public class BaseEmoticon {
    protected String text;
    protected int type;

    /**
     * 表情类型
     *
     */
    public static final int EMOTICON_RECENT = 0; // 最近使用

    public static final int EMOTICON_HAPPY = 1; // 高兴

    public static final int EMOTICON_ANGRY = 2; // 生气

    public static final int EMOTICON_SURPRISED = 3; // 意外

    public static final int EMOTICON_CUTE = 4; // 可爱

    public static final int EMOTICON_NOSTALGIC = 5; // 伤感

    /**
     * emoji类型
     */
    public static final int EMOJI_RECENT = 0; // 最近使用

    public static final int EMOJI_HOMAN = 1; // 人物

    public static final int EMOJI_PLANT = 2; // 植物

    public static final int EMOJI_FOOD = 3; // 食物

    public static final int EMOJI_GOODS = 4; // 商品

    public static final int EMOJI_EXERCISE = 5; // 活动

    public static final int EMOJI_TRAFFIC = 6; // 交通

    public static final int EMOJI_FLAG = 7; // 国旗

    public static final int EMOJI_SYMBOL = 8; // 标志

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
