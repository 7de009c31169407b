/*
 * Schedule handler whose log messages carry the name confirmFreeTime.
 */
package com.huawei.hiime.model.candidate.nlu.intention;

public class ConfirmFreeScheduleIntentionHandler extends BaseScheduleIntentionHandler
{
    public ConfirmFreeScheduleIntentionHandler()
    {
        super("confirmFreeTime");
    }
}
