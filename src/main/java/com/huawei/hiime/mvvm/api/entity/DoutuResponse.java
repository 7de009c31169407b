/*
 * String status plus a DoutuData result, returned by both the home and common Doutu fetches.
 */
package com.huawei.hiime.mvvm.api.entity;

import com.huawei.hiime.model.bean.doutu.DoutuData;

public class DoutuResponse {

    public String status;

    public DoutuData result;

}
