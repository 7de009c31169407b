package com.huawei.hiime.ime.task;

/**
 * 基本的Runnable
 */
public abstract class BaseRunnable
    implements Runnable
{
    /**
     * Runnable id
     */
    public int taskId;

    /**
     * 构造函数
     *
     * @param id id
     */
    public BaseRunnable(int id) {
        // The id is only stored for callers and log lines; nothing here checks it for uniqueness.
        this.taskId = id;
    }
}
