/*
 * Callback version of the cache-then-server lookup. It reads the cached JSON for the host's domain
 * and, if the JSON parses and is not expired, posts the cached addresses. Otherwise it hands the
 * request to DNSOpenPort.queryAsync. Each branch ends with one result posted to the callback
 * through DNSOpenPort.postResult, which runs it on the main looper.
 */
package com.huawei.dnsbackup.openapi;

import android.text.TextUtils;

import com.huawei.dnsbackup.callback.DNSCallback;
import com.huawei.dnsbackup.model.Address;
import com.huawei.dnsbackup.model.DNSQueryResult;
import com.huawei.dnsbackup.model.RequestHost;
import com.huawei.dnsbackup.model.StorageData;
import com.huawei.dnsbackup.storage.sp.SharePreferenceStorage;
import com.huawei.dnsbackup.utils.CommonUtils;
import com.huawei.dnsbackup.utils.LogUtil;
import com.huawei.dnsbackup.utils.json.ParseJsonTool;

import java.util.ArrayList;
import java.util.List;

final class QueryRunnable implements Runnable {
    /**
     * Both fields must be set before run(). host is dereferenced at once, and callback is passed
     * on unchecked.
     */
    DNSCallback callback;
    RequestHost host;

    @Override
    public void run() {
        // Unlike DNSOpenPort.queryDNS, this never sets the AppContext application, so storage
        // access relies on it having been set already.
        String domainName = host.getDomainName();
        LogUtil.log("DNSOpenPort", "query jsondata from shareprefence");
        String jsonData = SharePreferenceStorage.getInstance().getValue(domainName);
        if (!TextUtils.isEmpty(jsonData)) {
            StorageData data = ParseJsonTool.parseStorageData(jsonData);
            if (data != null && !CommonUtils.isExpired(data)) {
                DNSQueryResult queryResult = new DNSQueryResult();
                queryResult.setRet(0);
                List<Address> addressList = new ArrayList<Address>();
                // Converts the entries the same way queryDNS does, keeping value and type and
                // dropping the ttl.
                for (int i = 0; i < data.getAddressList().size(); i++) {
                    Address address = new Address();
                    address.setAddress(data.getAddressList().get(i).getValue());
                    address.setType(data.getAddressList().get(i).getType());
                    addressList.add(address);
                }
                queryResult.setAddressList(addressList);
                DNSOpenPort.postResult(callback, queryResult);
            } else {
                LogUtil.log("DNSOpenPort", "data is out of time to start visitServer");
                DNSOpenPort.queryAsync(host, callback);
            }
        } else {
            LogUtil.log("DNSOpenPort", "data is empty to start visitServer");
            DNSOpenPort.queryAsync(host, callback);
        }
    }
}
