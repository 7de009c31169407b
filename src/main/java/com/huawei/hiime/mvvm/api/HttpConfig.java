/*
 * Holds fixed request values and chooses the host and app code from the testServer flag.
 */
package com.huawei.hiime.mvvm.api;

public class HttpConfig {

    public static final String CHANNEL = "custom";

    public static final String APP_NAME = "huaweiinput"; //输入法应用名称

    /**
     * 测试环境/预发环境　true
     * 线上环境 false
     */
    public static final boolean testServer = false;

    /**
     * Both base URLs read the same hiime.server system property, so setting it replaces the host
     * for both; each keeps its own default when unset.
     */
    private static final String BASE_URL = System.getProperty("hiime.server", "http://service.example"); //base url
    public static final String RELEASE_URL = BASE_URL + "/api/";
    public static final String DEBUG_URL = "http://service.example:8081/api/";

    private static final String BIG_DATA_BASE_URL = System.getProperty("hiime.server", "http://203.0.113.10:8001") + "/";
    public static final String RELEASE_APPCODE = "YOUR_APP_CODE";
    public static final String DEBUG_APPCODE = RELEASE_APPCODE;

    public HttpConfig() {
    }

    public static String getBigDataBaseUrl() {
        return BIG_DATA_BASE_URL;
    }

    //release default config
    public static String getCurrentHost() {
        // testServer is the constant false, so this returns RELEASE_URL; getAppCode returns the
        // same value on either branch.
        return testServer ? DEBUG_URL : RELEASE_URL;
    }

    /**
     * App Code
     *
     * @return appcode
     */
    public static String getAppCode() {
        return testServer ? DEBUG_APPCODE : RELEASE_APPCODE;
    }
}
