/*
 * Watches the SMS inbox and offers each new message to the input method so that a verification
 * code can appear as a candidate. Every change notification is gated on the READ_SMS permission
 * and the accepted privacy protocol; only then is a background task queued. That task reads the
 * newest inbox row, drops it if it is over ten seconds old or already seen, wraps it as a dialogue
 * and hands it to the running LatinIME instance, if there is one.
 */
package com.huawei.hiime.model.out.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.provider.Telephony.Sms;
import android.text.TextUtils;

import com.huawei.hiime.LatinIME;
import com.huawei.hiime.TaskExecutor;
import com.huawei.hiime.model.out.contentsensor.DialogText;
import com.huawei.hiime.model.storage.prefs.ProtocolPref;
import com.huawei.hiime.util.Logger;

/**
 * 获取短信验证码并显示在输入法候选栏
 *
 */
public class SmsReceivedObserver extends ContentObserver {
    private static final String TAG = "SmsReceivedObserver";

    /**
     * 短信Uri
     */
    public static final Uri inboxUri = Sms.Inbox.CONTENT_URI;

    private Context context;

    /**
     * Runs on the TaskExecutor thread, not on the observer's handler, and stops quietly when no
     * fresh message is found or no IME instance exists.
     */
    private Runnable readAndNotifyTask = new Runnable() {
        @Override
        public void run() {
            DialogText.Dialogue mailboxSMS = readLatestSms();
            if (mailboxSMS == null) {
                return;
            }

            LatinIME latinIME = LatinIME.getLatinIME();
            if (latinIME == null) {
                return;
            }

            latinIME.requestSmartCandidates(mailboxSMS,
                    "verificationCode", null);
        }
    };

    public SmsReceivedObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Logger.debug(TAG, "sms changed.");
        // Both checks are repeated on every notification, so revoking the permission or the
        // protocol stops reading at the next change.
        if (hasSmsPermission() && ProtocolPref.getInstance().isPrivacyProtocolAccepted()) {
            TaskExecutor.getInstance().execute(readAndNotifyTask);
        } else {
            Logger.debug(TAG, "sms permission or ime_privacy_protocol is not granted.");
        }
    }

    private boolean hasSmsPermission() {
        if (context == null) {
            return false;
        }
        int result = context.checkSelfPermission("android.permission.READ_SMS");
        return result == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Row id concatenated with body, e.g. id "42" and body "code 1234" give "42code 1234"; it is
     * read and written only inside the synchronized read, so two queued tasks cannot both accept
     * the same message.
     */
    private String lastMessageKey;

    private synchronized DialogText.Dialogue readLatestSms() {
        if (context == null) {
            return null;
        }

        Cursor cur = null;
        try {
            // Only rows dated within the last 10000 ms are returned, newest first: at now =
            // 1,000,000 the filter is date > 990,000.
            cur = context.getContentResolver().query(inboxUri, new String[]{
                            Sms.BODY, Sms.ADDRESS, Sms.DATE, Sms._ID},
                    "date > ?", new String[]{String.valueOf(System.currentTimeMillis() - 10000L)},
                    "date desc");
            if (cur != null && cur.moveToNext()) {
                // Indices 0 to 3 follow the projection order: body, address, date, id.
                String content = cur.getString(0);
                String messageKey = cur.getString(3) + content;
                if (TextUtils.equals(lastMessageKey, messageKey)) {
                    return null;
                }

                lastMessageKey = messageKey;
                String number = cur.getString(1);
                long timestamp = cur.getLong(2);

                DialogText.Dialogue dialogue = new DialogText.Dialogue();
                dialogue.setTxt(content);
                dialogue.setNumber(number);
                dialogue.setTimestamp(timestamp);
                dialogue.setIsSender("0");
                return dialogue;
            }
        } catch (SQLiteException ex) {
            Logger.error(TAG, "readLatestSms SQLiteException : " + ex);
        } catch (IllegalArgumentException ex) {
            Logger.error(TAG, "readLatestSms IllegalArgumentException : " + ex);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return null;
    }
}
