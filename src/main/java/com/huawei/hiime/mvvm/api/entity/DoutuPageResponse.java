/*
 * String status plus a DoutuPageData result, returned by DoutuRepository.fetchPage.
 */
package com.huawei.hiime.mvvm.api.entity;

import com.huawei.hiime.model.bean.doutu.DoutuPageData;

public class DoutuPageResponse {
    public String status;
    public DoutuPageData result;

}
