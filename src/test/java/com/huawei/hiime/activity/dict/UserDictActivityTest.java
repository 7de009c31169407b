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
import com.huawei.hms.support.api.hwid.HuaweiId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The user dictionary from the dictionary settings: after signing in, the user's words are uploaded
 * to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDictActivityTest {
    /** The account outlives a test in this process: sign out again. */
    @After
    public void signOut() {
        SettingsScreens.signOut();
        UserDictManager.getInstance().setSyncFlag(false);
    }

    @Test
    public void signedInUsersWordsAreUploaded() throws Exception {
        PreferenceFragment dict = SettingsScreens.open(Start.startSettings(), "dict_setting");
        SettingsScreens.tap(dict, "user_dict_setting");
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dict.onActivityResult(2002, Activity.RESULT_OK, new Intent().putExtra("openId", "dict-user")
            .putExtra("displayName", "Tester"));
        SettingsScreens.await(() -> UserDictManager.getInstance().hasSyncedUserDict());
        UserDictActivity screen = SettingsScreens.next(UserDictActivity.class);

        // The engine has learned words since.
        File words = new File(ChocolateApp.getInstance().getFilesDir(), "indi_words.bat");
        Files.write(words.toPath(), "输入法\t1\n你好\t2\n".getBytes(StandardCharsets.UTF_8));
        screen.findViewById(R.id.imageButton).performClick();
        TextView status = screen.findViewById(R.id.textView_status);
        SettingsScreens.await(() -> ShadowToast.showedToast("同步成功"));
        assertEquals("已同步", status.getText().toString());
        assertTrue(ShadowToast.showedToast("同步成功"));
    }
}
