package com.huawei.hiime.model.bean.quliao;

import java.util.List;

/**
 * 趣聊话题：名称、语句列表，以及已上屏的次数（用于轮流上屏下一句）
 */
public class FunnyChatBunch {
    private String name;

    private List<FunnyChatItem> itemList;

    /**
     * Counter for taking items in turn; starts at 0 for a new object.
     */
    private int times;

    public String getName() {
        return name;
    }

    public List<FunnyChatItem> getItemList() {
        return itemList;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }
}
