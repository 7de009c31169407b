/*
 * Holds one phone number with a mutable checked flag. PhoneNumAdapter flips the flag on each row
 * or box tap and reads it back when binding.
 */
package com.huawei.hiime.model.candidate;

import java.io.Serializable;

public class PhoneNumBean implements Serializable {
    private String phoneNumber;
    private boolean checked;

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
