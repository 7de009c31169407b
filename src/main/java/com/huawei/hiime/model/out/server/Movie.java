package com.huawei.hiime.model.out.server;

import java.util.List;

/**
 * 视频查询的服务器结果：视频列表和一个跳转链接
 */
public class Movie {
    private List<MovieInfo> movieList;

    private String link;

    public List<MovieInfo> getMovieList() {
        return movieList;
    }

    public String getLink() {
        return link;
    }
}
