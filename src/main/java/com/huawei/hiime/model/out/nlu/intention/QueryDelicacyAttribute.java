/*
 * Plain data holder for a food-query intention's slots: a cuisine type, a location entity and the
 * average spend, each stored and returned as given with no validation or defaults, so unset slots
 * read as null.
 */
package com.huawei.hiime.model.out.nlu.intention;

import com.huawei.hiime.model.out.nlu.entity.LocationEntity;

public class QueryDelicacyAttribute {
    /**
     * 美食类型
     */
    private String cuisine;

    /**
     * 地点
     */
    private LocationEntity location;

    /**
     * 平均消费
     */
    private String perPrice;

    public String getCuisine() {
        return cuisine;
    }

    public void setCuisine(String cuisine) {
        this.cuisine = cuisine;
    }

    public LocationEntity getLocation() {
        return location;
    }

    public void setLocation(LocationEntity location) {
        this.location = location;
    }

    public String getPerPrice() {
        return perPrice;
    }

    public void setPerPrice(String perPrice) {
        this.perPrice = perPrice;
    }
}
