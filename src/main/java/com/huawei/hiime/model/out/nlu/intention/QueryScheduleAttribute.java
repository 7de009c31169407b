package com.huawei.hiime.model.out.nlu.intention;

import com.huawei.hiime.model.out.nlu.entity.TimeEntity;

/**
 * 日程类意图的槽位
 */
public class QueryScheduleAttribute {
    /**
     * 时间
     */
    private TimeEntity time;

    /**
     * 是否指最近的将来（如"明天"），1表示是
     */
    private int isNearFuture;

    public TimeEntity getTime() {
        return time;
    }

    /**
     * 0 when the JSON omits the field, which reads as not near future.
     */
    public int getIsNearFuture() {
        return isNearFuture;
    }
}
