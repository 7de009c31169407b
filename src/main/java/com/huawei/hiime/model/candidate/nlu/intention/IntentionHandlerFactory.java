/*
 * Maps an intention name to a newly constructed handler, so each call gets its own instance.
 * Per-instance state, such as the listener a video handler stores, is therefore not shared between
 * callers. Any unrecognised name returns null, which callers have to check.
 */
package com.huawei.hiime.model.candidate.nlu.intention;

/**
 * @ClassName IntentionHandlerFactory
 * @Description 意图处理器工厂
 **/
public class IntentionHandlerFactory
{
    public static IIntentionCandidateHandler createHandler(String name)
    {
        // Switching on a null string throws NullPointerException, so name must not be null.
        switch (name)
        {
            case "queryHomeAddress":
                return new QueryHomeAddrHandler();
            case "queryUserPhoneNum":
                return new QueryPhoneNumHandler();
            case "queryExpressAddress":
                return new QueryExpressAddressIntentionHandler();
            case "querySchedule":
                return new QueryScheduleIntentionHandler();
            case "confirmFreeTime":
                return new ConfirmFreeScheduleIntentionHandler();
            case "confirmSchedule":
                return new ConfirmScheduleIntentionHandler();
            case "queryContacts":
                return new QueryContactsIntentionHandler();
            case "queryMovie":
                return new QueryMovieIntentionHandler();
            case "queryTv":
                return new QueryTvIntentionHandler();
            case "queryWeather":
                return new QueryWeatherIntentionHandler();
            case "queryDelicacy":
                return new QueryDelicacyIntentionHandler();
            default:
                return null;
        }
    }
}
