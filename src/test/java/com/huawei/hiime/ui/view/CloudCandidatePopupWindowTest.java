package com.huawei.hiime.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.preference.PreferenceFragment;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.hiime.R;
import com.huawei.hiime.Start;
import com.huawei.hiime.activity.SettingsScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Cloud input: the pinyin typed is sent to the cloud server, whose word is shown above the candidates; touching it
 * commits it.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudCandidatePopupWindowTest {
    @Test
    public void theCloudWordForThePinyinIsShownAndTouchingItCommitsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PreferenceFragment chinese = SettingsScreens.open(Start.startSettings(), "cn_input_setting");
        SettingsScreens.tap(chinese, "cloud_candidate");

        Start.Session session = Start.startIme();
        Start.press(session, -120);
        Start.type(session, "shurufa");
        // The window is a private field of the input method, read by reflection, so renaming that
        // field breaks this test only when it runs.
        PopupWindow cloud = ReflectionHelpers.getField(session.ime, "mCloudCandidateWindow");
        // The word comes back from the cloud later, so the test waits for the window instead of
        // checking at once.
        Start.await(cloud::isShowing);
        TextView word = cloud.getContentView().findViewById(R.id.cloud_candidate_textview);
        assertEquals("输入法", word.getText().toString());

        // Touching commits the word in place of the composed pinyin, so the editor holds only 输入法
        // afterwards.
        word.performClick();
        assertEquals("输入法", session.editor.getText().toString());
    }
}
