package com.huawei.dnsbackup.storage.sp;

/**
 * Marks the classes that keep the DNS backup data in the "dnsbackup" shared preferences.
 */
public interface SharePreferenceKey {
}
