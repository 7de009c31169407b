/*
 * Schedule handler whose log messages carry the name confirmSchedule.
 */
package com.huawei.hiime.model.candidate.nlu.intention;

public class ConfirmScheduleIntentionHandler extends BaseScheduleIntentionHandler
{
    public ConfirmScheduleIntentionHandler()
    {
        super("confirmSchedule");
    }
}
