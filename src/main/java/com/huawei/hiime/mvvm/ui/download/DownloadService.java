/*
 * onStartCommand posts a notification at 0 percent, registers one observer on the shared
 * DownloadApi LiveData and then starts the download. The observer turns LOADING values into
 * notification progress and SUCCESS or ERROR into stopping the service, and onDestroy removes the
 * observer.
 */
package com.huawei.hiime.mvvm.ui.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.huawei.hiime.R;
import com.huawei.hiime.mvvm.api.DownloadApi;
import com.huawei.hiime.mvvm.api.entity.DownloadEntity;
import com.huawei.hiime.mvvm.repository.Resource;
import com.huawei.hiime.util.Logger;

import java.io.File;

/**
 * 下载新版本安装包的前台服务：下载"download_url"指向的文件到应用的download目录，
 * 通知栏显示进度，下载成功或失败后停止。进度同时经DownloadApi的LiveData交给更新弹框。
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";

    private static final String CHANNEL_ID = "download";

    private static final int NOTIFICATION_ID = 1;

    /**
     * Sees every value the shared LiveData publishes while the service lives; only status and
     * progress steer it, and the path and message only go to the log.
     */
    private final Observer<Resource<DownloadEntity>> downloadObserver = new Observer<Resource<DownloadEntity>>() {
        @Override
        public void onChanged(@Nullable Resource<DownloadEntity> resource) {
            // observeForever hands a new observer the value already held, so the result of an
            // earlier download is skipped by identity instead of stopping this one at once.
            if (resource == null || resource == staleResource) {
                return;
            }
            switch (resource.status) {
                case LOADING:
                    // A LOADING value without data leaves the notification as it was.
                    if (resource.data != null) {
                        showNotification(resource.data.progress);
                    }
                    break;
                case SUCCESS:
                    Logger.info(TAG, "download success " + (resource.data == null ? "" : resource.data.saveFilePath));
                    finishDownload();
                    break;
                case ERROR:
                    Logger.error(TAG, "download failed " + resource.message);
                    finishDownload();
                    break;
                default:
                    break;
            }
        }
    };

    private LiveData<Resource<DownloadEntity>> liveData;

    /**
     * The value the LiveData held when the observer was added; it is compared by reference, so a
     * new value with equal content still gets through.
     */
    private Resource<DownloadEntity> staleResource;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService, so it must go to the foreground at once.
        showNotification(0);
        String url = intent == null ? null : intent.getStringExtra("download_url");
        // A missing or empty url stops the service right away; the notification above has already
        // met the foreground requirement.
        if (TextUtils.isEmpty(url)) {
            Logger.error(TAG, "no download url");
            finishDownload();
            return START_NOT_STICKY;
        }
        // Repeated start commands share one observer, so each update is handled once, while each
        // command still starts a download.
        if (liveData == null) {
            liveData = DownloadApi.getInstance().getLiveData();
            staleResource = liveData.getValue();
            liveData.observeForever(downloadObserver);
        }
        DownloadApi.getInstance().download(url, getFilesDir() + File.separator + "download");
        return START_NOT_STICKY;
    }

    private void showNotification(int progress) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Notification channels exist from Android O on; creating one whose id already exists does
        // not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                getString(R.string.download_reminder_text), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // Progress is on a 0 to 100 scale, so 42 fills 42 percent; posting again under the same
        // NOTIFICATION_ID replaces the earlier notification on each update.
        Notification notification = builder.setSmallIcon(R.drawable.huawei_input_method)
            .setContentTitle(getString(R.string.download_reminder_text))
            .setProgress(100, progress, false)
            .setOngoing(true)
            .build();
        startForeground(NOTIFICATION_ID, notification);
    }

    private void finishDownload() {
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // The observer has no lifecycle owner, so without this the LiveData would keep calling
        // into the destroyed service.
        if (liveData != null) {
            liveData.removeObserver(downloadObserver);
        }
        super.onDestroy();
    }
}
