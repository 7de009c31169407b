package com.huawei.hiime.mvvm.util;

import com.huawei.hiime.mvvm.api.HttpConfig;

/**
 * Authorization for the dictionary and meme servers, which get no appCode header: the app code
 * that the servers issued to this app.
 */
public class TokenUtil {
    private TokenUtil() {
    }

    public static String getToken() {
        // The app code is returned as is, with no signing or expiry.
        return HttpConfig.getAppCode();
    }
}
