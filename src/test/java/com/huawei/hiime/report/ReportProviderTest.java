package com.huawei.hiime.report;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.provider.Settings;

import com.huawei.hiime.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The report provider keeps the counts of the keys typed by a user who joined the user experience programme.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportProviderTest {
    /** Reporting outlives a test in this process: the user leaves the programme again. */
    @After
    public void leave() {
        HWReportManager.setUserAuthorized(false);
    }

    @Test
    public void keysTypedAreCountedInTheKeyEventTable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This is set before the keyboard starts, so the session begins with the user already in
        // the programme.
        Settings.Secure.putInt(app.getContentResolver(), "user_experience_involved", 1);
        Start.Session s = Start.startIme();
        // Keys are stored in batches of 50.
        for (int i = 0; i < 25; i++) {
            // 25 times two keys makes 50, one full batch; the newline after it is the 51st key.
            Start.type(s, "ab");
        }
        Start.type(s, "\n");

        // The rows are written on another thread, so the test waits for them to appear.
        Start.await(() -> clicksOfA() > 0);
        assertTrue("clicks of a: " + clicksOfA(), clicksOfA() > 0);
    }

    /** The clicks of the a key in the key event table, written on another thread. */
    private static int clicksOfA() {
        int clicks = 0;
        // Every row for the a key is summed, because its clicks may be spread over several rows.
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(ReportConstant.keyEventUri,
            null, "tkey_keyname=?", new String[] {"a"}, null)) {
            while (rows.moveToNext()) {
                clicks += rows.getInt(rows.getColumnIndexOrThrow("tkey_clickcount"));
            }
        }
        return clicks;
    }
}
