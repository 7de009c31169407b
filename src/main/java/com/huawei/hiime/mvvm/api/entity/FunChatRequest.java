/*
 * Version-only request body built by DictRepository.getFunChatData.
 */
package com.huawei.hiime.mvvm.api.entity;

public class FunChatRequest {
    public String version;
}
