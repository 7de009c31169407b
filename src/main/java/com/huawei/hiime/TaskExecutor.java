package com.huawei.hiime;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务执行器：普通任务用按需扩展的线程池，取文本等需及时响应的任务用固定大小的线程池
 */
public class TaskExecutor {
    /**
     * 固定线程池的线程数；文本提取任务会在其中再提交一个任务并等待，所以至少要两个线程
     */
    private static final int FIXED_POOL_SIZE = 4;

    /**
     * volatile so another thread never sees a half-built instance through the unlocked first
     * check.
     */
    private static volatile TaskExecutor instance;

    /**
     * Grows without limit, so tasks submitted here never wait in a queue.
     */
    private final ExecutorService cachedExecutor = Executors.newCachedThreadPool();

    private final ExecutorService fixedExecutor = Executors.newFixedThreadPool(FIXED_POOL_SIZE);

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * 在按需扩展的线程池中执行
     *
     * @param runnable 任务
     */
    public void execute(Runnable runnable) {
        cachedExecutor.execute(runnable);
    }

    /**
     * 在固定大小的线程池中执行
     *
     * @param runnable 任务
     */
    public void executeFixed(Runnable runnable) {
        // When all four threads are busy, the task waits in the queue.
        fixedExecutor.execute(runnable);
    }
}
