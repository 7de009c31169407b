package com.huawei.hiime.model.bean.config;

import com.huawei.hiime.model.bean.KeepNotProguard;

/**
 * One app entry of a package list, filled by name from the configuration JSON.
 */
@KeepNotProguard
public class AppPackage {
}
