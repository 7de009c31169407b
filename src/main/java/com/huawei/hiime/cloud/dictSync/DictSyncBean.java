package com.huawei.hiime.cloud.dictSync;

import com.huawei.hiime.model.bean.KeepNotProguard;

/**
 * Description : body of the cloud dict diff response, the user dict as one string
 */
@KeepNotProguard
public class DictSyncBean {
    /**
     * Gson matches the JSON key to this field name, so renaming the field breaks parsing.
     */
    private String dictList;

    /**
     * Getter of the dict list.
     *
     * @return dict list.
     */
    public String getDictList() {
        return dictList;
    }
}
