/*
 * Stores one record of a protocol's agreement state: its name, time and version strings and
 * whether it was agreed, all fixed at construction.
 */
package com.huawei.hiime.model.bean;

@KeepNotProguard
public class Record {
    private String protocolName;
    private String time;
    private String version;
    private boolean isAgree;

    public Record(String protocolName, String time, String version, boolean isAgree) {
        this.protocolName = protocolName;
        this.time = time;
        this.version = version;
        this.isAgree = isAgree;
    }
}
