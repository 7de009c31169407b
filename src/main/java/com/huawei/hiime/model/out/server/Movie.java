package com.huawei.hiime.model.out.server;

import java.util.List;

/**
 * Server result for a movie or TV query, holding a list of videos and a single link.
 */
public class Movie {
    /**
     * null when the server sends no list. Check it before iterating.
     */
    private List<MovieInfo> movieList;
    private String link;

    public List<MovieInfo> getMovieList() {
        return movieList;
    }

    public String getLink() {
        return link;
    }
}
