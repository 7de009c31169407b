/*
 * Does one of two jobs: it requests the runtime permissions passed in an intent and reports the
 * outcome, or it shows a dialog about voice input. onCreate chooses the job by intent action. The
 * custom action set by startPermissionCheck leads to handleCommand, which switches on a command
 * id; any other action requests the permissions in the "request_permissions" extra. When results
 * arrive, agreedToProtocol decides the next step. Either only the grant status is reported, or
 * settings are updated from each grant and a local broadcast announces the change. The activity
 * finishes after the result or after a dialog button.
 */
package com.huawei.hiime.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.galvovex.colorfont.manager.ColorFontManager;
import com.huawei.hiime.R;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.util.Logger;

public final class PermissionsActivity extends BaseActivity
{
    // extra message key
    interface ExtraValue
    {

    }

    /**
     * Set from the "on_protocol_agree" extra, which defaults to true. When false, the result code
     * reflects the grants. When true, settings are updated and RESULT_OK is returned.
     */
    private boolean agreedToProtocol = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Hidden because the activity only hosts a system permission prompt or an alert dialog.
        if (actionBar != null)
        {
            actionBar.hide();
        }

        Intent intent = getIntent();
        if (intent == null)
        {
            finish();
            return;
        }

        // a custom action marks command requests
        // we define custom action to distinguish
        String action = intent.getAction();
        // The isEmpty check guards against a null action before equals is called.
        if (!TextUtils.isEmpty(action) && action.equals("check_dependency_app_permission"))
        {
            handleCommand(intent);
        }
        else
        {
            requestPermissionsFromIntent(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When agreedToProtocol is true the grants are never inspected here, so isGranted stays
        // true and the caller gets RESULT_OK; the grants instead go into settings.
        boolean isGranted = true;
        if (!agreedToProtocol)
        {
            // A single denial yields RESULT_CANCELED, e.g. results [GRANTED, DENIED] stop at the
            // second entry. An empty results array leaves isGranted true.
            for (int grant : grantResults)
            {
                if (grant != PackageManager.PERMISSION_GRANTED)
                {
                    isGranted = false;
                    break;
                }
            }
        }
        else
        {
            // update settings
            updateSettingsFromPermissions(permissions, grantResults);

            // notify that the permission authorization changed
            Intent intentBroadcast = new Intent("com.huawei.hiime.AUTHORIZE_ACTION");
            // Sent through LocalBroadcastManager, so only receivers registered with it in this
            // process see the change.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentBroadcast);
        }
        setResult(isGranted ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }

    private void requestPermissionsFromIntent(Intent intent)
    {
        if (intent == null)
        {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        String[] permissionGroup = intent.getStringArrayExtra("request_permissions");
        // Read before the empty check, but only onRequestPermissionsResult uses it.
        agreedToProtocol = intent.getBooleanExtra("on_protocol_agree", true);
        // With nothing to request, no system prompt appears and the caller gets RESULT_OK at once.
        if (permissionGroup == null || permissionGroup.length == 0)
        {
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }

        // The request code is not checked in onRequestPermissionsResult, so any result from this
        // request ends the activity.
        requestPermissions(permissionGroup, 1000);
    }

    private void handleCommand(Intent intent)
    {
        if (intent == null)
        {
            finish();
            return;
        }

        // A missing extra yields -1000, which hits the default branch and finishes without a
        // dialog.
        int command = intent.getIntExtra("key_command_id", -1000);
        switch (command)
        {
            // no audio permission
            case 1:
                showNoAudioPermissionDialog();
                break;
            // voice engine enabled
            case 2:
                showVoiceEnabledDialog();
                break;
            // microphone occupied
            case 3:
                showMicrophoneOccupiedDialog();
                break;
            default:
                finish();
                break;
        }
    }

    // after agree user protocol
    private void updateSettingsFromPermissions(@NonNull String[] permissions,
        @NonNull int[] grantResults)
    {
        // Starts true and can only turn false. Location (fine or coarse), contacts, calendar and
        // phone state each clear it when denied. Storage and SMS never affect it, and a permission
        // that was not requested cannot clear it.
        boolean preAllAuthorized = true;
        for (int i = 0; i < permissions.length; i++)
        {
            Logger.debug("PermissionsActivity", "permissions[i]=" + permissions[i]);
            // permissions and grantResults are parallel arrays, so index i pairs each name with
            // its outcome.
            boolean isAuth = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            switch (permissions[i])
            {
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    // Calls into ColorFontManager whether or not storage was granted.
                    ColorFontManager.a().a(null);
                    break;
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    if (preAllAuthorized && !isAuth)
                    {
                        preAllAuthorized = false;
                    }
                    break;
                case Manifest.permission.READ_CONTACTS:
                    if (preAllAuthorized && !isAuth)
                    {
                        preAllAuthorized = false;
                    }
                    // Access to the contacts dictionary follows this grant directly.
                    Settings.getInstance().setAllowVisitContactsDict(isAuth);
                    break;
                case Manifest.permission.READ_CALENDAR:
                    if (preAllAuthorized && !isAuth)
                    {
                        preAllAuthorized = false;
                    }
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    if (preAllAuthorized && !isAuth)
                    {
                        preAllAuthorized = false;
                    }
                    // Both automatic dictionary updates and cloud candidates follow the
                    // phone-state grant.
                    Settings.getInstance().setAutoUpdateDict(isAuth);
                    Settings.getInstance().setCloudCandidate(isAuth);
                    break;
                case Manifest.permission.READ_SMS:
                    // The SMS grant controls only verification-code autofill.
                    Settings.getInstance().setVerificationCodeAutomaticFilling(isAuth);
                    break;
                default:
                    break;
            }
        }
        // Written once after the loop, e.g. contacts granted but calendar denied gives false.
        Settings.getInstance().setIntelligentStatementInput(preAllAuthorized);
    }

    public static void launchPermissionCheck(Context context)
    {
        // Command 1 leads to the no-audio-permission dialog.
        startPermissionCheck(context, 1);
    }

    public static void launchMicrophonePermissionCheck(Context context)
    {
        // Command 3 leads to the microphone-occupied dialog; command 2 has no launcher in this
        // class.
        startPermissionCheck(context, 3);
    }

    private static void startPermissionCheck(Context context, int enterCondition)
    {
        Intent intent = new Intent(context, PermissionsActivity.class);
        intent.setAction("check_dependency_app_permission");
        // NEW_TASK lets this start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_command_id", enterCondition);
        context.startActivity(intent);
    }

    private void showNoAudioPermissionDialog()
    {
        Builder builder = new Builder(this);
        String message = getString(R.string.voice_engine_no_audio_permission_message);
        String goToSettings = getString(R.string.go_to_setting);
        String cancel = getString(android.R.string.cancel);
        builder.setMessage(message);
        builder.setPositiveButton(goToSettings, new OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // finish() only schedules the end of the activity, so openAppPermissionSettings
                // can still start the settings screen after it.
                finish();
                openAppPermissionSettings("com.iflytek.speechsuite");
            }
        });
        builder.setNegativeButton(cancel, new OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    private void showVoiceEnabledDialog()
    {
        Builder builder = new Builder(this);
        String message = getString(R.string.voice_engine_enabled_message);
        String goToSettings = getString(R.string.go_to_setting);
        String cancel = getString(android.R.string.cancel);
        builder.setMessage(message);
        builder.setPositiveButton(goToSettings, new OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                finish();
                // Opens the system app details page for the speech engine package rather than its
                // permission list.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + "com.iflytek.speechsuite"));
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    // A missing settings screen is only logged, so the button click cannot crash
                    // the app.
                    startActivity(intent);
                } catch (ActivityNotFoundException ignore) {
                    Logger.error("PermissionsActivity", "can not find details setting activity");
                }
            }
        });
        builder.setNegativeButton(cancel, new OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    private void showMicrophoneOccupiedDialog()
    {
        Builder builder = new Builder(this);
        String message = getString(R.string.microphone_occupied_message);
        String OKText = getString(R.string.got_it);
        builder.setMessage(message);
        builder.setPositiveButton(OKText, new OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Navigates the user to the App permissions page.
     * If it cannot open the "App permissions" page because of a security exception
     * or no handling activity, the app details page for the given application
     * will get displayed instead.
     */
    private void openAppPermissionSettings(String packageName)
    {
        // Nothing is opened for a null or empty package name.
        if (TextUtils.isEmpty(packageName))
        {
            return;
        }

        boolean couldNotOpenAppPermissions = false;
        try
        {
            Intent intent = new Intent("android.intent.action.MANAGE_APP_PERMISSIONS");
            // Aimed at the platform package installer's permission screen; the catch below covers
            // the cases where it is refused or absent.
            intent.setPackage("com.android.packageinstaller");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("android.intent.extra.PACKAGE_NAME", packageName);
            startActivity(intent);
        }
        catch (SecurityException | ActivityNotFoundException e)
        {
            couldNotOpenAppPermissions = true;
        }

        // Show singular app's permissions in case app permissions for all of the apps is
        // not available.
        if (couldNotOpenAppPermissions)
        {
            // Fallback: the generic app details page, which every app has in system settings.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ignore) {
                Logger.error("PermissionsActivity", "can not find details setting activity");
            }
        }
    }

}
