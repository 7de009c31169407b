package com.huawei.hiime.model.bean.quliao;

/**
 * 趣聊语句
 */
public class FunnyChatItem {
    private String text;

    /**
     * The only field: one line of a topic's item list.
     */
    public String getText() {
        return text;
    }
}
