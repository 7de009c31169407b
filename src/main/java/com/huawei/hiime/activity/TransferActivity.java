package com.huawei.hiime.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiime.util.Logger;

/**
 * Invisible stop between the keyboard and another app: opens the app named in the "packageName"
 * extra and closes itself.
 */
public class TransferActivity extends Activity
{
    private static final String TAG = "TransferActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String packageName = getIntent() == null ? null : getIntent().getStringExtra("packageName");
        // A missing or empty name and a package without a launcher entry both end up in the log
        // below.
        Intent launchIntent = TextUtils.isEmpty(packageName) ? null
            : getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null)
        {
            // The target opens in its own task, since this activity finishes right away.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try
            {
                startActivity(launchIntent);
            }
            catch (ActivityNotFoundException e)
            {
                Logger.error(TAG, "can not start " + packageName);
            }
        }
        else
        {
            Logger.error(TAG, "no launch intent for " + packageName);
        }
        // It finishes on every path, whether or not the start worked, so it never stays on screen.
        finish();
    }
}
