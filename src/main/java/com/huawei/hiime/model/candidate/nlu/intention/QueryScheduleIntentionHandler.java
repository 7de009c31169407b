/*
 * Binds the shared schedule handler to the string "querySchedule"; all behavior comes from the
 * base class.
 */
package com.huawei.hiime.model.candidate.nlu.intention;

/**
 * 查询日程意图
 *
 */
public class QueryScheduleIntentionHandler extends BaseScheduleIntentionHandler {
    /**
     * 构造方法
     */
    public QueryScheduleIntentionHandler() {
        super("querySchedule");
    }
}
