/*
 * Mutable holder for one resolved address and its type. DNSOpenPort fills it from cached
 * AddressList entries, copying value into address and keeping type unchanged.
 */
package com.huawei.dnsbackup.model;

public final class Address {
    private String type;
    private String address;

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    @Override
    public String toString()
    {
        return "Address [type=" + type + ", address=" + address + "]";
    }
}
