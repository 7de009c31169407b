package com.huawei.hiime.model.bean;

/**
 * 逆地理编码地址json bean
 */
public class GeocoderBean {
}
