/*
 * Version-only request body shared by DoutuRepository's home and common data fetches.
 */
package com.huawei.hiime.mvvm.api.entity;

public class DoutuHomeRequest {
    public String version;
}
