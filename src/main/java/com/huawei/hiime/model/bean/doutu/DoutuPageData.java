/*
 * Pairs an int pageCount with a list of DoutuItem images.
 */
package com.huawei.hiime.model.bean.doutu;

import java.util.List;

public class DoutuPageData {
    public int pageCount;
    public List<DoutuItem> images;
}
