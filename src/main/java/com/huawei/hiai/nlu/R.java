package com.huawei.hiai.nlu;

/**
 *SDK生成的R文件
 */
public final class R {
    private R() {
    }
}
