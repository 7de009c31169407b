/*
 * Upload body: the account openId plus the dictList string passed to uploadUserDict.
 */
package com.huawei.hiime.mvvm.api.entity.userdict;

public class UserDictUploadRequest {
    public String openId;
    public String dictList;
}
