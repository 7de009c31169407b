/*
 * Keeps one eagerly created shared instance and declares an empty nested class.
 */
package com.huawei.hiime.cloud.dictSync;

public class UserDictParser {
    private static UserDictParser instance = new UserDictParser();

    static class TypeDictInfoWithoutSync {

    }
}
