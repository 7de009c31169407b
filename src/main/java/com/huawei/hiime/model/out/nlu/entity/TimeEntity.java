package com.huawei.hiime.model.out.nlu.entity;

/**
 * A time entity: where it starts in the text and the times it was resolved to.
 */
public class TimeEntity extends BaseEntity {
    /**
     * 实体在原文中的起始位置
     */
    private int charOffset;

    private NormalTime normalTime;

    /**
     * 0 when the key is absent, which looks the same as an entity at the start of the text.
     */
    public int getCharOffset() {
        return charOffset;
    }

    public NormalTime getNormalTime() {
        return normalTime;
    }
}
