package com.huawei.hiime.model.out.server;

/**
 * One business of a food query result.
 */
public class PoiInfo {
    private String name;

    /**
     * Filled by Gson from the name key. null when the server omits it.
     */
    public String getName() {
        return name;
    }
}
