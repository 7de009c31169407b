/*
 * Cached record for one domain: its address entries together with an update time.
 */
package com.huawei.dnsbackup.model;

import java.util.List;

public final class StorageData {
    /**
     * Held as a string, not a number. The cache check hands the whole record to
     * CommonUtils.isExpired rather than reading this field itself.
     */
    private String updateTime;
    private List<AddressList> addressList;

    public String getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(String updateTime)
    {
        this.updateTime = updateTime;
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
        return "StorageData [updateTime=" + updateTime + ", addressList=" + addressList + "]";
    }
}
