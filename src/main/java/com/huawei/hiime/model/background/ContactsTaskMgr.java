/*
 * Gates and runs the loading of contact names. loadContacts checks a 24-hour cooldown, the privacy
 * protocol and the contacts setting, then reads all contact names and reduces them with
 * cleanNames. It then calls unloadContacts, which clears the stored timestamp and deletes
 * contacts_dict.dat in the app files directory, and finally stores the new timestamp.
 * ContactRunnable lets either path run on TaskExecutor.
 */
package com.huawei.hiime.model.background;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.TaskExecutor;
import com.huawei.hiime.model.out.contacts.ContactsDBHelper;
import com.huawei.hiime.model.storage.prefs.MiscPref;
import com.huawei.hiime.model.storage.prefs.ProtocolPref;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.FileUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.RegexUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContactsTaskMgr {
    private static final String TAG = "ContactsTaskMgr";

    private static ContactsTaskMgr instance = new ContactsTaskMgr();

    public synchronized static ContactsTaskMgr getInstance() {
        return instance;
    }

    private class ContactRunnable implements Runnable {
        /**
         * true runs loadContacts; false runs unloadContacts.
         */
        private boolean load;

        public ContactRunnable(boolean load) {
            this.load = load;
        }

        @Override
        public void run() {
            if (load) {
                loadContacts();
            } else {
                unloadContacts();
            }
        }
    }

    public void loadContactsAsync() {
        TaskExecutor.getInstance().execute(new ContactRunnable(true));
    }

    /**
     * Synchronized on the singleton, so the async task and DictUpdater's direct call cannot
     * interleave.
     */
    public synchronized void loadContacts() {
        long nowTime = System.currentTimeMillis();
        long lastTime = MiscPref.getInstance().getPreferences().getLong("contact_last_update_time", 0);
        // 86400000 ms is 24 hours. abs also treats a clock set back by less than a day as inside
        // the cooldown. When the key is missing, lastTime is 0, so the first call passes.
        if (86400000L > Math.abs(nowTime - lastTime)) {
            Logger.info(TAG, "loadContacts cooling down, ignore.");
            return;
        }
        // These early returns leave the timestamp unchanged, so the next call tries again.
        if (!ProtocolPref.getInstance().isPrivacyProtocolAccepted()) {
            Logger.info(TAG, "loadContacts privacy protocol is not agree.");
            return;
        }
        if (!Settings.getInstance().isAllowVisitContactsDict()) {
            Logger.info(TAG, "loadContacts contact sync switch is off.");
            return;
        }

        long st = System.currentTimeMillis();
        List<String> names = ContactsDBHelper.getAllContactNames(ChocolateApp.getInstance());
        if (EmptyUtil.isEmpty(names)) {
            Logger.info(TAG, "loadContacts contact names is empty.");
            return;
        }
        cleanNames(names);
        if (EmptyUtil.isEmpty(names)) {
            Logger.info(TAG, "loadContacts contact names is empty after clean.");
            return;
        }
        Logger.debug(TAG, "loadContacts name size : " + names.size());
        unloadContacts();
        // Must come after unloadContacts, which removes this key; written earlier, it would be
        // erased and the cooldown would not start.
        MiscPref.getInstance().putLong("contact_last_update_time", nowTime);
        Logger.info(TAG, "loadContacts load cost : " + (System.currentTimeMillis() - st));
    }

    /**
     * Rebuilds the list in place. A name containing spaces contributes each token that
     * RegexUtil.matchesFullFormat accepts, and then its space-free form goes through
     * RegexUtil.findAllMatches like any other name. Every candidate passes through addValidName.
     * For "Li Lei", the tokens "Li" and "Lei" are tried, then "LiLei" is searched.
     */
    private void cleanNames(List<String> names) {
        Logger.debug(TAG, "cleanNames start.");
        List<String> finalNames = new ArrayList<>();
        for (String name : names) {
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            String cleanName = name.trim();
            if (cleanName.contains(" ")) {
                String[] tokens = cleanName.split(" ");
                for (String token : tokens) {
                    if (RegexUtil.matchesFullFormat(token)) {
                        addValidName(finalNames, token);
                    }
                }
                // Spaces are removed from the untrimmed name, so leading and trailing spaces go as
                // well. A result under two characters is dropped.
                cleanName = name.replaceAll(" ", "");
                if (2 > cleanName.length()) {
                    continue;
                }
            }

            String unicodeName = cleanName;
            List<String> matches = RegexUtil.findAllMatches(unicodeName);
            for (String match : matches) {
                addValidName(finalNames, match);
            }
        }
        // The caller's list is refilled instead of a new list being returned, so loadContacts sees
        // the cleaned names.
        names.clear();
        names.addAll(finalNames);
        Logger.debug(TAG, "cleanNames end.");
    }

    /**
     * Keeps names of at least two characters and skips any already present. contains is a linear
     * scan, so the cost grows quadratically with the number of names.
     */
    private void addValidName(List<String> names, String name){
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (2 > name.length()) {
            return;
        }
        if (names.contains(name)) {
            return;
        }
        names.add(name);
    }

    /**
     * Removing the timestamp lets the next loadContacts pass the cooldown check at once.
     */
    private void unloadContacts() {
        Logger.info(TAG, "unloadContacts");
        SharedPreferences.Editor ed = MiscPref.getInstance().getPreferences().edit();
        ed.remove("contact_last_update_time");
        ed.apply();
        File contactsDict = new File(ChocolateApp.getInstance().getFilesDir() + File.separator + "contacts_dict.dat");
        FileUtil.deleteRecursively(contactsDict, true);
    }
}
