/*
 * Final class whose only member is a private constructor, so it cannot be instantiated.
 */
package com.huawei.hiime.activity.fragment;

final class CloudSyncUtil {

    private CloudSyncUtil(){}
}
