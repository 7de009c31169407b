/*
 * Body for DictRepository.loadUserDict, carrying only the account openId.
 */
package com.huawei.hiime.mvvm.api.entity.userdict;

public class UserDictLoadRequest {
    public String openId;
}
