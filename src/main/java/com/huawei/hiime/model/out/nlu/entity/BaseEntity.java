package com.huawei.hiime.model.out.nlu.entity;

/**
 * An entity the NLU found in a text: the text it was found as, and its type code.
 */
public class BaseEntity {
    /**
     * 实体在原文中的文本
     */
    private String oriText;

    /**
     * 实体类型
     */
    private String type;

    /**
     * Filled by Gson from the JSON keys. Both values are null when the service leaves them out.
     */
    public String getOriText() {
        return oriText;
    }

    public String getType() {
        return type;
    }
}
