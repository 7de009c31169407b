/*
 * Public fields for two image URLs, a name and keyword strings.
 */
package com.huawei.hiime.model.bean.doutu;

import java.util.List;

public class DoutuItem {
    public String smallurl;
    public String bigurl;
    public String name;
    public List<String> keywords;
}
