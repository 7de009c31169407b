/*
 * Holds one executor from Executors.newCachedThreadPool, which creates threads on demand and
 * reuses idle ones.
 */
package com.huawei.dnsbackup.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thread pool manager.
 *
 */
public final class ThreadPoolManager {
    private ExecutorService executorService = null;
    private static ThreadPoolManager instance;

    private ThreadPoolManager() {
        executorService = Executors.newCachedThreadPool();
    }
}
