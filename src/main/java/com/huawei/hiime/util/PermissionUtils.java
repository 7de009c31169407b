/*
 * Maps query types and feature scenes to fixed arrays of Android permissions and opens
 * PermissionsActivity to ask for them, passing the array under the "request_permissions" extra.
 * requestPermissions and hasDeniedPermissions both resolve a scene through getScenePermissions, so
 * one list decides both what is asked for and what counts as missing. filterDeniedPermissions
 * checks each name against the ChocolateApp instance and keeps only those not granted. Unknown
 * types or scenes give an empty array instead of null.
 */
package com.huawei.hiime.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.activity.PermissionsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * permission utils
 */
public final class PermissionUtils {

    /**
     * start the permissions activity
     *
     * @param context     context
     * @param permissions permissions to request
     */
    public static void startPermissionsActivity(Context context, String[] permissions) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context such as a service start the screen,
        // and the exclude flag keeps it out of the recents list.
        Intent intent = new Intent(context, PermissionsActivity.class);
        intent.putExtra("request_permissions", permissions);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Get the necessary permissions corresponding to query type
     *
     * @param type query type
     * @return permission array
     */
    public static String[] getPermissionsForQuery(String type) {
        // A null type makes the string switch throw NullPointerException; an unknown one falls to
        // the empty default.
        switch (type) {
            case "queryDelicacy":
            case "queryWeather":
                // Delicacy and weather queries also need both location permissions; TV and movie
                // queries need phone state only.
                return new String[] {
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                };
            case "queryTv":
            case "queryMovie":
                return new String[] {
                        Manifest.permission.READ_PHONE_STATE
                };
            default:
                return new String[] {};
        }
    }

    /**
     * request permissions
     *
     * @param activity    activity
     * @param scene       scene
     * @param requestCode requestCode
     */
    public static void requestPermissions(Activity activity, String scene, int requestCode) {
        String[] permissions = getScenePermissions(scene);
        // Only the "all" scene sets the protocol flag; for example "verify_code" asks for READ_SMS
        // alone with the flag false.
        startPermissionsActivityForResult(activity, requestCode, TextUtils.equals("all", scene), permissions);
    }

    private static String[] getScenePermissions(String scene) {
        // As with the query switch, a null scene throws NullPointerException.
        switch (scene) {
            case "all":
                return allPermissions();
            case "auto_update_dict":
                return autoUpdatePermissions();
            case "verify_code":
                return smsPermissions();
            case "contacts_dict":
                return contactsPermissions();
            case "cloud_input":
                return cloudInputPermissions();
            case "smart_candidate":
                return smartCandidatePermissions();
            case "cloud_sync":
                return cloudSyncPermissions();
            default:
                return new String[] {};
        }
    }

    private static String[] smsPermissions() {
        return new String[] {
                Manifest.permission.READ_SMS
        };
    }

    private static String[] contactsPermissions() {
        return new String[] {
                Manifest.permission.READ_CONTACTS
        };
    }

    private static String[] autoUpdatePermissions() {
        return new String[] {
                Manifest.permission.READ_PHONE_STATE
        };
    }

    private static String[] cloudInputPermissions() {
        return new String[] {
                Manifest.permission.READ_PHONE_STATE
        };
    }

    private static String[] smartCandidatePermissions() {
        return new String[] {
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CALENDAR
        };
    }

    private static String[] cloudSyncPermissions() {
        return new String[] {
                Manifest.permission.READ_PHONE_STATE
        };
    }

    private static String[] allPermissions() {
        return new String[] {
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.WRITE_SECURE_SETTINGS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }

    /**
     * Scene requests use this so the result comes back to the caller's onActivityResult with
     * requestCode; no new-task flag is added because the caller is an activity.
     */
    private static void startPermissionsActivityForResult(Activity activity, int requestCode, boolean showProtocol,
            String[] permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra("request_permissions", permissions);
        intent.putExtra("on_protocol_agree", showProtocol);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * open setting page
     *
     * @param context context
     */
    public static void openPermissionPage(Context context) {
        // Delegates to PermissionsActivity.launchPermissionCheck with the given context.
        PermissionsActivity.launchPermissionCheck(context);
    }

    /**
     * whether permissions been denied
     *
     * @param scene scene
     * @return been denied when true, otherwise false
     */
    public static boolean hasDeniedPermissions(String scene) {
        // For example, "smart_candidate" with only READ_CONTACTS granted leaves four names and
        // returns true, while an unknown scene gives an empty list and returns false.
        String[] permissions = getScenePermissions(scene);
        permissions = filterDeniedPermissions(permissions);
        // Each denied name is logged only when Logger's debug output is enabled.
        for (String p: permissions) {
            Logger.debug("deniedPermissions", "p=" + p);
        }
        return permissions != null && permissions.length != 0;
    }

    /**
     * filter permissions been denied
     *
     * @param permissions permissions to be filtered
     * @return been denied permissions
     */
    public static String[] filterDeniedPermissions(String[] permissions) {
        // Null or empty input returns a new empty array, so callers never get null back.
        if (permissions == null || permissions.length == 0) {
            return new String[0];
        }
        List<String> deniedPermissionList = new ArrayList<>();
        for (String permission: permissions) {
            // Checks run against the application instance, so no activity is needed.
            int checkPermission = ChocolateApp.getInstance().checkSelfPermission(permission);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                deniedPermissionList.add(permission);
            }
        }
        if (EmptyUtil.isEmpty(deniedPermissionList)) {
            return new String[0];
        }
        // The result keeps the input order of the denied names, and duplicates in the input stay
        // duplicated.
        String[] deniedPermissions = new String[deniedPermissionList.size()];
        return deniedPermissionList.toArray(deniedPermissions);
    }

    /**
     * dismiss permission page
     *
     * @param context context
     */
    public static void dismissPermissionPage(Context context) {
        // Delegates to PermissionsActivity.launchMicrophonePermissionCheck with the given context
        // and does nothing else.
        PermissionsActivity.launchMicrophonePermissionCheck(context);
    }
}
