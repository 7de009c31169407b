/*
 * Code and reason reply for the user dictionary delete and upload calls, and the base of the load
 * reply.
 */
package com.huawei.hiime.mvvm.api.entity.userdict;

public class UserDictResponse {
    public int code;
    public String reason;
}
