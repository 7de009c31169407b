package com.huawei.hiime.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.huawei.hiime.R;

/**
 * 位置服务关闭时的提醒界面：提示打开位置服务，可跳转到系统位置设置，关闭对话框即结束
 */
public final class LocationRemindActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The activity only hosts the dialog, so its own bar stays hidden.
        if (actionBar != null)
        {
            actionBar.hide();
        }
        new AlertDialog.Builder(this)
            .setMessage(R.string.location_remind_text)
            .setPositiveButton(R.string.location_remind_open, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                // Either button, back or any other dismissal ends here, so the activity never
                // stays open behind a closed dialog.
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    finish();
                }
            })
            .show();
    }
}
