/*
 * Builds the Device-Token header value for outgoing requests from the device serial number and the
 * calling user ID, and keeps it in a static field shared by every instance. getDeviceToken reads
 * both values, hashes the serial with SHA-256 through sha256Encrypt, and formats the result. Once
 * a token is stored, later calls return it without reading the serial or user ID again.
 * setsDeviceToken overwrites that shared value, and setting it to null makes the next
 * getDeviceToken call rebuild it.
 */
package com.huawei.hiaction.httpclient.openapi;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SystemUtil;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class DeviceTokenGenerator {
    private static final String TAG = "DeviceTokenGenerator";

    /**
     * Key number put in front of tokens built from a successful hash; the fallback format uses 1
     * instead.
     */
    private static final int DEVICE_TOKEN_KEYNO_BASE = 2;

    /**
     * 设备令牌
     */
    private static String sDeviceToken = null;

    /**
     * 设备ID，即设备SN
     */
    private String mDeviceId;

    /**
     * 用户ID
     */
    private int mUserId;

    /**
     * 取设备令牌，根据系列号(deviceId)和用户ID（userId）动态生成
     *
     * @param context context
     * @return 设备令牌
     */
    public String getDeviceToken(Context context) {
        // The context check runs before the cache lookup, so a null context yields null even when
        // a token is already cached.
        if (context == null) {
            Logger.error(TAG, "[getDeviceToken] context is null, please call HttpClient.init(Context) first.");
            return null;
        }

        if (sDeviceToken == null) {
            mDeviceId = SystemUtil.getSerialNumber();
            // This early return and the one for a negative user ID store nothing, so the next call
            // tries again from the start.
            if (TextUtils.isEmpty(mDeviceId)) {
                Logger.error(TAG, "[getDeviceToken] SN is null or empty, return null.");
                return null;
            }

            Logger.debug(TAG, "[getDeviceToken] SN obtained.");

            mUserId = SystemUtil.getCallingUserId();
            if (mUserId < 0) {
                Logger.error(TAG, "[getDeviceToken] UserId is illegal, return null");
                return null;
            }
            Logger.debug(TAG, "[getDeviceToken]  UserId : " + mUserId);

            String signedDeviceId = sha256Encrypt(mDeviceId);
            StringBuilder builder = new StringBuilder();
            if (TextUtils.isEmpty(signedDeviceId)) {
                // 签名失败时使用旧格式的DeviceToken
                Logger.warn(TAG, "signedDeviceId is null or empty, use the old format of DeviceToken");
                builder.append("1,");
                builder.append("LEGACY_DEVICE_TOKEN_PLACEHOLDER");
            } else {
                // Example: for user ID 0 the token is "2," followed by the 64 hex characters of
                // the serial's hash, then "_0".
                builder.append(DEVICE_TOKEN_KEYNO_BASE);
                builder.append(",");
                builder.append(signedDeviceId);
                builder.append("_");
                builder.append(mUserId);
            }
            setsDeviceToken(builder.toString());
        }
        Logger.debug(TAG, "getDeviceToken done.");
        return sDeviceToken;
    }

    private static String sha256Encrypt(String strForEncrypt) {
        if (TextUtils.isEmpty(strForEncrypt)) {
            Logger.debug(TAG, "strForEncrypt is empty.");
            return null;
        }

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // The serial is turned into bytes with the platform default charset, so for non-ASCII
            // serials the hash depends on that charset.
            messageDigest.update(strForEncrypt.getBytes(Charset.defaultCharset()));
            byte[] digest = messageDigest.digest();
            StringBuilder builder = new StringBuilder();

            for (byte tmp : digest) {
                // Masking with 0xFF stops negative bytes from sign-extending: byte -1 gives "ff",
                // and byte 10 gives "a", which is padded below to "0a", so 32 digest bytes always
                // give 64 characters.
                String shaHex = Integer.toHexString(tmp & 0xFF);
                if (shaHex.length() == 1) {
                    builder.append('0');
                }
                builder.append(shaHex);
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, "[sha256Encrypt] NoSuchAlgorithmException.");
        }

        return null;
    }

    /**
     * Description: sDeviceToken Setter
     *
     * @param tempDeviceToken sDeviceToken
     */
    public static void setsDeviceToken(String tempDeviceToken) {
        sDeviceToken = tempDeviceToken;
    }
}
