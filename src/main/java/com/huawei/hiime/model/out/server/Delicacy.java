/*
 * Plain data holder for a server food result: a list of business POI entries plus a link string,
 * both stored and returned unchanged.
 */
package com.huawei.hiime.model.out.server;

import java.util.List;

public class Delicacy {
    private List<PoiInfo> businesses;
    private String link;

    public List<PoiInfo> getBusinesses() {
        return businesses;
    }

    public void setBusinesses(List<PoiInfo> businesses) {
        this.businesses = businesses;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
