/*
 * Has no members; the private constructor prevents instances of this holder class.
 */
package com.huawei.hiime.ui.view.bubble;

public final class Constants {
    private Constants() {
        super();
    }
}
