/*
 * Turns a schedule intention into calendar candidate words. handleIntention decodes the first
 * attribute and takes the year of its start time to look up a matching holiday. It then computes
 * an event start and end time and hands the resulting candidates to the listener. The intention
 * name appears only in log messages, and doQuery does nothing.
 */
package com.huawei.hiime.model.candidate.nlu.intention;

import com.google.gson.JsonElement;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.bean.config.Holidays;
import com.huawei.hiime.model.candidate.nlu.ICandidateListener;
import com.huawei.hiime.model.candidate.nlu.NluParser;
import com.huawei.hiime.model.out.calendar.CalendarHelper;
import com.huawei.hiime.model.out.nlu.intention.Intention;
import com.huawei.hiime.model.out.nlu.intention.QueryScheduleAttribute;
import com.huawei.hiime.presenter.CandidateWordPresenter;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.GsonUtil;
import com.huawei.hiime.util.Logger;

import java.util.Calendar;
import java.util.List;

public class BaseScheduleIntentionHandler implements IIntentionCandidateHandler
{
    /**
     * Supplied by the subclass constructor and read only when building log text.
     */
    private String intentionName;

    public BaseScheduleIntentionHandler(String intentionName)
    {
        this.intentionName = intentionName;
    }

    @Override
    public void handleIntention(ImeInfo imeInfo, Intention intention, ICandidateListener listener)
    {
        Logger.infoWithCode("BaseScheduleIntentionHandler", imeInfo.getCode(), "parse " + this.intentionName + " intention.");
        List<JsonElement> attributes = intention.getAttributes();
        // Every early exit still calls onStateCandidates with a null list, so each path through
        // this method answers the listener exactly once.
        if (EmptyUtil.isEmpty(attributes))
        {
            Logger.infoWithCode("BaseScheduleIntentionHandler", imeInfo.getCode(), this.intentionName + " intention attributes is empty.");
            listener.onStateCandidates(CandidateWordPresenter.CandidateState.STATE_SMART, null);
            return;
        }
        // Only the first attribute is decoded. If decoding yields null, it is handled below the
        // same way as an empty list.
        QueryScheduleAttribute attribute = GsonUtil.fromJsonElement(attributes.get(0), QueryScheduleAttribute.class);
        if (attribute == null)
        {
            Logger.infoWithCode("BaseScheduleIntentionHandler", imeInfo.getCode(), this.intentionName + " intention attribute is null.");
            listener.onStateCandidates(CandidateWordPresenter.CandidateState.STATE_SMART, null);
            return;
        }
        String oriText = NluParser.getOriText(attribute.getTime());
        // The holiday lookup is keyed by the original time text together with the year of the
        // attribute's start time.
        Holidays.Holiday holiday = CalendarHelper.findHoliday(oriText, extractYear(attribute));
        long startTime = CalendarHelper.getEventStartTime(holiday, attribute.getTime());
        // The end time takes the start time computed just before as input, so these two calls must
        // stay in this order.
        long endTime = CalendarHelper.getEventEndTime(holiday, attribute.getTime(), startTime, attribute.getIsNearFuture());
        List<CandidateWord> words = CalendarHelper.getCalendarCandidates(startTime, endTime, oriText, attribute.getIsNearFuture());
        // A null candidate list is logged as size 0.
        Logger.debugWithCode("BaseScheduleIntentionHandler", imeInfo.getCode(),
                this.intentionName + " intention candidate words size : " + (EmptyUtil.isEmpty(words) ? 0 : words.size()));
        listener.onStateCandidates(CandidateWordPresenter.CandidateState.STATE_SMART, words);
    }

    /**
     * Reads the year of the parsed start time in the default time zone. An instant just after
     * local midnight on New Year's Day therefore yields the new year, even if it is still the old
     * year in UTC.
     */
    private int extractYear(QueryScheduleAttribute attribute)
    {
        long startTime = NluParser.getStartTime(attribute.getTime());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Left empty because schedule candidates come only from handleIntention.
     */
    @Override
    public void doQuery(CandidateWord word, ICandidateListener listener)
    {
        //do nothing
    }
}
