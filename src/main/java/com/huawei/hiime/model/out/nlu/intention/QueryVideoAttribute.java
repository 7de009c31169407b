/*
 * Plain data holder for a video-query intention's slots: the related people, the release date and
 * a general time, the last two as time entities. Setters store the references as given and getters
 * return them unchanged, so unset slots read as null.
 */
package com.huawei.hiime.model.out.nlu.intention;

import com.huawei.hiime.model.out.nlu.entity.TimeEntity;

import java.util.List;

public class QueryVideoAttribute {
    /**
     * 相关人
     */
    private List<RelPeople> relPeople;

    /**
     * 上映时间
     */
    private TimeEntity datePublished;

    /**
     * 时间
     */
    private TimeEntity time;

    public List<RelPeople> getRelPeople() {
        return relPeople;
    }

    public void setRelPeople(List<RelPeople> relPeople) {
        this.relPeople = relPeople;
    }

    public TimeEntity getDatePublished() {
        return datePublished;
    }

    public void setDatePublished(TimeEntity datePublished) {
        this.datePublished = datePublished;
    }

    public TimeEntity getTime() {
        return time;
    }

    public void setTime(TimeEntity time) {
        this.time = time;
    }
}
