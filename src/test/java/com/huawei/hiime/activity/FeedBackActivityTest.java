package com.huawei.hiime.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.hiime.R;
import com.huawei.hiime.Start;
import com.huawei.hiime.mvvm.AppModule;
import com.huawei.hms.support.api.hwid.HuaweiId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.ServiceServer;

/**
 * Feedback from the main settings: asks for signing in first, then is sent to the server and listed
 * back with the user's earlier feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    /** The account outlives a test in this process: sign out again. */
    @After
    public void signOut() {
        SettingsScreens.signOut();
    }

    @Test
    public void signedInUserSendsFeedbackAndSeesItListedThenDeletesIt() throws Exception {
        // While signed out, tapping the feedback row shows a sign-in dialog rather than the
        // feedback screen; its positive button starts the sign-in.
        SmartSettingActivity settings = Start.startSettings();
        PreferenceFragment main = SettingsScreens.main(settings);
        SettingsScreens.tap(main, "feed_back");
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.feedback_login_msg), shadowOf(login).getMessage().toString());
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The account's sign-in page answers with the account, as the stand-in reads it.
        main.onActivityResult(2002, Activity.RESULT_OK, new Intent().putExtra("openId", "feedback-user")
            .putExtra("displayName", "Tester").putExtra("photoUrl", ServiceServer.start() + "/files/doutu/haha.png"));
        // Start.await polls, so the sign-in answer is taken up off this thread; the row is tapped
        // again only once AppModule.sdkVersion has left 0.
        Start.await(() -> AppModule.sdkVersion != 0);

        // The main settings take a row again 500 ms (wall clock) after the last one.
        Thread.sleep(500);
        // Now signed in, the same row opens FeedBackActivity directly.
        SettingsScreens.tap(main, "feed_back");
        FeedBackActivity feedback = SettingsScreens.next(FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("候选词太少");
        ((EditText) feedback.findViewById(R.id.feedback_contact)).setText("tester@example.org");
        feedback.findViewById(R.id.feedback_submit).performClick();
        RecyclerView history = feedback.findViewById(R.id.feedback_history_list);
        // Submitting returns before the list fills, so wait for the first row.
        Start.await(() -> history.getChildCount() > 0);

        assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        // Exactly one row, so the list must hold nothing but the feedback just sent.
        assertEquals(1, history.getChildCount());
        assertEquals("候选词太少", ((TextView) history.getChildAt(0).findViewById(R.id.feed_history_title)).getText().toString());

        history.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        Start.await(() -> history.getChildCount() == 0);
        // Run whatever was posted to the main thread after the row went, so the count is checked
        // again once the UI has settled.
        ShadowLooper.idleMainLooper();
        assertEquals(0, history.getChildCount());
    }
}
