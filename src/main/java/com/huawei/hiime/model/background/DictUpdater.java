/*
 * Runs the periodic dictionary and data refresh on TaskExecutor. Each run starts the cell and
 * contact dictionary updates and the due-based syncs of user dictionary, funny-chat and Doutu
 * data. Only while charging does it go on to loadContacts and then, under LOCK, the daily check
 * that records dict_last_update_time when the screen is off.
 */
package com.huawei.hiime.model.background;

import com.huawei.hiime.TaskExecutor;
import com.huawei.hiime.manager.DoutuDataManager;
import com.huawei.hiime.manager.FunnyChatDataManager;
import com.huawei.hiime.manager.UpdateDictManager;
import com.huawei.hiime.manager.UserDictManager;
import com.huawei.hiime.model.storage.prefs.MiscPref;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SystemUtil;

public class DictUpdater {
    private static final String TAG = "DictUpdater";

    /**
     * Guards the read and write of dict_last_update_time, so concurrent runs cannot both pass the
     * cooldown check.
     */
    private static final Object LOCK = new Object();

    public static void updateDictInBackground() {
        Logger.info(TAG, "enter updateDictInBackground");
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UpdateDictManager.getInstance().updateCellDicts();
                UpdateDictManager.getInstance().updateContactDict();
                UserDictManager.getInstance().syncIfDue();
                FunnyChatDataManager.getInstance().syncIfDue();
                DoutuDataManager.getInstance().syncHomeDataIfStale();
                DoutuDataManager.getInstance().syncCommonDataIfStale();
                // Comes after the syncs above, so they run even when not charging; only the
                // contacts load and the timestamp step need charging.
                if (!SystemUtil.isCharging()) {
                    Logger.info(TAG, "updateDictInBackground battery status is not charging, ignore.");
                    return;
                }
                ContactsTaskMgr.getInstance().loadContacts();
                synchronized (LOCK) {
                    long lastTime = MiscPref.getInstance().getPreferences().getLong("dict_last_update_time", 0);
                    long nowTime = System.currentTimeMillis();
                    // Uses the same 24-hour window as the contacts load. A stored time of 0 lets
                    // the first run through.
                    if (86400000L > Math.abs(nowTime - lastTime)) {
                        Logger.info(TAG, "updateDictInBackground cooling down, ignore");
                        return;
                    }

                    if (SystemUtil.isScreenOn()) {
                        Logger.info(TAG, "updateDictInBackground screen is on, ignore");
                        return;
                    }
                    MiscPref.getInstance().putLong("dict_last_update_time", nowTime);
                    Logger.info(TAG, "updateDictInBackground update dict last update time.");
                }
            }
        });
    }

}
