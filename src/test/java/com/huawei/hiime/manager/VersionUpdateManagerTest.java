package com.huawei.hiime.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.huawei.hiime.R;
import com.huawei.hiime.Start;
import com.huawei.hiime.activity.SettingsScreens;
import com.huawei.hiime.mvvm.FoundUpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The update check that the settings make when they start.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateManagerTest {
    @Test
    public void settingsStartOffersTheUpdateTheServerHolds() throws Exception {
        Start.startSettings();
        SettingsScreens.await(() -> found() != null);

        Dialog dialog = found();
        assertTrue(dialog.isShowing());
        assertEquals("修复已知问题，提升输入体验", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(dialog.getContext().getString(R.string.download_text),
            ((TextView) dialog.findViewById(R.id.bt_update)).getText().toString());
    }

    private static Dialog found() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof FoundUpdateDialog) {
                return dialog;
            }
        }
        return null;
    }
}
