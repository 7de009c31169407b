/*
 * Carries two lists: AppPackage entries under prefixMatchPackages and plain package-name strings
 * under openPackages. Both are stored and returned by reference. Nothing here validates or
 * deduplicates them, or checks one against the other.
 */
package com.huawei.hiime.model.bean.config;

import com.huawei.hiime.model.bean.KeepNotProguard;

import java.util.List;

@KeepNotProguard
public class AppWhiteList {
    private List<AppPackage> prefixMatchPackages;
    private List<String> openPackages;

    public List<AppPackage> getPrefixMatchPackages() {
        return prefixMatchPackages;
    }

    public void setPrefixMatchPackages(List<AppPackage> prefixMatchPackages) {
        this.prefixMatchPackages = prefixMatchPackages;
    }

    public List<String> getOpenPackages() {
        return openPackages;
    }

    public void setOpenPackages(List<String> openPackages) {
        this.openPackages = openPackages;
    }

}
