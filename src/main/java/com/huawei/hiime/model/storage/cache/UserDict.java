/*
 * Declares only UserDict with an empty package-private nested class TypeDictInfo.
 */
package com.huawei.hiime.model.storage.cache;

public class UserDict {
    static class TypeDictInfo {

    }
}
