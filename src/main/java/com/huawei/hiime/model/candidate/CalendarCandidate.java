/*
 * Builds date candidates from the text before the cursor. A bare four-digit number yields today's
 * date and a year word. Four digits followed by 年 yield today's date plus one entry per month. A
 * trailing relative-day, month-day or weekday phrase is resolved to a date through the NLU
 * time-entity service and answered with the parts the user has not typed, plus lunar text. The
 * three checks run in that order, and the first that accepts the text ends the search. Every
 * candidate uses type 47, seed 213 is reported whenever the list is non-empty afterwards, and
 * collectCandidates returns false on every path.
 */
package com.huawei.hiime.model.candidate;

import android.text.TextUtils;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.R;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.DefaultCandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.candidate.lunar.Lunar;
import com.huawei.hiime.model.candidate.nlu.NluParser;
import com.huawei.hiime.model.out.nlu.NluGetEntityRequest;
import com.huawei.hiime.model.out.nlu.NluResponse;
import com.huawei.hiime.model.out.nlu.NluWrapper;
import com.huawei.hiime.model.out.nlu.entity.Entity;
import com.huawei.hiime.model.out.nlu.entity.TimeEntity;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SeedUtil;
import com.huawei.hiime.util.TextUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功 能：处理日历候选词
 */
public class CalendarCandidate implements ICandidate {
    /**
     * Used with matches(), so the whole examined tail must be digits, not just its end.
     */
    private static final Pattern NUMBER_SUFFIX_PATTERN = Pattern.compile("\\d+$");

    /**
     * Also used with matches(): the whole tail must be digits followed by 年.
     */
    private static final Pattern YEAR_SUFFIX_PATTERN = Pattern.compile("\\d+年$");

    /**
     * Searched with find(), so the phrase only has to end the tail, and an optional trailing 是 is
     * still accepted.
     */
    private static final Pattern RELATIVE_DAY_PATTERN = Pattern.compile("(?:前|昨|今|明|后)天是?$");

    /**
     * Needs some text before 月 and some between 月 and the closing 日 or 号, again with an optional
     * trailing 是.
     */
    private static final Pattern MONTH_DAY_PATTERN = Pattern.compile(".+月.+[日号]是?$");

    private static final Pattern WEEKDAY_PATTERN = Pattern.compile("(?:星期|周)(?:一|二|三|四|五|六|天|日)是?$");

    @Override
    public boolean collectCandidates(ImeInfo imeAllInfo, List<CandidateWord> candidateList,
        DefaultCandidateMgr.DefaultCandidateListener listener) {
        // Without text before the cursor no pattern can match, so the method gives up at once.
        String abandonText = imeAllInfo.getTextBeforeCursor();
        if (TextUtils.isEmpty(abandonText)) {
            return false;
        }

        // Only the tail returned by TextUtil.getLastChars with a limit of 20 is matched, and the
        // same tail is what gets sent to the NLU service.
        String suffix = TextUtil.getLastChars(abandonText, 20);
        // A true result means the year rule accepted the text, so the later rules are skipped even
        // though the method still returns false.
        if (addYearCandidates(suffix, candidateList)) {
            if (!candidateList.isEmpty()) {
                // The check looks at the whole list, so entries present before this call also
                // trigger the report.
                SeedUtil.reportSeed(213);
            }
            return false;
        }

        if (addMonthCandidates(suffix, candidateList)) {
            if (!candidateList.isEmpty()) {
                SeedUtil.reportSeed(213);
            }
            return false;
        }
        // Reached only when neither year rule accepted the tail.
        addDateCandidates(suffix, candidateList);
        if (!candidateList.isEmpty()) {
            SeedUtil.reportSeed(213);
        }
        return false;
    }

    @Override
    public void loadDefaultWords(DefaultCandidateWord candidateWord) {
    }

    @Override
    public boolean commitWord(CandidateWord candidateWord) {
        return false;
    }

    @Override
    public boolean isWordHandled(CandidateWord candidateWord) {
        return false;
    }

    /**
     * Accepts a tail made only of four digits whose value is at most 50 years past the current
     * year (with current year Y, Y+50 passes and Y+51 is rejected), then appends today's date and
     * the year word after any existing entries.
     */
    private boolean addYearCandidates(String suffix, List<CandidateWord> candidateList) {
        Matcher numberMatcher = NUMBER_SUFFIX_PATTERN.matcher(suffix);
        if (!numberMatcher.matches()) {
            return false;
        }
        String candidateText = numberMatcher.group(0);
        if (TextUtils.isEmpty(candidateText) || (4 != candidateText.length())) {
            return false;
        }
        Calendar currentCalendar = Calendar.getInstance();
        try {
            int currentYear = Integer.parseInt(candidateText);
            if (currentYear > (currentCalendar.get(Calendar.YEAR) + 50)) {
                return false;
            }
        } catch (NumberFormatException e) {
            Logger.error("CalendarCandidate", "getYearNumCandidateWords NumberFormatException : " + e);
        }
        // Calendar months are zero-based, hence the +1 passed to date_format.
        CandidateWord calendar = new CandidateWord(ChocolateApp.getInstance().getString(R.string.date_format,
                currentCalendar.get(Calendar.MONTH) + 1, currentCalendar.get(Calendar.DAY_OF_MONTH)));
        calendar.setType(47);
        candidateList.add(calendar);
        candidateList.add(new CandidateWord(ChocolateApp.getInstance().getString(R.string.year_text), 47));
        return true;
    }

    /**
     * The tail must be exactly four digits plus 年 (length 5); today's date is put at the front,
     * and the month entries are appended after existing entries.
     */
    private boolean addMonthCandidates(String suffix, List<CandidateWord> candidateList) {
        Matcher yearNumberMatcher = YEAR_SUFFIX_PATTERN.matcher(suffix);
        if (!yearNumberMatcher.matches()) {
            return false;
        }
        String candidateText = yearNumberMatcher.group(0);
        if (TextUtils.isEmpty(candidateText) || (5 != candidateText.length())) {
            return false;
        }
        Calendar currentCalendar = Calendar.getInstance();
        CandidateWord calendar = new CandidateWord(ChocolateApp.getInstance().getString(R.string.date_format,
                currentCalendar.get(Calendar.MONTH) + 1, currentCalendar.get(Calendar.DAY_OF_MONTH)));
        calendar.setType(47);
        candidateList.add(0, calendar);
        // getActualMaximum(MONTH) is the last zero-based month index, 11 for the Gregorian
        // calendar, so the loop adds month_format entries for 1 to 12.
        int currentMaxMonth = currentCalendar.getActualMaximum(Calendar.MONTH);
        for (int i = 0; i <= currentMaxMonth; i++) {
            candidateList.add(new CandidateWord(
                ChocolateApp.getInstance().getString(R.string.month_format, (i + 1)), 47));
        }
        return true;
    }

    /**
     * Classifies the tail, asks the NLU service for the date it names, then adds what complements
     * the typed form: date and weekday for a relative day, the date for a weekday, the weekday for
     * a month-day, followed in each case by lunar text.
     */
    private boolean addDateCandidates(String suffix, List<CandidateWord> candidateList) {
        // 1: 相对日期（今天、明天等），2: 星期，3: 月日
        int addDateType = -1;
        // Relative days win over month-day, which wins over weekday, so a tail that matches
        // several patterns gets the first kind.
        if (RELATIVE_DAY_PATTERN.matcher(suffix).find()) {
            addDateType = 1;
        }
        if ((-1 == addDateType) && MONTH_DAY_PATTERN.matcher(suffix).find()) {
            addDateType = 3;
        }
        if ((-1 == addDateType) && WEEKDAY_PATTERN.matcher(suffix).find()) {
            addDateType = 2;
        }
        Calendar calendar = Calendar.getInstance();
        if (-1 != addDateType) {
            // A result of 0 means no usable time was found, and no candidates are added.
            long time = parseTimeMillis(suffix);
            if (0L == time) {
                return false;
            }
            calendar.setTimeInMillis(time);
        }
        List<String> dateTextList = new ArrayList<>();
        switch (addDateType) {
            case 1:
                addDateText(calendar, dateTextList);
                addWeekdayText(calendar, dateTextList);
                break;
            case 2:
                addDateText(calendar, dateTextList);
                break;
            case 3:
                addWeekdayText(calendar, dateTextList);
                break;
            // No pattern matched, so nothing is added, not even lunar text.
            default:
                return false;
        }
        addLunarText(calendar, dateTextList);
        if (EmptyUtil.isEmpty(dateTextList)) {
            return false;
        }
        // Each text is inserted at index 0, so the order is reversed: for [date, weekday, lunar]
        // the list starts lunar, weekday, date. An entry equal under CandidateWord.equals is
        // removed first so the word appears once.
        for (String text : dateTextList) {
            CandidateWord calendarWord = new CandidateWord(text, 47, text.length());
            if (candidateList.contains(calendarWord)) {
                candidateList.remove(calendarWord);
            }
            candidateList.add(0, calendarWord);
        }
        return true;
    }

    /**
     * Sends the tail as a "time" entity request. A null response, a non-zero code or a missing
     * entity all map to 0, which the caller treats as failure. Otherwise it returns the start time
     * of the entity chosen by pickLatestTime, with 0 as the fallback.
     */
    private long parseTimeMillis(String part) {
        NluGetEntityRequest request = new NluGetEntityRequest(part, "time");
        NluResponse response = NluWrapper.requestEntity(request);
        if (null == response) {
            return 0L;
        }
        if (0 != response.getCode()) {
            Logger.info("CalendarCandidate", "getTimeEntity nlu res code : " + response.getCode());
            return 0L;
        }
        Entity entity = response.getEntity();
        if (null == entity) {
            return 0L;
        }
        TimeEntity timeEntity = pickLatestTime(entity);
        return NluParser.getStartTimeOrDefault(timeEntity, 0L);
    }

    private void addDateText(Calendar calendar, List<String> dateTextList) {
        String dateTextFormat =
            ChocolateApp.getInstance().getString(R.string.date_format, calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        dateTextList.add(dateTextFormat);
    }

    private void addWeekdayText(Calendar calendar, List<String> dateTextList) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so week_array is read with Sunday at
        // index 0; the length check skips the entry if the array is shorter.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        String[] weekDaysArray = ChocolateApp.getInstance().getResources().getStringArray(R.array.week_array);
        if (dayOfWeek <= weekDaysArray.length) {
            dateTextList.add(weekDaysArray[dayOfWeek - 1]);
        }
    }

    /**
     * The lunar date text is requested only for years 1900 to 2050 and only when setDate succeeds.
     * The special-day lookup runs for any year and receives the zero-based month.
     */
    private void addLunarText(Calendar calendar, List<String> dateTextList) {
        Lunar lunar = new Lunar(ChocolateApp.getInstance());
        int year = calendar.get(Calendar.YEAR);
        if ((year >= 1900) && (year <= 2050) && lunar.setDate(calendar)) {
            String dateText = lunar.getDateText();
            if (!TextUtils.isEmpty(dateText)) {
                dateTextList.add(dateText);
            }
        }
        String lunarDateText =
            lunar.getSpecialDayText(year, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (!TextUtils.isEmpty(lunarDateText)) {
            dateTextList.add(lunarDateText);
        }
    }

    /**
     * Returns the time entity with the largest char offset; on equal offsets the earlier one is
     * kept because the comparison is strict. Returns null for an empty list.
     */
    private TimeEntity pickLatestTime(Entity entity) {
        List<TimeEntity> times = entity.getTime();
        if (EmptyUtil.isEmpty(times)) {
            return null;
        }
        TimeEntity latestTimeEntity = null;
        for (TimeEntity currTime : times) {
            if ((null == latestTimeEntity) || (latestTimeEntity.getCharOffset() < currTime.getCharOffset())) {
                latestTimeEntity = currTime;
            }
        }
        return latestTimeEntity;
    }
}
