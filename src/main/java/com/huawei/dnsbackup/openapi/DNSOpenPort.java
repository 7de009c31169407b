/*
 * Resolves a domain name through a backup DNS service with a local cache in front. A cached record
 * that parses and is not expired becomes the result; otherwise the service is queried over HTTPS.
 * Each server call is tried first by domain name and then, if the reply is empty, by server IP,
 * which is what the boolean passed to HttpsRequest.requestServer selects. Replies with atnCode 0
 * are stored as JSON keyed by domain name in SharePreferenceStorage for later lookups. queryDNS
 * and its helpers return the result on the caller's thread, while queryAsync and handleResponse
 * deliver it through postResult on the main looper.
 */
package com.huawei.dnsbackup.openapi;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.dnsbackup.callback.DNSCallback;
import com.huawei.dnsbackup.model.Address;
import com.huawei.dnsbackup.model.DNSQueryResult;
import com.huawei.dnsbackup.model.DNSRequest;
import com.huawei.dnsbackup.model.RequestHost;
import com.huawei.dnsbackup.model.ResponeHost;
import com.huawei.dnsbackup.model.StorageData;
import com.huawei.dnsbackup.storage.sp.SharePreferenceStorage;
import com.huawei.dnsbackup.system.context.AppContext;
import com.huawei.dnsbackup.utils.CommonUtils;
import com.huawei.dnsbackup.utils.LogUtil;
import com.huawei.dnsbackup.utils.http.HttpsRequest;
import com.huawei.dnsbackup.utils.json.ParseJsonTool;

import java.util.ArrayList;
import java.util.List;

public class DNSOpenPort {

    /**
     * Blocking lookup. It returns ret -1 when CommonUtils.buildRequestHost yields null and ret 0
     * with the cached addresses on a fresh cache hit; otherwise it returns whatever
     * syncQueryServer produces, which may involve network calls on this thread.
     */
    public static DNSQueryResult queryDNS(Context context, DNSRequest request) {
        LogUtil.log("DNSOpenPort", "start syncQueryDNS");
        RequestHost host = CommonUtils.buildRequestHost(request, context);
        DNSQueryResult result = new DNSQueryResult();
        if (host == null) {
            result.setRet(-1);
            return result;
        }
        // This must run before any storage access, because SharePreferenceStorage opens its
        // preferences through the application held by AppContext.
        AppContext.getInstance().setApplication((Application) context.getApplicationContext());
        String domainName = host.getDomainName();
        // 先查询本地存储是否过期
        LogUtil.log("DNSOpenPort", "syncQuery jsondata from shareprefence");
        String jsonData = SharePreferenceStorage.getInstance().getValue(domainName);
        // getValue returns an empty string for a missing key, so empty means no entry. A record
        // that fails to parse or has expired falls through to the server just like a miss.
        if (!TextUtils.isEmpty(jsonData)) {
            StorageData data = ParseJsonTool.parseStorageData(jsonData);
            if (data != null && !CommonUtils.isExpired(data)) {
                result.setRet(0);
                List<Address> addressList = new ArrayList<Address>();
                // Each cached entry's value becomes the address and its type is copied unchanged.
                // The ttl is dropped, so callers see no per-address ttl.
                for (int i = 0; i < data.getAddressList().size(); i++) {
                    Address address = new Address();
                    address.setAddress(data.getAddressList().get(i).getValue());
                    address.setType(data.getAddressList().get(i).getType());
                    addressList.add(address);
                }
                result.setAddressList(addressList);
                return result;
            } else {
                LogUtil.log("DNSOpenPort", "data is out of time to start visitServer");
                result = syncQueryServer(host);
            }
        } else {
            LogUtil.log("DNSOpenPort", "data is empty to start visitServer");
            result = syncQueryServer(host);
        }
        return result;

    }

    /**
     * Makes at most two attempts: the first passes true, the second passes false, and only an
     * empty first reply triggers the second. If both are empty the result is ret -2; any non-empty
     * reply goes to parseResponse.
     */
    private static DNSQueryResult syncQueryServer(RequestHost host) {
        String respone = null;
        DNSQueryResult result = new DNSQueryResult();
        LogUtil.log("DNSOpenPort", "use domainname to request server");
        // 先用域名去访问
        respone = HttpsRequest.requestServer(host, "https://dns-query.example/dnsbackup/queryHost", true);
        if (TextUtils.isEmpty(respone)) {
            LogUtil.log("DNSOpenPort", "failure to use domainname request server");
            LogUtil.log("DNSOpenPort", "user serverip to request server");
            // 域名访问失败时，改用服务器ip去访问
            respone = HttpsRequest.requestServer(host, "https://dns-query.example/dnsbackup/queryHost", false);
            if (!TextUtils.isEmpty(respone)) {
                LogUtil.log("DNSOpenPort", "succeed to use serverip request server");
                result = parseResponse(host, respone);
            } else {
                LogUtil.log("DNSOpenPort", "failure to use serverip request server");
                result.setRet(-2);
            }
        } else {
            LogUtil.log("DNSOpenPort", "succeed to use domainname request server");
            result = parseResponse(host, respone);
        }
        return result;
    }

    /**
     * Caches only replies with atnCode 0, yet still returns the parsed result for other codes; an
     * unparsable reply yields a result with ret -2 and no addresses.
     */
    private static DNSQueryResult parseResponse(RequestHost host, String respone) {
        ResponeHost responeHost = ParseJsonTool.parseResponeHost(respone);
        DNSQueryResult result = new DNSQueryResult();
        if (responeHost != null) {
            if (responeHost.getAtnCode() == 0) {
                String domainName = host.getDomainName();
                // Stores the parsed reply together with the current time string, overwriting any
                // earlier entry for this domain.
                String data = ParseJsonTool.buildHostJson(CommonUtils.currentTimeString(), responeHost);
                SharePreferenceStorage.getInstance().putValue(domainName, data);

            }
            // The returned result is parsed again from the raw reply rather than built from
            // responeHost, so its ret and addresses come from parseDnsQueryResult.
            result = ParseJsonTool.parseDnsQueryResult(respone);
        } else {
            result.setRet(-2);
        }
        return result;
    }

    /**
     * Delivers the callback on the main thread by posting to a Handler on the main looper. The
     * result is copied into a final local so the anonymous Runnable can capture it.
     */
    static void  postResult(final DNSCallback callback, DNSQueryResult result) {
        final DNSQueryResult queryResult = result;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                callback.onResult(queryResult);
            }
        });
    }

    /**
     * Same two-step server call as syncQueryServer, but used on the callback path by
     * QueryRunnable. Instead of returning, it posts each outcome, with ret -2 when both attempts
     * come back empty.
     */
    static void queryAsync(RequestHost host, DNSCallback callback) {
        String respone;
        LogUtil.log("DNSOpenPort", "use domainname to request server");
        // 先用域名去访问
        respone = HttpsRequest.requestServer(host, "https://dns-query.example/dnsbackup/queryHost", true);
        if (TextUtils.isEmpty(respone)) {
            LogUtil.log("DNSOpenPort", "failure to use domainname request server");
            LogUtil.log("DNSOpenPort", "user serverip to request server");
            // 域名访问失败时，改用服务器ip去访问
            respone = HttpsRequest.requestServer(host, "https://dns-query.example/dnsbackup/queryHost", false);
            if (!TextUtils.isEmpty(respone)) {
                LogUtil.log("DNSOpenPort", "succeed to use serverip request server");
                handleResponse(host, callback, respone);
            } else {
                LogUtil.log("DNSOpenPort", "failure to use serverip request server");
                DNSQueryResult result = new DNSQueryResult();
                result.setRet(-2);
                postResult(callback, result);
            }
        } else {
            LogUtil.log("DNSOpenPort", "succeed to use domainname request server");
            handleResponse(host, callback, respone);
        }
    }

    /**
     * When the reply cannot be parsed, a result with ret -2 is posted.
     */
    private static void handleResponse(RequestHost host, DNSCallback callback, String respone) {
        ResponeHost responeHost = ParseJsonTool.parseResponeHost(respone);
        if (responeHost != null) {
            // Mirrors parseResponse: only atnCode 0 is cached, yet every parsed reply is posted.
            if (responeHost.getAtnCode() == 0) {
                String domainName = host.getDomainName();
                String data = ParseJsonTool.buildHostJson(CommonUtils.currentTimeString(), responeHost);
                SharePreferenceStorage.getInstance().putValue(domainName, data);
            }
            postResult(callback, ParseJsonTool.parseDnsQueryResult(respone));
        } else {
            DNSQueryResult result = new DNSQueryResult();
            result.setRet(-2);
            postResult(callback, result);
        }
    }
}
