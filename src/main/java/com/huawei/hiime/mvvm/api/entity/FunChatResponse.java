/*
 * String status plus a FunnyChatData result, returned by DictRepository.getFunChatData.
 */
package com.huawei.hiime.mvvm.api.entity;

import com.huawei.hiime.model.bean.quliao.FunnyChatData;

public class FunChatResponse {

    public String status;

    public FunnyChatData result;

}
