/*
 * Mutable holder for one address entry as it is cached and as it arrives from the server: a type,
 * a value and a ttl.
 */
package com.huawei.dnsbackup.model;

public final class AddressList {
    private String type;
    private String value;
    /**
     * A primitive, so it reads 0 until setTtl is called.
     */
    private long ttl;

    public String getType()
    {
        return type;
    }

    public void setTtl(long ttl)
    {
        this.ttl = ttl;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public long getTtl()
    {
        return ttl;
    }

    @Override
    public String toString()
    {
        return "AddressList [type=" + type + ", value=" + value + ", ttl=" + ttl + "]";
    }
}
