/*
 * Wraps one list of AppPackage entries; the setter stores and the getter returns that same
 * reference, uncopied.
 */
package com.huawei.hiime.model.bean.config;

import com.huawei.hiime.model.bean.KeepNotProguard;

import java.util.List;

@KeepNotProguard
public class AppPackageWrapper {
    private List<AppPackage> packages;

    public List<AppPackage> getPackages() {
        return packages;
    }

    public void setPackages(List<AppPackage> packages) {
        this.packages = packages;
    }
}
