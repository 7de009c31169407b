/*
 * Plain holder of seven string fields that describe one dictionary entry: the parent's id and
 * pName together with a subclass's subId, name, sample, total and version.
 */
package com.huawei.hiime.mvvm.api.entity;

public class CellDictClazz {

    public String id;
    public String pName;
    public String subId;
    public String name;
    public String sample;
    public String total;
    public String version;

    public CellDictClazz() {

    }

    /**
     * Assigns each of the seven parameters to the field of the same name; the no-argument
     * constructor leaves every field null instead.
     */
    public CellDictClazz(String id, String pName, String subId, String name, String sample, String total,
        String version) {
        this.id = id;
        this.pName = pName;
        this.subId = subId;
        this.name = name;
        this.sample = sample;
        this.total = total;
        this.version = version;
    }
}
