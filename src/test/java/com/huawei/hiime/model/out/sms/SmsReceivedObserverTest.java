package com.huawei.hiime.model.out.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Telephony;

import com.huawei.hiai.nlu.sdk.NLUAPIService;
import com.huawei.hiai.nlu.service.INLUCallback;
import com.huawei.hiai.nlu.service.INLUService;
import com.huawei.hiime.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * A message that comes in while the keyboard is up is understood by the host's language service, and its
 * intention is offered as a smart candidate.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsReceivedObserverTest {
    /** The host's message inbox. */
    public static class Inbox extends ContentProvider {
        static final List<Object[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = ROWS.size() - 1; i >= 0; i--) {
                cursor.addRow(ROWS.get(i));
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ROWS.add(new Object[] {values.getAsString(Telephony.Sms.BODY), values.getAsString(Telephony.Sms.ADDRESS),
                System.currentTimeMillis(), ROWS.size() + 1});
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The host's language understanding: a question about eating is a query for food nearby. */
    static class Understanding extends INLUService.Stub {
        @Override
        public String getWordSegment(String req, INLUCallback callback) {
            return null;
        }

        @Override
        public String getEntity(String req, INLUCallback callback) {
            return null;
        }

        @Override
        public String getChatNlpResult(String req, INLUCallback callback) {
            String intentions = req.contains("吃") ? "[{\"name\":\"queryDelicacy\"}]" : "[]";
            return "{\"code\":0,\"message\":\"success\",\"intentions\":" + intentions + "}";
        }

        @Override
        public int systemInit() {
            return 0;
        }
    }

    @After
    public void switchBack() {
        com.huawei.hiime.model.storage.prefs.Settings.getInstance().setIntelligentStatementInput(false);
        NLUAPIService.getInstance().destroy();
    }

    @Test
    public void aMessageAskingWhereToEatOffersFoodNearby() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(Inbox.class, "sms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            new Intent("com.huawei.hiai.nlu.service.INLUService").setPackage("com.huawei.hiai"),
            new ComponentName("com.huawei.hiai", "NLU"), new Understanding());
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        com.huawei.hiime.model.storage.prefs.Settings.getInstance().setIntelligentStatementInput(true);
        Start.Session session = Start.startIme();

        // The first message binds the language service; it answers from the next one on.
        receive("晚上去哪吃饭");
        receive("晚上去哪吃饭？");

        assertEquals("[附近的美食]", String.valueOf(session.ime.getCandidateViewContainer().getSuggestions().stream()
            .map(word -> word.getText().toString()).collect(java.util.stream.Collectors.toList())));
    }

    private static void receive(String body) throws InterruptedException {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.BODY, body);
        values.put(Telephony.Sms.ADDRESS, "10086");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
