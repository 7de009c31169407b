/*
 * Drives the update flow under Robolectric, end to end. The settings screen starts and an update
 * dialog appears, which found() picks from the shown dialogs. Its button first leads to a storage
 * permission request and then to a started download service, whose saved file is compared byte for
 * byte with the stub server's copy. A second test calls the download singleton directly with a
 * file the server lacks and waits on its LiveData for a final status.
 */
package com.huawei.hiime.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.arch.lifecycle.LiveData;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.huawei.hiime.R;
import com.huawei.hiime.Start;
import com.huawei.hiime.activity.SmartSettingActivity;
import com.huawei.hiime.mvvm.FoundUpdateDialog;
import com.huawei.hiime.mvvm.api.DownloadApi;
import com.huawei.hiime.mvvm.api.entity.DownloadEntity;
import com.huawei.hiime.mvvm.repository.Resource;
import com.huawei.hiime.mvvm.repository.Status;
import com.huawei.hiime.mvvm.ui.download.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubs.ServiceServer;

/**
 * The update check that the settings make when they start, and the download of the update offered.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateManagerTest {
    @Test
    public void settingsStartOffersTheUpdateTheServerHoldsAndDownloadsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SmartSettingActivity settings = Start.startSettings();
        // The check finishes asynchronously after the activity starts, so the test polls until the
        // dialog has been shown rather than asserting at once.
        Start.await(() -> found() != null);

        Dialog dialog = found();
        assertTrue(dialog.isShowing());
        assertEquals("修复已知问题，提升输入体验", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(app.getString(R.string.download_text),
            ((TextView) dialog.findViewById(R.id.bt_update)).getText().toString());

        // The download asks for the storage permission first; the user allows it and taps again.
        dialog.findViewById(R.id.bt_update).performClick();
        // With the permission not yet granted, the first tap records no service intent at all.
        assertNull(shadowOf(app).getNextStartedService());
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
            shadowOf(settings).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.bt_update).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        // Robolectric records started services without running them, so the recorded intent is fed
        // to a manually built service; startCommand passes flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        Start.await(() -> !dialog.isShowing());

        assertFalse(dialog.isShowing());
        File apk = new File(app.getFilesDir(), "download/hiime-2.apk");
        assertArrayEquals(Files.readAllBytes(new File("stubs/server-data/files/update/hiime-2.apk").toPath()),
            Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void aDownloadTheServerDoesNotHoldFailsAndSavesNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LiveData<Resource<DownloadEntity>> result = DownloadApi.getInstance().getLiveData();
        // The singleton's LiveData may still hold a value from earlier work, so the old value is
        // kept and the wait below accepts only a newer one.
        Resource<DownloadEntity> before = result.getValue();

        DownloadApi.getInstance().download(ServiceServer.start() + "/files/update/hiime-9.apk",
            app.getFilesDir() + "/download");
        // LOADING values may arrive first; the wait ends at the first new value in any other
        // status.
        Start.await(() -> result.getValue() != before && result.getValue().status != Status.LOADING);

        assertEquals(Status.ERROR, result.getValue().status);
        assertFalse(new File(app.getFilesDir(), "download/hiime-9.apk").exists());
    }

    /**
     * Returns the first shown FoundUpdateDialog, or null while none has been shown, which is what
     * the wait in the first test polls on.
     */
    private static Dialog found() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof FoundUpdateDialog) {
                return dialog;
            }
        }
        return null;
    }
}
