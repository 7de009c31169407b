/*
 * Static helpers that read one key from an org.json object without throwing: a missing, JSON-null
 * or unconvertible value yields null for strings, or the caller's default for longs.
 */
package com.huawei.dnsbackup.utils.json;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {
    private JsonUtil() {
    }

    public static String getStringOrNull(JSONObject jsonObject, String key) {
        if (jsonObject.isNull(key)) {
            return null;
        }
        try {
            return jsonObject.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A getLong failure, such as a non-numeric string, is swallowed, so the default survives;
     * jsonObject itself must be non-null.
     */
    public static long getLongOrDefault(JSONObject jsonObject, String key, long defaultValue) {
        long longValue = defaultValue;
        if (!jsonObject.isNull(key)) {
            try {
                longValue = jsonObject.getLong(key);
            } catch (JSONException e) {
            }
        }
        return longValue;
    }
}
