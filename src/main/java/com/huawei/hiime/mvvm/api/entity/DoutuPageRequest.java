/*
 * Paged query body; DoutuRepository.fetchPage always sets pageSize to 8.
 */
package com.huawei.hiime.mvvm.api.entity;

public class DoutuPageRequest {
    public String key;
    public int page;
    public int pageSize;
}
