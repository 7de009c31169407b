package com.huawei.hiime.model.bean;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 软键单个类型的绘制属性
 */
public class SoftKeyType {
    /**
     * 背景
     */
    public Drawable background;
    /**
     * 宽度
     */
    public int width;
    /**
     * 高度
     */
    public int height;
    /**
     * 图标的颜色
     */
    public int symbolColor;
    /**
     * 图标的大小
     */
    public int symbolSize;
    /**
     * 图标的字体
     */
    public Typeface symbolTypeface;
    /**
     * 字的大小
     */
    public float textSize;
    /**
     * 字的颜色
     */
    public int textColor;
    /**
     * 字的字体
     */
    public Typeface typeface;
}
