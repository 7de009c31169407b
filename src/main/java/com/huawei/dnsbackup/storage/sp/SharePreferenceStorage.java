/*
 * Lazily created singleton that reads and writes string values in the private preferences file
 * "dnsbackup". It obtains that file on every call from the application held by AppContext. Cached
 * lookups use the domain name as key, while the server IP sits under its own fixed key in the same
 * file.
 */
package com.huawei.dnsbackup.storage.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.dnsbackup.system.context.AppContext;

public final class SharePreferenceStorage implements SharePreferenceKey {
    private static SharePreferenceStorage instance = null;

    private SharePreferenceStorage() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized SharePreferenceStorage getInstance() {
        if (instance == null) {
            instance = new SharePreferenceStorage();
        }
        return instance;
    }

    public String getValue(String key) {
        SharedPreferences sp = AppContext.getInstance().getApplication()
                .getSharedPreferences("dnsbackup", Context.MODE_PRIVATE);
        if (sp != null) {
            // A missing key reads as an empty string, which callers treat as a cache miss.
            return sp.getString(key, "");
        }
        return "";
    }

    public void putValue(String key, String value) {
        SharedPreferences sp = AppContext.getInstance().getApplication()
                .getSharedPreferences("dnsbackup", Context.MODE_PRIVATE);
        if (sp != null) {
            // commit() writes synchronously and blocks the calling thread until the write
            // finishes; its boolean result is not checked.
            sp.edit().putString(key, value).commit();
        }
    }

    public String getServerIp() {
        SharedPreferences sp = AppContext.getInstance().getApplication()
                .getSharedPreferences("dnsbackup", Context.MODE_PRIVATE);
        if (sp != null) {
            // Empty string when no server IP has been stored.
            return sp.getString("server_ip", "");
        }
        return "";
    }

    public void setServerIp(String ip) {
        SharedPreferences sp = AppContext.getInstance().getApplication()
                .getSharedPreferences("dnsbackup", Context.MODE_PRIVATE);
        if (sp != null) {
            sp.edit().putString("server_ip", ip).commit();
        }
    }

}
