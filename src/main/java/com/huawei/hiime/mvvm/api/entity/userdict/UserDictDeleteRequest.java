/*
 * Body for DictRepository.deleteUserDict, carrying only the account openId.
 */
package com.huawei.hiime.mvvm.api.entity.userdict;

public class UserDictDeleteRequest {
    public String openId;
}
