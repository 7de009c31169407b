/*
 * Settings entry activity. It styles the status bar, creates the version update manager and starts
 * an update check, then chooses which fragment fills the R.id.fragment container each time it
 * resumes. The main settings fragment is chosen when the input method is ready or when the intent
 * came from the bubble; otherwise a launch fragment is shown with the action bar hidden.
 * showMainSettings switches the container back to the main settings and shows the action bar
 * again. MobclickAgent is told of each resume and pause.
 */
package com.huawei.hiime.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.huawei.hiime.R;
import com.huawei.hiime.activity.fragment.LaunchFragment;
import com.huawei.hiime.activity.fragment.MainSettingFragment;
import com.huawei.hiime.manager.VersionUpdateManager;
import com.huawei.hiime.util.IMEUtil;
import com.huawei.hiime.util.Logger;
import com.umeng.analytics.MobclickAgent;

public class SmartSettingActivity extends AppCompatActivity
{
    private MainSettingFragment mainSettingFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    protected ActionBar actionBar;
    private LaunchFragment launchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window flags are set before super.onCreate.
        configureWindow();
        super.onCreate(savedInstanceState);
        setupActionBar();
        Logger.debug("SmartSettingActivity", "onCreate");
        setContentView(R.layout.smart_main);
        // createInstance must run before getInstance, which the next line relies on.
        VersionUpdateManager.createInstance(this);
        // update version.
        VersionUpdateManager.getInstance().checkUpdate(false);
    }

    /**
     * setup ActionBar
     */
    public void setupActionBar()
    {
        // A bar found earlier is kept. If none is available, up navigation is simply not enabled.
        if (actionBar == null)
        {
            actionBar = getSupportActionBar();
        }

        if (actionBar == null)
        {
            return;
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void configureWindow()
    {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        getWindow().setStatusBarColor(getColor(R.color.status_bar_background));

        // setSystemUiVisibility replaces any earlier visibility flags on the decor view with the
        // light-status-bar flag, which asks for dark status bar icons.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Logger.debug("SmartSettingActivity", "Activity do not save state");
    }

    private void setupFragments(){
        Intent intent = getIntent();
        // The bubble extra forces the main settings even while the input method is not ready.
        boolean fromBubble = intent.getBooleanExtra("isFromBubble", false);
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // Fresh fragments are built on each call, and replace drops whatever fragment the
        // container held before.
        mainSettingFragment = new MainSettingFragment();
        launchFragment = new  LaunchFragment();

        // Evaluated on every resume, so a return from system settings after enabling the input
        // method switches straight to the main settings.
        if (IMEUtil.isImeReady() || fromBubble)
        {
            fragmentTransaction.replace(R.id.fragment, mainSettingFragment);
            fragmentTransaction.commit();
        }
        else
        {
            if (actionBar != null)
            {
                // Hidden only for the launch fragment; showMainSettings shows it again.
                actionBar.hide();
            }
            fragmentTransaction.replace(R.id.fragment, launchFragment);
            fragmentTransaction.commit();
        }
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every resume, so the fragment choice follows the current input method state.
        setupFragments();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy()
    {
        Logger.debug("SmartSettingActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (android.R.id.home == id)
        {
            // After finish, the event still goes to super, and its return value is passed back.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void showInputMethodPicker2()
    {
        InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Opens the system dialog for choosing the active input method.
        imeManager.showInputMethodPicker();
    }

    public void showMainSettings()
    {
        if (actionBar != null && !actionBar.isShowing())
        {
            actionBar.show();
        }

        // back to Main Settings
        FragmentManager manager = getFragmentManager();
        FragmentTransaction trac = manager.beginTransaction();
        // Reuses the main settings fragment built in the last setupFragments call, which runs on
        // each resume. commitAllowingStateLoss lets the switch go through even after the state has
        // been saved.
        trac.replace(R.id.fragment, mainSettingFragment);
        trac.commitAllowingStateLoss();
    }
}
