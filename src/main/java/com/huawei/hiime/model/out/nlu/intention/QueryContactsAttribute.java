/*
 * Plain data holder for a contacts-query intention, carrying the recognized name as a list of
 * entities.
 */
package com.huawei.hiime.model.out.nlu.intention;

import com.huawei.hiime.model.out.nlu.entity.BaseEntity;

import java.util.List;

public class QueryContactsAttribute {
    /**
     * 姓名
     */
    private List<BaseEntity> name;

    public List<BaseEntity> getName() {
        return name;
    }

    public void setName(List<BaseEntity> name) {
        this.name = name;
    }
}
