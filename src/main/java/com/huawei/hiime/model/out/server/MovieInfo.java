package com.huawei.hiime.model.out.server;

/**
 * 视频查询结果中的一部视频
 */
public class MovieInfo {
    private String name;

    public String getName() {
        return name;
    }
}
