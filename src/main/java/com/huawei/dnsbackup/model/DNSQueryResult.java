/*
 * Result handed back by the DNS lookup: a numeric status plus the resolved addresses.
 */
package com.huawei.dnsbackup.model;

import java.util.List;

public final class DNSQueryResult {
    /**
     * DNSOpenPort sets 0 for a fresh cache hit, -1 when no request host could be built, and -2
     * when no reply comes back or the reply cannot be parsed.
     */
    private long ret;
    private List<Address> addressList;

    public long getRet()
    {
        return ret;
    }

    public void setRet(long ret)
    {
        this.ret = ret;
    }

    public void setAddressList(List<Address> addressList)
    {
        this.addressList = addressList;
    }

    public List<Address> getAddressList()
    {
        return addressList;
    }

    @Override
    public String toString()
    {
        return "DNSQueryResult [ret=" + ret + ", addressList=" + addressList + "]";
    }
}
