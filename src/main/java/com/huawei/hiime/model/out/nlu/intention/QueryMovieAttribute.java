package com.huawei.hiime.model.out.nlu.intention;

/**
 * 查询电影意图的槽位，与视频查询的槽位相同
 */
public class QueryMovieAttribute extends QueryVideoAttribute {
}
