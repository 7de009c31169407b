package com.huawei.hiime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stop between a candidate's app icon and the app: opens the installed app and closes itself.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferActivityTest {
    @Test
    public void opensTheNamedAppAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo movie = new PackageInfo();
        movie.packageName = "com.sankuai.movie";
        // The package manager starts empty. The package must be installed and have an activity
        // answering MAIN with LAUNCHER, which is the one the transfer screen is expected to start.
        shadowOf(app.getPackageManager()).installPackage(movie);
        ComponentName main = new ComponentName(movie.packageName, movie.packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        // As the candidate bar starts it for a movie candidate whose app is installed.
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class,
            new Intent(app, TransferActivity.class).putExtra("packageName", movie.packageName)).setup().get();

        // Starting the app and finishing both happen during setup, so both are checked without
        // idling the looper.
        assertEquals(main, shadowOf(transfer).getNextStartedActivity().getComponent());
        assertTrue(transfer.isFinishing());
    }
}
