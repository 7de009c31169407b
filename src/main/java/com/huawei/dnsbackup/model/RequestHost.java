/*
 * Mutable description of one lookup request: the domain to resolve, plus an app name, a failure
 * type, a failing IP and a time value. DNSOpenPort passes the whole object to
 * HttpsRequest.requestServer and reads only domainName itself.
 */
package com.huawei.dnsbackup.model;

public final class RequestHost {

    /**
     * Also serves as the SharePreferenceStorage key for cached replies, so requests for the same
     * name read and overwrite one shared entry.
     */
    private String domainName;
    private String apkName;
    private String dnsFailType;
    private String failIP;
    /**
     * A primitive, so it reads 0 until setTime is called.
     */
    private long time;

    public String getDomainName()
    {
        return domainName;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    public void setDomainName(String domainName)
    {
        this.domainName = domainName;
    }

    public String getApkName()
    {
        return apkName;
    }

    public void setApkName(String apkName)
    {
        this.apkName = apkName;
    }

    public String getDnsFailType()
    {
        return dnsFailType;
    }

    public void setDnsFailType(String dnsFailType)
    {
        this.dnsFailType = dnsFailType;
    }

    public String getFailIP()
    {
        return failIP;
    }

    public void setFailIP(String failIP)
    {
        this.failIP = failIP;
    }

    public long getTime()
    {
        return time;
    }

    @Override
    public String toString()
    {
        return "RequestHost [domainName=" + domainName + ", apkName=" + apkName + ", dnsFailType=" + dnsFailType + ", failIP=" + failIP + ", time="
                + time + "]";
    }
}
