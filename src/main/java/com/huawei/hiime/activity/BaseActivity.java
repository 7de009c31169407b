package com.huawei.hiime.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Base of the plain settings activities: keeps the action bar with its up button, and the up
 * button closes the screen.
 */
public class BaseActivity extends Activity
{
    protected ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        actionBar = getActionBar();
        // Null when the theme has no action bar; the up button is then simply absent.
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (android.R.id.home == item.getItemId())
        {
            // Up only closes this screen; true stops further handling of the item.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
