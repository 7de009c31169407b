/*
 * Supplies the device and app details that Request writes into the Ext-Info header. It also holds
 * the client public key and encrypted push ID, which Request adds as headers when push ID
 * verification is on. Both cached values are static, so every request in the process shares them
 * until they are set again or cleared by resetVerifyPushIdInfos. System properties are read by
 * reflection, so on devices without the vendor properties class each lookup logs an error and
 * falls back.
 */
package com.huawei.hiaction.httpclient.openapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.huawei.hiime.util.Logger;

import java.lang.reflect.InvocationTargetException;

final class HttpClientUtils {

    private static final String TAG = "HttpClientUtils";
    private static String sClientPublicKey = null;
    private static String sEncryptedPushId = null;

    public static String getPhoneType() {
        return Build.MODEL;
    }

    public static String getSystemVer() {
        return getSysProperty("ro.build.version.emui", "");
    }

    /**
     * Returns "" for a null context or an unknown package, null when no PackageManager is
     * available, and otherwise the package's versionName.
     */
    public static String getVersion(Context context) {
        String mobileVersion = null;
        if (context == null) {
            return "";
        }

        // 获取packagemanager的实例
        PackageManager packMgr = context.getPackageManager();
        if (null != packMgr) {
            // getPackageName()是当前应用的包名，0表示不附加额外标志
            PackageInfo packInfo = null;
            try {
                packInfo = packMgr.getPackageInfo(
                        context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error(TAG, "PackageManager.NameNotFoundException");
                mobileVersion = "";
            }
            if (null != packInfo) {
                mobileVersion = packInfo.versionName;
            }
        }
        return mobileVersion;
    }

    public static String getDisplayVersion() {
        return getSysProperty("ro.build.display.id", "");
    }

    /**
     * 反射方式获取系统属性
     *
     * @param propertyName propertyName
     * @param defaultValue defaultValue
     * @return 系统属性
     */
    public static String getSysProperty(String propertyName, String defaultValue) {

        // defaultValue is returned only when reflection throws; once the call goes through, the
        // invoked method receives "unknown" as its own fallback instead.
        String property = defaultValue;
        try {
            Class clz = Class.forName("com.huawei.android.os.SystemPropertiesEx");
            java.lang.reflect.Method method = clz.getMethod("get", String.class, String.class);

            property = (String) method.invoke(clz, propertyName, "unknown");

        } catch (NoSuchMethodException e) {
            Logger.error(TAG, "[getSysProperty] NoSuchMethodException");
        } catch (ClassNotFoundException e) {
            Logger.error(TAG, "[getSysProperty] ClassNotFoundException");
        } catch (InvocationTargetException e) {
            Logger.error(TAG, "[getSysProperty] InvocationTargetException");
        } catch (IllegalAccessException e) {
            Logger.error(TAG, "[getSysProperty] IllegalAccessException");
        }
        return property;
    }

    /**
     * Always empty, so the Ext-Info header ends with "userId=".
     */
    public static String getUserId() {
        return "";
    }

    public static String getEncryptedPushId() {
        return sEncryptedPushId;
    }

    public static String getClientPublicKey() {
        return sClientPublicKey;
    }

    /**
     * 客户端设置公钥，该信息会在调用url前放到http头中。
     *
     * @param clientPublicKey clientPublicKey
     */
    public static void setClientPublicKey(String clientPublicKey) {
        if (TextUtils.isEmpty(clientPublicKey)) {
            sClientPublicKey = null;
            return;
        }
        // Decoding and re-encoding with NO_WRAP strips any line breaks in the input, so the key
        // fits on one header line; input that is not valid Base64 makes Base64.decode throw
        // IllegalArgumentException.
        String newPublickey = Base64.encodeToString(
                Base64.decode(clientPublicKey, Base64.DEFAULT), Base64.NO_WRAP);
        Logger.debug(TAG, "setClientPublicKey newPublickey:" + newPublickey);
        sClientPublicKey = newPublickey;
    }

    /**
     * 客户端设置加密PushId，该信息会在调用url前放到http头中。
     *
     * @param encryptedPushId encryptedPushId
     */
    public static void setEncryptedPushId(String encryptedPushId) {
        // Same rule as setClientPublicKey: empty input clears the cached value, and non-empty
        // input is normalized to unwrapped Base64.
        if (TextUtils.isEmpty(encryptedPushId)) {
            sEncryptedPushId = null;
            return;
        }
        String encryptedPushId2 = Base64.encodeToString(
                Base64.decode(encryptedPushId, Base64.DEFAULT), Base64.NO_WRAP);
        Logger.debug(TAG, "setEncryptedPushId newPublickey:" + encryptedPushId2);
        sEncryptedPushId = encryptedPushId2;
    }


    /**
     * 清空缓存的公钥和加密PushId
     */
    public static void resetVerifyPushIdInfos() {
        sClientPublicKey = null;
        sEncryptedPushId = null;
    }

}
