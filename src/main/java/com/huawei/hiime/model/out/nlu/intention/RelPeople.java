package com.huawei.hiime.model.out.nlu.intention;

/**
 * A person related to a video query; type 1 is a director, 4 an actor, anything else a celebrity.
 */
public class RelPeople {
    /**
     * 人名
     */
    private String name;

    /**
     * 人物类型
     */
    private int type;

    public String getName() {
        return name;
    }

    /**
     * 0 when the key is absent, and that falls under celebrity.
     */
    public int getType() {
        return type;
    }
}
