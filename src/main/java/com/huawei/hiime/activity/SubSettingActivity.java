package com.huawei.hiime.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiime.util.Logger;

/**
 * Hosts one settings sub-screen: the fragment whose class name comes in the FRAGMENT_NAME extra.
 */
public class SubSettingActivity extends BaseActivity
{
    private static final String TAG = "SubSettingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String fragmentName = intent == null ? null : intent.getStringExtra("FRAGMENT_NAME");
        // With no name there is nothing to host, so the screen closes instead of staying empty.
        if (TextUtils.isEmpty(fragmentName))
        {
            Logger.error(TAG, "no fragment name");
            finish();
            return;
        }
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null)
        {
            // The name must be the full class name of a Fragment subclass with a public
            // no-argument constructor.
            Fragment fragment = Fragment.instantiate(this, fragmentName);
            // No layout is set; the fragment fills the activity's content view.
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
