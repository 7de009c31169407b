package com.huawei.hiime.model.bean.quliao;

import java.util.List;

/**
 * 趣聊分类：分类名称及其下的话题
 */
public class FunnyChatCategory {
    private String name;

    private List<FunnyChatBunch> bunchList;

    public String getName() {
        return name;
    }

    /**
     * Topics in the order of the source list; null if it has none.
     */
    public List<FunnyChatBunch> getBunchList() {
        return bunchList;
    }
}
