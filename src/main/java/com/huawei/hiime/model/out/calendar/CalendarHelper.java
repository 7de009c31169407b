/*
 * Turns NLU time entities or configured holidays into a millisecond window, then builds
 * trip-reminder candidate words for that window. getEventStartTime and getEventEndTime give the
 * bounds, using a matching holiday's dates when one is passed and otherwise the entity's start
 * time, start section and end time. getCalendarCandidates looks up trip schedules in that window
 * and, when there are none, falls back to the system calendar through CalendarDBHelper before
 * filling string templates. The only state is the static holiday configuration; the other methods
 * do calendar arithmetic in the default time zone.
 */
package com.huawei.hiime.model.out.calendar;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.R;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.config.Holidays;
import com.huawei.hiime.model.bean.schedule.TripSchedule;
import com.huawei.hiime.model.candidate.nlu.NluParser;
import com.huawei.hiime.model.out.nlu.entity.TimeEntity;
import com.huawei.hiime.model.storage.IntelligentDBHelper;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarHelper {
    private static final String TAG = "CalendarHelper";
    private static final String INVALID_TIME_DATA = "recently";
    private static final String WEEKEND1 = "weekend";
    private static final String WEEKEND2 = "C";
    /**
     * These are section codes returned by NluParser; the same code picks a start hour in
     * getPeriodEnd and an end hour in resolveRangeEnd.
     */
    private static final String PERIOD_FORENOON = "W";
    private static final String PERIOD_AM = "M";
    private static final String PERIOD_SIESTA = "N";
    private static final String PERIOD_NOON = "F";
    private static final String PERIOD_AFTERNOON = "A";
    private static final String PERIOD_NIGHT = "E";
    private static final String PERIOD_DUSK = "L";
    private static final String TIME_UNIT_MONTH = "X";
    private static final String TIME_UNIT_DAY = "D";
    private static final String TIME_UNIT_POINT = "P";
    /**
     * A candidateType equal to this value makes an empty date read as the recently text and forces
     * the three-day end window.
     */
    private static final int SERVICE_FOR_BEGIN_FLAG = 1;
    private static final int DAY_HOUR = 24;
    private static final int DAY_BEGIN_HOUR = 0;
    private static final int ONE_DAY_LATER = 1;
    private static final int TWO_DAYS_LATER = 2;
    /**
     * Read by findHoliday; while it is null, no holiday is ever matched.
     */
    private static Holidays holidayConfig = null;

    /**
     * Returns the first non-null holiday whose original text contains the given text, and searches
     * only when the configured year equals year; empty text, no configuration, a year mismatch or
     * no match all give null.
     */
    public static Holidays.Holiday findHoliday(String text, int year) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        if (holidayConfig == null) {
            return null;
        }
        if (year != holidayConfig.getYear()) {
            return null;
        }
        List<Holidays.Holiday> holidays = holidayConfig.getHolidays();
        if (EmptyUtil.isEmpty(holidays)) {
            return null;
        }
        for (Holidays.Holiday holiday : holidays) {
            if (holiday == null) {
                continue;
            }
            if (holiday.getOriText().contains(text)) {
                return holiday;
            }
        }
        return null;
    }

    public static long getEventStartTime(Holidays.Holiday holiday, TimeEntity timeEntity) {
        if (holiday != null) {
            // The date is parsed in the default time zone, so the result is local midnight of the
            // holiday's first day; a parse failure falls through to the NLU-based path.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            try {
                Date date = format.parse(holiday.getStart());
                long timeStamp = date.getTime();
                return timeStamp;
            } catch (ParseException exception) {
                Logger.error(TAG, "getEventStartTime ParseException: " + exception);
            }
        }

        long baseTime = NluParser.getStartTime(timeEntity);
        String startSection = NluParser.getStartSection(timeEntity);
        // getPeriodEnd moves the NLU start time to the opening hour of its section, so an
        // afternoon code turns any time on that day into 13:00.
        return getPeriodEnd(baseTime, startSection);
    }

    public static long getEventEndTime(Holidays.Holiday holiday, TimeEntity timeEntity, long currentTime,
                                       int servicesFor) {
        if (holiday != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            try {
                Date date = format.parse(holiday.getEnd());
                long timeStamp = date.getTime();
                // Adding one day makes the end exclusive: the result is midnight after the
                // holiday's last date, so events on that last day fall inside the window.
                return timeStamp + DateUtils.DAY_IN_MILLIS;
            } catch (ParseException exception) {
                Logger.error(TAG, "getEventEndTime ParseException: " + exception);
            }
        }

        return resolveEventTime(timeEntity, currentTime, servicesFor);
    }

    public static List<CandidateWord> getCalendarCandidates(long eventStartTime, long eventEndTime, String dateText,
                                                            int candidateType) {
        List<TripSchedule> tripSchedules = IntelligentDBHelper.getInstance().
            querySchedulesByTime(ChocolateApp.getInstance(), eventStartTime, eventEndTime);
        List<CandidateWord> candidateWords = new ArrayList<>();
        // With no trip schedules, the system calendar decides the wording: no events at all gives
        // the no-schedule template, and any event gives the no-address template.
        if (tripSchedules.isEmpty()) {
            String validDateText = dateText;
            if (TextUtils.isEmpty(dateText) && candidateType == SERVICE_FOR_BEGIN_FLAG) {
                validDateText = ChocolateApp.getInstance().getString(R.string.recently_text);
            }
            final int candidateTemplate = CalendarDBHelper.getInstance().queryCalendarByTime(
                ChocolateApp.getInstance(), eventStartTime, eventEndTime).isEmpty()
                ? R.string.no_schedule_trip : R.string.schedule_trip_no_address;
            addCandidate(candidateTemplate, validDateText, null, candidateWords);
        } else {
            // Only the first trip in the returned list drives the text.
            TripSchedule firstSchedule = tripSchedules.get(0);
            String date = dateText;
            if (TextUtils.isEmpty(dateText)) {
                // A zero start time counts as unknown, so formatDayLabel is used only when a real
                // time exists.
                if (firstSchedule.getStartTime() != 0) {
                    date = formatDayLabel(firstSchedule.getStartTime());
                } else if (candidateType == SERVICE_FOR_BEGIN_FLAG) {
                    date = ChocolateApp.getInstance().getString(R.string.recently_text);
                }
            }

            final String departure = firstSchedule.getDeparture();
            if (TextUtils.isEmpty(departure)) {
                addCandidate(R.string.schedule_trip_no_address, date, null, candidateWords);
            } else {
                addCandidate(R.string.schedule_trip_candidate_template, date, departure, candidateWords);
                addCandidate(R.string.schedule_trip_candidate_goback, date, departure, candidateWords);
            }
        }
        return candidateWords;
    }

    /**
     * 封装候选词
     */
    private static void addCandidate(final int candidateTemplate,
                                     final String date, final String departure,
                                     final List<CandidateWord> candidateWords) {
        CandidateWord userCandidate = new CandidateWord();
        // With no departure the template receives only the date argument, so each template used
        // here must take the number of arguments its branch supplies.
        if (TextUtils.isEmpty(departure)) {
            userCandidate.setText(ChocolateApp.getInstance().getString(candidateTemplate, date));
        } else {
            userCandidate.setText(ChocolateApp.getInstance().getString(candidateTemplate, date,
                departure));
        }
        candidateWords.add(userCandidate);
    }

    private static long resolveEventTime(final TimeEntity timeEntity,
                                         final long currentTime, final int candidateType) {
        // A nonzero NLU end time is returned as it is; only zero starts the inference from the
        // text and the section.
        long endTime = NluParser.getEndTime(timeEntity);
        if (endTime == 0) {
            String oriText = NluParser.getOriText(timeEntity);
            // Text ending in the escaped suffix maps to WEEKEND1, which resolveRangeEnd treats the
            // same as WEEKEND2.
            String timeUnit = !TextUtils.isEmpty(oriText) && oriText.endsWith("\u5468\u672b")
                ? WEEKEND1 : NluParser.getStartSection(timeEntity);
            // For the begin-service type the unit is ignored, and INVALID_TIME_DATA gives the
            // three-day window.
            endTime = resolveRangeEnd(currentTime, candidateType == SERVICE_FOR_BEGIN_FLAG ? INVALID_TIME_DATA : timeUnit);
        }
        return endTime;
    }

    /**
     * End times are measured from currentTime, not from the NLU start, so they fall on
     * currentTime's day. Unknown units end one hour later, the same as TIME_UNIT_POINT.
     */
    private static long resolveRangeEnd(final long currentTime, final String timeUnit) {
        switch (timeUnit) {
            case PERIOD_FORENOON:
                return getTimeAtHour(currentTime, 5);
            case PERIOD_AM:
                return getTimeAtHour(currentTime, 8);
            case PERIOD_SIESTA:
                return getTimeAtHour(currentTime, 13);
            case PERIOD_NOON:
                return getTimeAtHour(currentTime, 11);
            case PERIOD_AFTERNOON:
                return getTimeAtHour(currentTime, 17);
            case PERIOD_DUSK:
                return getTimeAtHour(currentTime, 19);
            case PERIOD_NIGHT:
                // Hour 24 rolls over to the next midnight through the lenient Calendar, and one
                // hour is added: from 15:00 on one day the result is 01:00 on the next day.
                return getTimeAtHour(currentTime, DAY_HOUR) + DateUtils.HOUR_IN_MILLIS;
            case TIME_UNIT_POINT:
                return currentTime + DateUtils.HOUR_IN_MILLIS;
            case TIME_UNIT_DAY:
                return getTimeAtHour(currentTime, DAY_HOUR);
            case WEEKEND1:
            case WEEKEND2:
                return getEndOfWeek(currentTime);
            case TIME_UNIT_MONTH:
                return getEndOfMonth(currentTime);
            case INVALID_TIME_DATA:
                return getThreeDaysLater(currentTime);
            default:
                return currentTime + DateUtils.HOUR_IN_MILLIS;
        }
    }

    /**
     * Returns currentTime's day at the given hour with minutes and smaller fields zeroed; hour 0
     * gives that day's midnight and hour 24 gives the following midnight.
     */
    private static long getTimeAtHour(long currentTime, final int hourOfDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        setTimeToHour(calendar, hourOfDay);
        return calendar.getTimeInMillis();
    }

    private static void setTimeToHour(Calendar calendar, final int hour) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private static long getEndOfWeek(long currentTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        // In the Gregorian calendar the largest day of the week is Saturday. Setting it and then
        // hour 24 gives Sunday 00:00, and the extra day makes the result Monday 00:00, after the
        // weekend ends.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getActualMaximum(Calendar.DAY_OF_WEEK));
        setTimeToHour(calendar, DAY_HOUR);
        return calendar.getTimeInMillis() + DateUtils.DAY_IN_MILLIS;
    }

    private static long getEndOfMonth(long currentTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        // The last day of the month at hour 24 becomes 00:00 on the first day of the following
        // month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        setTimeToHour(calendar, DAY_HOUR);
        return calendar.getTimeInMillis();
    }

    private static long getThreeDaysLater(long currentTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        setTimeToHour(calendar, DAY_BEGIN_HOUR);
        // The count starts from today's midnight, so at 15:00 on a Tuesday the result is Friday
        // 00:00.
        return calendar.getTimeInMillis() + DateUtils.DAY_IN_MILLIS * 3;
    }

    /**
     * Gives the opening hour of a section. Paired with the hours in resolveRangeEnd, this forms
     * windows such as afternoon from 13:00 to 17:00 and night from 19:00 to 01:00; an unknown
     * section leaves the time unchanged.
     */
    private static long getPeriodEnd(long currentTime, final String timeBucket) {
        long endTime;
        switch (timeBucket) {
            case PERIOD_FORENOON:
                endTime = getTimeAtHour(currentTime, 1);
                break;
            case PERIOD_AM:
                endTime = getTimeAtHour(currentTime, 5);
                break;
            case PERIOD_NOON:
                endTime = getTimeAtHour(currentTime, 8);
                break;
            case PERIOD_SIESTA:
                endTime = getTimeAtHour(currentTime, 11);
                break;
            case PERIOD_AFTERNOON:
                endTime = getTimeAtHour(currentTime, 13);
                break;
            case PERIOD_DUSK:
                endTime = getTimeAtHour(currentTime, 17);
                break;
            case PERIOD_NIGHT:
                endTime = getTimeAtHour(currentTime, 19);
                break;
            default:
                endTime = currentTime;
                break;
        }
        return endTime;
    }

    /**
     * Labels compare the midnights that start each day, so time of day is ignored. Today, the next
     * day and the day after get words, and any other day gets a month-day pattern.
     */
    private static String formatDayLabel(long millis) {
        long targetDayStart = getTimeAtHour(millis, DAY_BEGIN_HOUR);
        long today = getTimeAtHour(System.currentTimeMillis(), DAY_BEGIN_HOUR);
        if (targetDayStart == today) {
            return ChocolateApp.getInstance().getString(R.string.today);
        }
        if (targetDayStart == today + DateUtils.DAY_IN_MILLIS * ONE_DAY_LATER) {
            return ChocolateApp.getInstance().getString(R.string.tomorrow);
        }
        if (targetDayStart == today + DateUtils.DAY_IN_MILLIS * TWO_DAYS_LATER) {
            return ChocolateApp.getInstance().getString(R.string.the_day_after_tomorrow);
        }
        return new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date(targetDayStart));
    }
}
