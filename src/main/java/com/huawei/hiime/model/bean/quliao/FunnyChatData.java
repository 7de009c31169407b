package com.huawei.hiime.model.bean.quliao;

import java.util.List;

/**
 * 趣聊数据：版本号与分类列表，与quliao.json及服务器返回的结构一致
 */
public class FunnyChatData {
    private String version;

    private List<FunnyChatCategory> list;

    /**
     * Kept as the raw string from the data; nothing here parses it.
     */
    public String getVersion() {
        return version;
    }

    public List<FunnyChatCategory> getList() {
        return list;
    }
}
