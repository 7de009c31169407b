package com.huawei.hiime.activity.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.R;
import com.huawei.hiime.Start;
import com.huawei.hiime.activity.SettingsScreens;
import com.huawei.hiime.manager.UserDictManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.RobolectricInternals;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The user dictionary from the dictionary settings: after signing in, the user's words are uploaded
 * to the server and come back down on a device that has none.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDictActivityTest {
    /** The account outlives a test in this process: sign out again. */
    @After
    public void signOut() {
        // The sync flag also outlives the test, like the account, so it is cleared too.
        SettingsScreens.signOut();
        UserDictManager.getInstance().setSyncFlag(false);
    }

    /**
     * The manager keeps the files folder of the application it was first loaded with, and each test
     * has a new application: set it up again for this test's (it is instrumented for this).
     */
    @Before
    public void startUserDictManager() throws Exception {
        // Without this, files would go to the folder of an earlier test's application.
        RobolectricInternals.performStaticInitialization(UserDictManager.class);
    }

    @Test
    public void wordsAreUploadedAndLoadedBackOnAClearedDevice() throws Exception {
        PreferenceFragment dict = SettingsScreens.open(Start.startSettings(), "dict_setting");
        SettingsScreens.tap(dict, "user_dict_setting");
        // Tapping the user dictionary while signed out shows a sign-in dialog, and its positive
        // button starts sign-in.
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The sign-in page's answer is handed to the fragment directly, carrying an account id and
        // a display name.
        dict.onActivityResult(2002, Activity.RESULT_OK, new Intent().putExtra("openId", "dict-user")
            .putExtra("displayName", "Tester"));
        // A first sync runs in the background after sign-in. The user dictionary screen it starts
        // is taken only after that sync has ended.
        Start.await(() -> UserDictManager.getInstance().hasSyncedUserDict());
        UserDictActivity screen = SettingsScreens.next(UserDictActivity.class);

        // The engine has learned words since.
        File words = new File(ChocolateApp.getInstance().getFilesDir(), "indi_words.bat");
        // The words are written in the order the cleared device's list must show them later.
        Files.write(words.toPath(), "输入法\t1\n你好\t2\n".getBytes(StandardCharsets.UTF_8));
        screen.findViewById(R.id.imageButton).performClick();
        TextView status = screen.findViewById(R.id.textView_status);
        // Sync reports through a toast from a background task, so the status text is read only
        // once the toast has shown.
        Start.await(() -> ShadowToast.showedToast("同步成功"));
        assertEquals("已同步", status.getText().toString());
        assertTrue(ShadowToast.showedToast("同步成功"));

        // A device that has never synced: no words, no sync yet.
        words.delete();
        // Together with the deleted file, this makes the new screen start like a device that has
        // never synced, with an empty list.
        UserDictManager.getInstance().setSyncFlag(false);
        UserDictActivity cleared = Robolectric.buildActivity(UserDictActivity.class).setup().get();
        RecyclerView list = cleared.findViewById(R.id.list);
        assertEquals(0, list.getAdapter().getItemCount());
        cleared.findViewById(R.id.imageButton).performClick();
        Start.await(() -> list.getAdapter().getItemCount() > 0);
        // Forces a layout pass so the rows for the loaded words are attached as children before
        // they are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        // The same words came back from the server, in the order they were written.
        assertEquals("[输入法, 你好]", shown.toString());
    }
}
