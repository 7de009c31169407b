package com.huawei.hiime.model.constant;

/**
 * Languages of the input engine; CS_LANG_MAX stands for none of them.
 */
public enum KmxLanguage {
    /**
     * ordinal() follows this order, so reordering changes the ordinal of each constant.
     */
    CS_LANG_CHS, CS_LANG_CHT, CS_LANG_ENGLISH, CS_LANG_BO, CS_LANG_MAX
}
