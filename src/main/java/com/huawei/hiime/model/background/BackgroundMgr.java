/*
 * Registers the IME's system and local broadcast receivers and runs background dictionary work
 * after a debounce. scheduleBackgroundTask posts a delayed message. BackgroundHandler turns that
 * message into a TaskExecutorRunnable, which calls doBackgroundTask on the executor to start
 * dictionary updates and dictionary sync. register and unregister work on the receivers held in
 * the fields, so they must be called as a pair.
 */
package com.huawei.hiime.model.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.hiime.TaskExecutor;
import com.huawei.hiime.broadcast.ImeLocalReceiver;
import com.huawei.hiime.broadcast.ImeSysBroadcastReceiver;
import com.huawei.hiime.cloud.dictSync.DictSyncController;
import com.huawei.hiime.util.Logger;

import java.lang.ref.WeakReference;

public class BackgroundMgr {
    private static final String TAG = "BackgroundMgr";

    // 开始后台任务前的延迟
    private static final int BG_TASK_DELAY_MS = 5000;

    private static final int WHAT_START_BACKGROUND_TASK = 1;

    private BroadcastReceiver sysReceiver;

    private BroadcastReceiver localReceiver;

    private static BackgroundMgr instance = new BackgroundMgr();

    /**
     * Created together with the singleton when the class loads, so it uses the Looper of the
     * thread that first touches BackgroundMgr.
     */
    private BackgroundHandler handler = new BackgroundHandler(this);

    public synchronized static BackgroundMgr getInstance() {
        return instance;
    }

    public void register(Context context) {
        if (null == context) {
            return;
        }
        // Each call creates new receivers and overwrites the fields, so only the latest pair can
        // be unregistered later.
        sysReceiver = new ImeSysBroadcastReceiver();
        context.registerReceiver(sysReceiver, ImeSysBroadcastReceiver.createActionFilter());
        localReceiver = new ImeLocalReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, ImeLocalReceiver.createActionFilter());
    }

    public void updateDict() {
        DictUpdater.updateDictInBackground();
    }

    public void scheduleBackgroundTask() {
        Logger.debug(TAG, "startBackgroundTask");
        // Removing any pending message before posting makes this a debounce. Calls made 2 s apart
        // keep pushing the start back, and the task runs 5 s after the last call.
        if (handler.hasMessages(WHAT_START_BACKGROUND_TASK)) {
            Logger.debug(TAG, "startBackgroundTask removeMessages");
            handler.removeMessages(WHAT_START_BACKGROUND_TASK);
        }
        handler.sendEmptyMessageDelayed(WHAT_START_BACKGROUND_TASK, BG_TASK_DELAY_MS);
    }

    private static class BackgroundHandler extends Handler {
        /**
         * A weak reference keeps a pending message from holding the manager reachable. If the
         * reference has been cleared, the message is dropped.
         */
        private final WeakReference<BackgroundMgr> mgrRef;

        BackgroundHandler(BackgroundMgr bgMgr) {
            this.mgrRef = new WeakReference<>(bgMgr);
        }

        @Override
        public void handleMessage(Message msg) {
            BackgroundMgr mgr = mgrRef.get();
            if (mgr == null) {
                return;
            }
            Logger.debug(TAG, "handleMessage");
            // Moves the work off the handler's thread onto the executor.
            TaskExecutor.getInstance().execute(new TaskExecutorRunnable());
        }
    }

    private static class TaskExecutorRunnable implements Runnable {
        @Override
        public void run() {
            // Goes through the singleton because this static class holds no reference to the
            // manager.
            BackgroundMgr.getInstance().doBackgroundTask();
        }
    }

    private void doBackgroundTask() {
        Logger.debug(TAG, "doBackgroundTask start");
        DictUpdater.updateDictInBackground();
        DictSyncController.getInstance().syncInBackground();
        Logger.debug(TAG, "doBackgroundTask end");
    }

    public void unregister(Context context) {
        if (null == context) {
            return;
        }
        // Each removal is guarded separately, so an IllegalArgumentException for a receiver that
        // was never registered is logged and the second removal still runs.
        try {
            context.unregisterReceiver(sysReceiver);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "unregister imeBroadcastReceiver failed:" + e.getMessage());
        }
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "unregister localReceiver failed:" + e.getMessage());
        }
    }
}
