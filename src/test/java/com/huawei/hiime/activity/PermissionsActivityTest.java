package com.huawei.hiime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.huawei.hiime.model.storage.prefs.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The permissions asked for when the user agrees to the protocol: granting them turns on what they allow.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {
    /**
     * Settings is a single instance, so what the activity turns on is visible here.
     */
    private final Settings settings = Settings.getInstance();
    @Test
    public void grantedPermissionsTurnOnContactsCloudAndStatementInput() {
        Application app = RuntimeEnvironment.getApplication();
        // Agreeing starts UserProtocolActivity, and setting that up starts PermissionsActivity
        // next.
        UserProtocolDialogHelper.onUserAgree(app, false);
        Robolectric.buildActivity(UserProtocolActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), request.getComponent().getClassName());

        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, request).setup().get();
        String[] asked = request.getStringArrayExtra("request_permissions");
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The asked permissions are granted in the system as well as in the reported result, so
        // either kind of check finds them granted.
        shadowOf(app).grantPermissions(asked);
        permissions.onRequestPermissionsResult(1000, asked, granted);

        // Once every permission is granted, the activity reports success and closes.
        assertEquals(Activity.RESULT_OK, shadowOf(permissions).getResultCode());
        assertTrue(permissions.isFinishing());
        assertTrue(settings.isAllowVisitContactsDict());
        assertTrue(settings.isCloudCandidate());
        assertTrue(settings.isIntelligentStatementInput());
    }
}
