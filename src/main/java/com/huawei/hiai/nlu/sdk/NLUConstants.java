/*
 * Holds the invocation-type codes that NLUAPIService compares against reqType, where only
 * INVOKE_TYPE_LOCAL (0) is served, plus time-bound and unit constants.
 */
package com.huawei.hiai.nlu.sdk;

/**
 * 常量
 *
 */
public class NLUConstants {
    //调用类型：本地调用
    public static int INVOKE_TYPE_LOCAL = 0;
    //调用类型：远程调用（暂未实现）
    public static int INVOKE_TYPE_REMOTE = 1;
    //调用类型：异步调用
    public static int INVOKE_TYPE_ASYNC = 2;

    public static long MIN_TIME = 0L;

    public static long MAX_TIME = Long.MAX_VALUE;

    public static long ONE = 1L;

    /**
     * 错误码
     */
    public interface ErrorCode {
    }
}
