/*
 * Load reply: inherits code and reason, and adds the returned words string.
 */
package com.huawei.hiime.mvvm.api.entity.userdict;

public class UserDictLoadResponse extends UserDictResponse {
    public String words;
}
