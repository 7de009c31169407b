package com.huawei.dnsbackup.callback;

import com.huawei.dnsbackup.model.DNSQueryResult;

/**
 * Receives the result of an asynchronous lookup; DNSOpenPort.postResult calls it on the main
 * looper.
 */
public interface DNSCallback {
    /**
     * Runs on the main looper, so long work here stalls the UI.
     */
    void onResult(DNSQueryResult result);
}
