/*
 * Checks a remote service for a newer app version and drives the update dialog and the background
 * download. checkUpdate asks UpdateRepository for an UpdateEntity. When the entity says an update
 * is needed and carries a URL, showUpdateDialog shows a non-cancelable dialog. Its button, after a
 * network check and a storage permission request, starts DownloadService with that URL and
 * observes DownloadApi's LiveData to move the dialog through progress, retry and dismissal. A
 * "download_failed" flag in MiscPref links the two halves: it lets a new check run while the
 * service is still alive after a failed download. createInstance must run before getInstance.
 */
package com.huawei.hiime.manager;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.R;
import com.huawei.hiime.model.storage.prefs.MiscPref;
import com.huawei.hiime.mvvm.FoundUpdateDialog;
import com.huawei.hiime.mvvm.api.ApiResponse;
import com.huawei.hiime.mvvm.api.DownloadApi;
import com.huawei.hiime.mvvm.api.entity.DownloadEntity;
import com.huawei.hiime.mvvm.api.entity.UpdateEntity;
import com.huawei.hiime.mvvm.repository.Resource;
import com.huawei.hiime.mvvm.repository.UpdateRepository;
import com.huawei.hiime.mvvm.ui.download.DownloadService;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.NetWorkUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Description: the Manager of UpdateProgress to handle the update dialog and download service
 */
public final class VersionUpdateManager {

    private static final String TAG = "VersionUpdateManager";

    /**
     * One dialog is reused across checks. It is rebuilt only when it is missing or was built for
     * another context, and its button text, title and message are reset on every show.
     */
    private FoundUpdateDialog updateDialog;

    /**
     * The context given to createInstance is used for toasts, resources, system services and
     * starting the service. It is cast to Activity when the update button is pressed, so it must
     * be an Activity for that path.
     */
    private Context context;

    private UpdateRepository updateRepository;

    private VersionUpdateManager(Context context){
        init(context);
    }

    /**
     * Not synchronized; each createInstance call replaces it, so the last context given wins.
     */
    private static VersionUpdateManager instance;

    /**
     * Throws instead of creating the instance lazily, because construction needs the Context that
     * only createInstance receives.
     */
    public static VersionUpdateManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("You should call createInstance first");
        }
        return instance;
    }

    public static void createInstance(Context context) {
        instance = new VersionUpdateManager(context);
    }

    /**
     * The repository is built from the application object, not from the given context.
     */
    private void init(Context context) {
        this.context = context;
        updateRepository = UpdateRepository.getInstance(ChocolateApp.getInstance());
    }

    /**
     * 检测主更新;有更新时弹提示框显示更新内容和更新按钮
     *
     * @param isTipsNoUpdate 检测到没有更新的是否弹toast
     */
    public void checkUpdate(boolean isTipsNoUpdate) {
        // Stops only when the network is down and isTipsNoUpdate is true, after a toast. A silent
        // check goes on even when offline, because checkNetwork(false) never returns true.
        if (checkNetwork(isTipsNoUpdate)) {
            return;
        }
        // A check runs when no DownloadService is running, or when the last download was flagged
        // as failed. Otherwise a download is treated as in progress and nothing is shown.
        if (!isServiceExisted(DownloadService.class.getName()) || MiscPref.getInstance().getPreferences()
                .getBoolean("download_failed", false)) {
            LiveData<ApiResponse<UpdateEntity>> downloadLiveData = updateRepository.checkForUpdate();
            // observeForever is not tied to a lifecycle, so the callback fires whenever the
            // repository posts a response, whatever screen is showing.
            downloadLiveData.observeForever(new Observer<ApiResponse<UpdateEntity>>() {
                @Override
                public void onChanged(@Nullable ApiResponse<UpdateEntity> updateEntityApiResponse) {
                    handleResponse(updateEntityApiResponse);
                }

                public void handleResponse(@Nullable ApiResponse<UpdateEntity> updateEntityApiResponse) {
                    // A null response or a null body is ignored without any toast, even when
                    // isTipsNoUpdate asks for feedback.
                    if (updateEntityApiResponse == null) {
                        return;
                    }
                    Logger.debug(TAG, "mainUpdate updateEntityApiResponse  " + updateEntityApiResponse.code + " "
                            + updateEntityApiResponse.errorMessage + " " + updateEntityApiResponse.body);
                    UpdateEntity updateEntity = updateEntityApiResponse.body;
                    if (updateEntity == null) {
                        return;
                    }
                    String desc = updateEntity.desc;
                    boolean needUpdate = updateEntity.needUpdate;
                    Logger.debug(TAG,
                            "mainUpdate needUpdate=" + needUpdate + ", desc=" + desc + ", resultCode="
                                    + updateEntity.resultCode + ", resultDesc=" + updateEntity.resultDesc
                                    + ", updateUrl=" + updateEntity.updateUrl);
                    // An update needs both the flag and a URL. A needed update without a URL falls
                    // to the no-update branch and, with isTipsNoUpdate, shows the up-to-date
                    // toast.
                    if (needUpdate && updateEntity.updateUrl != null) {
                        showUpdateDialog(desc, updateEntity.updateUrl);
                    } else if (isTipsNoUpdate) {
                        Toast.makeText(context, "已经是最新版本啦", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Logger.info(TAG, "service is exist or isDownloadFailed = false ");
        }
    }

    private void showUpdateDialog(String desc, String url) {
        // Closes any dialog already on screen before it is set up and shown again.
        dismissUpdateDialog();
        Logger.info(TAG, "enter showUpdateDialog desc + " + desc + "; url = " + url);
        if (updateDialog == null || !context.equals(updateDialog.getContext())) {
            updateDialog = FoundUpdateDialog.create(context, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击更新按钮，申请存储权限后开始下载
                    if (checkNetwork(true)) {
                        return;
                    }
                    RxPermissions rxPermission = new RxPermissions((Activity) context);
                    rxPermission.b(Manifest.permission.WRITE_EXTERNAL_STORAGE).a(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            // The download starts only for a Permission whose b field is true.
                            if (!permission.b) {
                                return;
                            }
                            // start download service
                            final Intent intent = new Intent(context, DownloadService.class);
                            intent.putExtra("download_url", url);
                            // From Android 8.0 (API 26) the service is started as a foreground
                            // service; earlier releases use startService.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(intent);
                            } else {
                                context.startService(intent);
                            }

                            LiveData<Resource<DownloadEntity>> downloadLiveData = DownloadApi.getInstance().getLiveData();
                            // LiveData hands its current value to a new observer at once.
                            // Capturing that value here lets handleResource skip, by reference,
                            // the leftover value from an earlier download.
                            final Resource<DownloadEntity> staleResource = downloadLiveData.getValue();
                            downloadLiveData.observeForever(new Observer<Resource<DownloadEntity>>() {
                                @Override
                                public void onChanged(@Nullable Resource<DownloadEntity> downloadEntityResource) {
                                    handleResource(downloadEntityResource);
                                }

                                public void handleResource(@Nullable Resource<DownloadEntity> downloadEntityResource) {
                                    if (downloadEntityResource == null || downloadEntityResource == staleResource) {
                                        return;
                                    }
                                    DownloadEntity downloadEntity = null;
                                    // Dialog changes and flag writes happen only while the dialog
                                    // is showing.
                                    switch (downloadEntityResource.status) {
                                        case ERROR:
                                            if (updateDialog != null && updateDialog.isShowing()) {
                                                // 提示重新下载
                                                updateDialog.showUpdateButton(context.getResources().getString(R.string.redownload_text));
                                                // Setting the flag lets the next checkUpdate run
                                                // even though DownloadService may still be alive.
                                                MiscPref.getInstance().putBoolean("download_failed", true);
                                            }
                                            break;
                                        case LOADING:
                                            downloadEntity = downloadEntityResource.data;
                                            // Progress is drawn against a maximum of 100, so a
                                            // progress of 42 shows as 42 of 100.
                                            int progress = downloadEntity.progress;
                                            if (updateDialog != null && updateDialog.isShowing()) {
                                                updateDialog.updateProgress(progress, 100);
                                            }
                                            break;
                                        case SUCCESS:
                                            if (updateDialog != null && updateDialog.isShowing()) {
                                                dismissUpdateDialog();
                                                // Clearing the flag makes checkUpdate skip again
                                                // while the service is running.
                                                MiscPref.getInstance().putBoolean("download_failed", false);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
        // Replaces any earlier dismiss listener with one that does nothing.
        updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
            }
        });
        updateDialog.showUpdateButton(context.getResources().getString(R.string.download_text));// 提示立即下载
        updateDialog.setTitle(context.getResources().getString(R.string.download_reminder_text));
        updateDialog.setMessage(desc);
        // Not cancelable, so the back key and outside touches do not close it. It closes on a
        // successful download or on a later showUpdateDialog.
        updateDialog.setCancelable(false);
        updateDialog.show();
    }

    private void dismissUpdateDialog() {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
    }

    /**
     * Scans the running services and compares component class names exactly, returning true on the
     * first match.
     */
    private boolean isServiceExisted(String downloadClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
            String className = serviceInfo.service.getClassName();
            Logger.debug(TAG, "isServiceExisted className = " + className + ", downloadClassName=" + downloadClassName);
            if (className.equals(downloadClassName)) {
                Logger.debug(TAG, "isServiceExisted true");
                return true;
            }
        }
        Logger.debug(TAG, "isServiceExisted false");
        return false;
    }

    /**
     * Returns true, meaning the caller should stop, only when the network is unavailable and
     * showToast is set, after showing the network error toast.
     */
    private boolean checkNetwork(boolean showToast) {
        if (!NetWorkUtil.isNetworkAvailable() && showToast) {
            Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }
}
