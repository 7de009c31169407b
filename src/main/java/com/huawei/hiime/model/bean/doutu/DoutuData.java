/*
 * Pairs a version string with a list of DoutuItem images.
 */
package com.huawei.hiime.model.bean.doutu;

import java.util.List;

public class DoutuData {
    public String version;
    public List<DoutuItem> images;
}
