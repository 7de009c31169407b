package com.huawei.dnsbackup.model;

/**
 * Lookup asked by the caller: the domain to resolve and the time limit in milliseconds;
 * CommonUtils.buildRequestHost turns it into the RequestHost sent to the server, with "UNKNOWN"
 * for a fail type or fail IP left unset.
 */
public final class DNSRequest {
    private String domainName;
    private long time;
    private String dnsFailType;
    private String failIP;

    public String getDomainName()
    {
        return domainName;
    }

    /**
     * The setters are named differently from the getters: setDomain feeds getDomainName and
     * setTimeout feeds getTime.
     */
    public void setDomain(String domainName)
    {
        this.domainName = domainName;
    }

    public long getTime()
    {
        return time;
    }

    public void setTimeout(long time)
    {
        this.time = time;
    }

    public String getDnsFailType()
    {
        return dnsFailType;
    }

    public String getFailIP()
    {
        return failIP;
    }
}
