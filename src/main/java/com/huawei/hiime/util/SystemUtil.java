/*
 * Static helpers that query the running application and device through the ChocolateApp singleton:
 * screen and charging state, display density and dp-to-pixel conversion, package version text,
 * keyboard- and screen-relative sizes, orientation, provisioning and navigation bar settings, a
 * themed context, the serial number, the calling user id, and system properties read by
 * reflection. Most methods call ChocolateApp.getInstance() each time, so they assume the
 * application object already exists. The only shared state is the cached density, filled once and
 * reused by both dpToPx overloads. Platform failures that are caught are logged and turned into
 * defaults such as false, 0, -1, null or an empty string.
 */
package com.huawei.hiime.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;

import com.huawei.hiime.ChocolateApp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemUtil {

    private static final String TAG = "SystemUtil";

    /**
     * isScreenOn.
     *
     * @return true boolean
     */
    public static boolean isScreenOn() {
        // isInteractive reports whether the device is awake for user interaction; a missing
        // PowerManager counts as screen off.
        PowerManager pm = (PowerManager) ChocolateApp.getInstance().getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            return pm.isInteractive();
        } else {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    /**
     * isCharging.
     *
     * @return true boolean
     */
    public static boolean isCharging() {
        Logger.debug(TAG, "enter isChargeState()");
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver registers nothing and returns the last sticky
        // ACTION_BATTERY_CHANGED broadcast, so the current battery state is read without any later
        // unregister call.
        Intent batteryStatus = ChocolateApp.getInstance().registerReceiver(null, ifilter);
        if (batteryStatus == null) {
            return false;
        }
        // -1 is used when the extra is absent; it matches neither charging constant, so the method
        // then reports not charging.
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        // A full battery is reported as charging as well.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
            Logger.info(TAG, "isChargeState(), phone is in Charging state!");
            return true;
        }
        Logger.info(TAG, "isChargeState(), phone is not in Charging state!");
        return false;
    }

    // Screen density, cached after the first lookup.
    private static volatile Float cachedDensity = null;

    /**
     * Get density.
     *
     * @param context Application Environment
     * @return density (float)
     */
    public static float getDensity(final Context context) {
        // Double-checked locking: the volatile read avoids taking the lock after the first call,
        // and the second null check inside the lock stops two threads from both filling the cache.
        // Only the first caller's context is read, so a density change after that is not picked
        // up.
        if (cachedDensity == null) {
            synchronized (SystemUtil.class) {
                if (cachedDensity == null) {
                    final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                    cachedDensity = metrics.density;
                }
            }
        }
        return cachedDensity;
    }

    /**
     * Convert DP to PX.
     *
     * @param context Application Environment
     * @param dp      the value of dp
     * @return dpToPx (int)
     */
    /**
     * 应用的 Context
     */
    public static Context getAppContext() {
        // Returns the ChocolateApp singleton itself, which serves as the application context.
        return ChocolateApp.getInstance();
    }

    public static int dpToPx(final float dp) {
        // Uses the application context and therefore the same cached density as the two-argument
        // overload.
        return dpToPx(ChocolateApp.getInstance(), dp);
    }

    public static int dpToPx(final Context context, final float dp) {
        // Rounds to the nearest pixel: with density 2.75, 16dp gives 44px, and 10dp gives 27.5,
        // rounded to 28px.
        return Math.round(getDensity(context) * dp);
    }

    /**
     * getPackageInfo.
     *
     * @return PackageInfo
     */
    public static PackageInfo getPackageInfo2() {
        // Find the PackageManager for this application
        ChocolateApp chocolateConf = ChocolateApp.getInstance();
        PackageManager packageManager = chocolateConf.getPackageManager();

        String packageName = chocolateConf.getPackageName();
        PackageInfo packageInfo = null;
        try {
            // Flag 0 requests no optional fields, only basic data such as versionName and
            // versionCode; a NameNotFoundException is logged and leaves the result null, which
            // callers must check.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "getPackageInfo(); getPackageInfo err:" + e);
        }
        return packageInfo;
    }

    /**
     * getVersionName.
     *
     * @return versionName string
     */
    public static String getVersionName() {
        PackageInfo packageInfo = getPackageInfo2();
        // Empty string when the package info could not be read.
        return (packageInfo == null ? "" : packageInfo.versionName);
    }

    /**
     * get version info to display in setting's about page.
     *
     * @return Version  versionName   Builder versionCode
     */
    public static String getVersionDisplay() {
        PackageInfo packageInfo = getPackageInfo2();

        if (packageInfo == null) {
            return "";
        }

        // With versionName V and versionCode N the text is "Version V Builder N".
        return "Version " + packageInfo.versionName + " Builder " + packageInfo.versionCode;
    }

    /**
     * scaleForPortrait .
     *
     * @param value scale factor
     * @return scaled value
     */
    public static int scaleForPortrait(final float value) {
        // Multiplies the value from ChocolateApp.getKeyboardHeight() by the factor and rounds, so
        // 0.25 of 800 gives 200 pixels.
        return Math.round(ChocolateApp.getInstance().getKeyboardHeight() * value);
    }

    /**
     * 键盘高度的 fraction 倍
     *
     * @param fraction 占键盘高度的比例
     * @return 像素
     */
    public static int heightByFraction(final float fraction) {
        // Same result as scaleForPortrait; the fraction is relative to the keyboard height.
        return scaleForPortrait(fraction);
    }

    /**
     * scaleForLandscape .
     *
     * @param value scale factor
     * @return scaled value
     */
    public static int scaleForLandscape(final float value) {
        // Scales from ChocolateApp.getScreenWidth() instead: 0.1 of a 1080-pixel width gives 108.
        return Math.round(ChocolateApp.getInstance().getScreenWidth() * value);
    }

    /**
     * isOrientation.
     *
     * @param orientation ORIENTATION_LANDSCAPE, ORIENTATION_PORTRAIT
     * @return true boolean
     */
    private static boolean isOrientation(int orientation) {
        // Reads the current resource configuration on each call, so the answer follows rotation;
        // for ORIENTATION_UNDEFINED both isLandscape and isPortrait return false.
        Configuration config = ChocolateApp.getInstance().getResources().getConfiguration();
        if (orientation == config.orientation) {
            return true;
        }
        return false;
    }

    /**
     * isLandscape.
     *
     * @return true boolean
     */
    public static boolean isLandscape() {
        return isOrientation(Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * isPortrait.
     *
     * @return true boolean
     */
    public static boolean isPortrait() {
        return isOrientation(Configuration.ORIENTATION_PORTRAIT);
    }

    public static boolean isDeviceProvisioned(Context context) {
        // Starts at 1 so that a null context is treated as provisioned.
        int deviceProvisioned = 1;
        try {
            if (context != null) {
                // Settings.Global.getInt without a default throws SettingNotFoundException when
                // the key is absent.
                deviceProvisioned = Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED);
                Logger.error(TAG, "deviceProvisioned:" + deviceProvisioned);
            }
        } catch (Settings.SettingNotFoundException e) {
            Logger.error(TAG, "can not get DEVICE_PROVISIONED info");
                // A missing setting also counts as provisioned; only a stored value other than 1
                // gives false.
                return true;
        }
        return 1 == deviceProvisioned;
    }

    // The navigation bar counts as shown unless "navigationbar_is_min" is set.
    public static boolean hasNavigationBar() {
        // The default 0 applies when the key is unset, so the bar counts as present unless the
        // setting holds a non-zero value.
        int force = Settings.Global.getInt(ChocolateApp.getInstance().getContentResolver(),"navigationbar_is_min", 0);
        return ((force == 0) ? true : false);
    }

    /**
     * get navibar height. read from system config "navigation_bar_height".
     * @return resid
     */
    @SuppressWarnings("PMD.EmptyCatchBlock")
    public static int getNavigationBarHeight() {
        int navigationBarHeight = 0;
        // When the bar is reported hidden the height stays 0 without any resource lookup.
        if (hasNavigationBar()) {
            // Looks up the framework dimension by name; getIdentifier returns 0 if it is absent,
            // getDimensionPixelSize then throws NotFoundException, and the empty catch leaves the
            // height at 0.
            int resourceId = ChocolateApp.getInstance().getResources().getIdentifier(
                    "navigation_bar_height", "dimen", "android");
            try {
                navigationBarHeight = ChocolateApp.getInstance().getResources().getDimensionPixelSize(
                        resourceId);
            } catch (Resources.NotFoundException e) {}
        }
        return navigationBarHeight;
    }

    /**
     * 返回带EMUI主题的上下文，没有该主题时返回应用上下文.
     *
     * @return 含有主题属性的上下文对象
     */
    public static Context getThemedContext() {
        // A fully qualified name with null type and package resolves the theme by name; 0 means
        // the theme is absent on this device.
        int emuiThemeResId = ChocolateApp.getInstance().getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null);
        Context themedContext;
        if (emuiThemeResId > 0) {
            // Wrapping the application context applies the found theme, so views inflated with it
            // can resolve that theme's attributes.
            themedContext = new ContextThemeWrapper(ChocolateApp.getInstance(), emuiThemeResId);
        } else {
            themedContext = ChocolateApp.getInstance();
        }
        return themedContext;
    }

    /**
     * get serialNumber.
     * @return serialNumber
     */
    public static String getSerialNumber() {
        int sdkVersion = Build.VERSION.SDK_INT;
        Logger.warn(TAG, "Build.VERSION.SDK_INT: " + sdkVersion);

        String serialNumber = null;
        // Before Android O the static Build.SERIAL field is read; from O on Build.getSerial() is
        // used, which throws SecurityException without the phone-state permission, and the result
        // then stays null.
        if (sdkVersion < Build.VERSION_CODES.O) {
            serialNumber = Build.SERIAL;
        } else {
            try {
                serialNumber = Build.getSerial();
            } catch (SecurityException e) {
                Logger.debug(TAG, "getSerialNumber Exception:" + e);
            }
        }
        Logger.debug(TAG, " serialNumber: " + serialNumber);
        return serialNumber;
    }

    /**
     * get current user id.
     * @return userId
     */
    public static int getCallingUserId() {
        // -1 is returned when the method cannot be found or invoked.
        int currentUserId = -1;
        try {
            // UserHandle.getCallingUserId is not public API, so it is reached by reflection; the
            // null target works because the method is static.
            Method getCallingUserIdMethod = UserHandle.class.getDeclaredMethod("getCallingUserId");
            currentUserId = (int) getCallingUserIdMethod.invoke(null);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Logger.error(TAG, " getCurrentUId Exception :" + e.toString());
        }
        return currentUserId;
    }

    /**
     * Loads a class by name, calls its get(key, default) on a fresh instance, and returns the
     * result; any reflection failure, and any null or empty result, falls back to defaultValue.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        String prop = defaultValue;
        try {
            String className = "com.huawei.android.os.SystemPropertiesEx";
            Class<?> factoryClazz = Class.forName(className);
            Method getMethod = factoryClazz.getDeclaredMethod("get", String.class, String.class);
            prop = (String) getMethod.invoke(factoryClazz.newInstance(), key, defaultValue);

            if (!TextUtils.isEmpty(prop)) {
                return prop;
            }
        } catch (InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException
            | ClassNotFoundException e) {
            Logger.error("SmartIME", "SystemPropertiesUtil get Error:" + e);
        }

        return defaultValue;
    }


    /**
     * @param key key.
     * @param defaultValue default value.
     * @return result after get integration system product key
     */
    public static int getSystemPropertyInt(String key, int defaultValue){
        int value = defaultValue;
        try {
            // android.os.SystemProperties is hidden, so getInt is called by reflection; the Class
            // object passed as target is ignored because the method is static, and any reflection
            // failure leaves defaultValue.
            Class factoryClazz = Class.forName("android.os.SystemProperties");
            Method getMethod = factoryClazz.getDeclaredMethod("getInt", String.class,int.class);
            value = (int) getMethod.invoke(factoryClazz, key, defaultValue);
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException e) {
            Logger.error("SmartIME", "SystemPropertiesUtil get Error:" + e);
        }

        return value;
    }

    static boolean isDebugMode() {
        // Debug mode is on only when the property reads exactly "1"; the "0" default and every
        // failure path mean off.
        String res = getSystemProperty("persist.sys.huawei.debug.on", "0");
        return "1".equals(res);
    }
}
