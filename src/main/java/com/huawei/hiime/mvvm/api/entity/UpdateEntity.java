/*
 * Result of UpdateRepository.checkForUpdate: whether an update is needed, its url, a result code
 * with description, and a desc text.
 */
package com.huawei.hiime.mvvm.api.entity;

public class UpdateEntity {
    public boolean needUpdate;
    public String updateUrl;
    public int resultCode;
    public String resultDesc;

    public String desc;

    public UpdateEntity(boolean needUpdate, String updateUrl, int resultCode, String resultDesc, String desc) {
        this.needUpdate = needUpdate;
        this.updateUrl = updateUrl;
        this.resultCode = resultCode;
        this.resultDesc = resultDesc;
        this.desc = desc;
    }

    /**
     * Prints only needUpdate, updateUrl and desc under the label ResponseUpdateEntity; resultCode
     * and resultDesc do not appear.
     */
    @Override
    public String toString() {
        return "ResponseUpdateEntity{" +
            "needUpdate=" + needUpdate +
            ", updateUrl='" + updateUrl + '\'' +
            ", desc='" + desc + '\'' +
            '}';
    }
}
