package com.huawei.hiime.model.out.nlu.entity;

/**
 * A location entity; isAbstract is 1 when the place cannot be pinned to an address.
 */
public class LocationEntity extends BaseEntity {
    /**
     * Gson leaves 0 when the key is absent, so a missing value reads as not abstract.
     */
    private int isAbstract;

    private CoreLocation coreLocation;

    public int getIsAbstract() {
        return isAbstract;
    }

    public CoreLocation getCoreLocation() {
        return coreLocation;
    }
}
