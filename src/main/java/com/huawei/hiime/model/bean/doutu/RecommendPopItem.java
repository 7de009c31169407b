/*
 * Holds an int type alongside a DoutuItem and a ColorFontData reference.
 */
package com.huawei.hiime.model.bean.doutu;

import com.huawei.hiime.model.bean.emoji.ColorFontData;

public class RecommendPopItem {
    public int type;
    public DoutuItem doutuItem;
    public ColorFontData colorFontData;
}
