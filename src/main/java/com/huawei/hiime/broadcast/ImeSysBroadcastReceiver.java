/*
 * Reacts to system events that affect the keyboard: screen on and off, shutdown, connectivity,
 * locale and account changes. Screen on forbids and screen off allows the local core to
 * re-initialise, and both reschedule background work. Screen off also hides the IME window,
 * schedules the timed report and clears handwriting strokes. Any account change resets the HMS and
 * cloud-sync flags to signed-out. createActionFilter lists the same six actions the switch
 * handles, at priority 1000.
 */
package com.huawei.hiime.broadcast;

import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.huawei.hiime.LatinIME;
import com.huawei.hiime.cloud.dictSync.HmsHelper;
import com.huawei.hiime.core.LocalCore;
import com.huawei.hiime.manager.UserDictManager;
import com.huawei.hiime.model.background.BackgroundMgr;
import com.huawei.hiime.model.handwrite.HandWriteManager;
import com.huawei.hiime.model.storage.cloudSyncDb.CloudSyncDaoProxy;
import com.huawei.hiime.model.storage.prefs.GuidePref;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.report.HWReportManager;
import com.huawei.hiime.ui.view.guide.GuideController;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SystemUtil;

/**
 * Receive system broadcast.
 */
public class ImeSysBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "ImeSysBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(TAG, "broadcast is received.");
        final String action = intent.getAction();
        Logger.info(TAG, "onReceive : " + action);
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Looked up once per broadcast; it is null when no IME instance exists, so each use is
        // guarded.
        LatinIME latinIME = LatinIME.getLatinIME();
        switch (action) {
            case Intent.ACTION_SCREEN_ON:
                LocalCore.getInstance().disallowReInit();
                BackgroundMgr.getInstance().scheduleBackgroundTask();
                break;
            case Intent.ACTION_SCREEN_OFF:
                LocalCore.getInstance().allowReInit();
                BackgroundMgr.getInstance().scheduleBackgroundTask();
                // If the screen is really on when the off broadcast arrives, handling stops after
                // the re-init permission and rescheduling, and the window, report and strokes are
                // left alone.
                if (SystemUtil.isScreenOn()) {
                    Logger.error(TAG, "receive ACTION_SCREEN_OFF broadcast,but screen is on");
                    return;
                }
                if (latinIME != null) {
                    latinIME.hideWindow();
                }
                HWReportManager.getInstance().scheduleTimingReport();
                HandWriteManager.getInstance().clearStrokes();
                break;
            case Intent.ACTION_SHUTDOWN:
                if (latinIME != null) {
                    latinIME.onDestroy();
                }
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                if (latinIME != null) {
                    latinIME.invalidateVoiceKeyIcon();
                }
                BackgroundMgr.getInstance().scheduleBackgroundTask();
                break;
            case Intent.ACTION_LOCALE_CHANGED:
                // The guide state is refreshed only while some guide is still pending.
                if (!GuidePref.getInstance().isAllGuided()) {
                    GuideController.getInstance().refreshEnabledState();
                }
                break;
            case AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION:
                Logger.info(TAG, "receive hms account changed");
                resetHmsAccountState();
                break;
            default:
                break;
        }
    }

    /**
     * Marks the user signed out in HmsHelper and clears the open id. It also turns off cloud sync
     * in settings, the sync DAO's login flag and the user dictionary's sync flag. Every account
     * change runs this, not only a sign-out.
     */
    private void resetHmsAccountState() {
        HmsHelper.getInstance().setSignedIn(false);
        HmsHelper.getInstance().setOpenId(null);
        Settings.getInstance().setCloudSync(false);
        new CloudSyncDaoProxy().setHwidLogined(false);
        UserDictManager.getInstance().setSyncFlag(false);
    }

    /**
     * Build receiver action filter.
     *
     * @return IntentFilter.
     */
    public static IntentFilter createActionFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        intentFilter.addAction(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION);
        // Priority 1000 only affects this receiver's place among receivers of ordered broadcasts.
        intentFilter.setPriority(1000);
        return intentFilter;
    }
}
