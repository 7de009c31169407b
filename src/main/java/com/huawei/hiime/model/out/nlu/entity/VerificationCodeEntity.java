package com.huawei.hiime.model.out.nlu.entity;

/**
 * A verification code found in a message, with the supplier that sent it when the NLU names one.
 */
public class VerificationCodeEntity extends BaseEntity {
    /**
     * null when the NLU names no supplier. Check it before use.
     */
    private String supplier;

    public String getSupplier() {
        return supplier;
    }
}
