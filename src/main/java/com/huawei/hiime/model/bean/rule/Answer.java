package com.huawei.hiime.model.bean.rule;

import com.huawei.hiime.model.bean.KeepNotProguard;

import java.util.List;

/**
 * A reply template whose %s slots are filled, in order, with the regex groups listed in groups.
 */
@KeepNotProguard
public class Answer {
    private String text;
    private List<Integer> groups;

    public String getText() {
        return text;
    }

    public List<Integer> getGroups() {
        return groups;
    }

    /**
     * The list order must follow the %s slots in text: the first entry fills the first %s.
     */
    public void setGroups(List<Integer> groups) {
        this.groups = groups;
    }
}
