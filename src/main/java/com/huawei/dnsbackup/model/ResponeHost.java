/*
 * Parsed form of the server's reply: a status code, a type and the returned address entries.
 */
package com.huawei.dnsbackup.model;

import java.util.List;

public final class ResponeHost {
    /**
     * DNSOpenPort caches the reply only when this is 0. Any other value still produces a result,
     * but the cache is left untouched.
     */
    private long atnCode;
    private String type;
    private List<AddressList> addressList;

    public long getAtnCode()
    {
        return atnCode;
    }

    public void setAtnCode(long atnCode)
    {
        this.atnCode = atnCode;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setAddressList(List<AddressList> addressList)
    {
        this.addressList = addressList;
    }

    public List<AddressList> getAddressList()
    {
        return addressList;
    }

    @Override
    public String toString()
    {
        return "ResponeHost [atnCode=" + atnCode + ", type=" + type + ", addressList=" + addressList + "]";
    }
}
