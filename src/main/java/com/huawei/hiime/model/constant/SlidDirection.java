package com.huawei.hiime.model.constant;

/**
 * 九宫格弹出框相对按键的滑动方向
 */
public enum SlidDirection {
    /**
     * 向上滑出
     */
    UPSLID,
    /**
     * 向下滑出
     */
    DOWNSLID
}
