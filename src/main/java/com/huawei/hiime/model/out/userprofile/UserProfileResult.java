package com.huawei.hiime.model.out.userprofile;

import java.util.List;

/**
 * 用户画像中一项信息的取值，如手机号码、家庭住址
 */
public class UserProfileResult {
    /**
     * 取值列表
     */
    private List<String> value;

    /**
     * Returns the stored list itself. It is null until set or filled.
     */
    public List<String> getValue() {
        return value;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }
}
