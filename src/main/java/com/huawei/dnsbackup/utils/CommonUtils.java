/*
 * Static helpers that turn a DNS failure request into a RequestHost record and its JSON body,
 * resolve a host name to an address string, and check cached addresses against their TTL.
 * buildRequestHost validates the request and fills in defaults, and toJsonString then serialises
 * the record, returning an empty string when a required field is missing. isExpired expects the
 * stored update time in the same "yyyy-MM-dd HH:mm:ss" pattern that currentTimeString writes.
 */
package com.huawei.dnsbackup.utils;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.dnsbackup.model.AddressList;
import com.huawei.dnsbackup.model.DNSRequest;
import com.huawei.dnsbackup.model.RequestHost;
import com.huawei.dnsbackup.model.StorageData;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * common function
 *
 */
public class CommonUtils {

    /**
     * build request host from dns request.
     *
     * @param request
     *            dns request
     * @param context
     *            context
     * @return request host
     */
    public static RequestHost buildRequestHost(DNSRequest request, Context context) {
        // A null request yields an empty RequestHost rather than null, while every later
        // validation failure returns null, so callers must handle both results.
        RequestHost requestHost = new RequestHost();
        if (request == null) {
            return requestHost;
        }

        String domainName = request.getDomainName();
        if (TextUtils.isEmpty(domainName) || context == null) {
            return null;
        }

        long time = request.getTime();
        // Only times from 10 to 10000 inclusive pass, so 5 or 20000 returns null. HttpsRequest
        // later uses this value directly as the connect and read timeout in milliseconds.
        if (time > 10000 || time < 10) {
            return null;
        }
        requestHost.setTime(time);
        requestHost.setDomainName(domainName);
        String failType = request.getDnsFailType();
        // A blank fail type or fail IP falls back to "UNKNOWN", so toJsonString, which rejects
        // empty fields, still accepts the record.
        if (TextUtils.isEmpty(failType)) {
            failType = "UNKNOWN";
        }
        requestHost.setDnsFailType(failType);
        String failip = request.getFailIP();
        if (TextUtils.isEmpty(failip)) {
            failip = "UNKNOWN";
        }
        requestHost.setFailIP(failip);
        // The package name of the given context fills ApkName, which toJsonString also requires.
        requestHost.setApkName(context.getPackageName());
        return requestHost;
    }

    /**
     * get current time,such as "yyyy-MM-dd HH:mm:ss"
     *
     * @return currentTime
     */
    public static String currentTimeString() {
        Date d = new Date();
        // A new formatter is built on each call and uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(d);
    }

    /**
     * request2string
     *
     * @param requestHost
     *            requestHost
     * @return json string
     */
    public static String toJsonString(RequestHost requestHost) {
        if (requestHost == null) {
            return "";
        }
        String domainName = requestHost.getDomainName();
        String apkName = requestHost.getApkName();
        String dnsFailType = requestHost.getDnsFailType();
        String fail_ip = requestHost.getFailIP();
        // All four fields must be non-empty. The time field is not serialised, so the JSON carries
        // exactly DomainName, ApkName, DnsFailType and FailIP.
        if (TextUtils.isEmpty(domainName) || TextUtils.isEmpty(apkName) || TextUtils.isEmpty(dnsFailType)
                || TextUtils.isEmpty(fail_ip)) {
            return "";
        }

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("DomainName", domainName);
            jsonObj.put("ApkName", apkName);
            jsonObj.put("DnsFailType", dnsFailType);
            jsonObj.put("FailIP", fail_ip);
        } catch (JSONException e) {
            LogUtil.e("CommonUtils", "fail to json request");
            return "";
        }

        return jsonObj.toString();
    }

    /**
     * Resolves the host through the system resolver and returns the address that
     * InetAddress.getByName picks, as text; a name that cannot be resolved gives an empty string.
     */
    public static String getIpAddress(String host) {

        InetAddress addressEntry = null;
        try {
            addressEntry = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            LogUtil.e("CommonUtils", "fail to get ip ");
            return "";

        }

        if (addressEntry != null) {
            return addressEntry.getHostAddress();
        }

        return "";

    }

    // Whether the time since the last update exceeds the TTL of any cached address.
    public static boolean isExpired(StorageData sdata) {
        // Both times are formatted to whole seconds, so diff counts elapsed seconds. For example,
        // an update at 12:00:00 checked at 12:05:00 gives diff 300, which expires an entry with
        // ttl 299 but not one with ttl 300.
        String nowTime = currentTimeString();
        String preTime = sdata.getUpdateTime();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = fmt.parse(nowTime);
            Date d2 = fmt.parse(preTime);
            long diff = (d1.getTime() - d2.getTime()) / 1000;
            // An empty address list returns false, so such data never counts as expired by age.
            int len = sdata.getAddressList().size();
            for (int i = 0; i < len; i++) {
                if (diff > ((AddressList) sdata.getAddressList().get(i)).getTtl()) {
                    return true;
                }
            }
            return false;
        } catch (ParseException ex) {
            LogUtil.e("CommonUtils", " time parse error");
            // A stored time that cannot be parsed counts as expired.
            return true;
        }

    }
}
