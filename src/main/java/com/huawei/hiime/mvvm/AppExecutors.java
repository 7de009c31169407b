/*
 * Holds one shared set of executors: a single-thread executor for disk work, a three-thread pool
 * for network work, and an executor that runs tasks on the Android main thread.
 */
package com.huawei.hiime.mvvm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {

    private final Executor diskIO;
    private final Executor networkIO;
    private final Executor mainThread;

    private static volatile AppExecutors instance;

    /**
     * Double-checked locking on the volatile field creates the instance only once, even under
     * concurrent first calls.
     */
    public static AppExecutors getInstance(Context context) {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }

    private AppExecutors(Executor diskIO, Executor networkIO, Executor mainThread) {
        this.diskIO = diskIO;
        this.networkIO = networkIO;
        this.mainThread = mainThread;
    }

    private AppExecutors() {
        // A single disk thread makes disk tasks run one at a time, in the order they were
        // submitted.
        this(Executors.newSingleThreadExecutor(), Executors.newFixedThreadPool(3), new MainThreadExecutor());
    }

    public Executor getDiskIO() {
        return diskIO;
    }

    public Executor mainThread() {
        return mainThread;
    }

    private static class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            // Posting to a Handler on the main looper queues the command to run later on the main
            // thread, even when execute is called from that thread.
            handler.post(command);
        }
    }
}
