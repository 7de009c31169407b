package com.huawei.hiime.model.out.server;

/**
 * One video of a movie or TV query result.
 */
public class MovieInfo {
    private String name;

    /**
     * Filled by Gson from the name key. null when the server omits it.
     */
    public String getName() {
        return name;
    }
}
