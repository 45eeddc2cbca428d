/*
 * Formats and parses the day and hour texts the wheels show, and builds their item lists. Each
 * method makes a fresh SimpleDateFormat in the default locale and time zone, so calls and threads
 * share no formatter state. getDisplayDayList walks a DateRange one day at a time with Calendar,
 * using isSameDay to spot today and the last day, and formatDate for every other item.
 */
package com.welbefen.kit.internal.common.view.wheel;

import android.content.Context;

import com.welbefen.kit.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Day and hour texts of the date wheels and calendars. A day is written "yyyy-MM-dd" (today's
 * wheel item reads "today" instead) and an hour "H:00", so a picked "day hour" text parses back
 * with "yyyy-MM-dd H:mm".
 */
public class DateTextUtils {
    static final String DATE_PATTERN = "yyyy-MM-dd";
    static final String DATE_TIME_PATTERN = "yyyy-MM-dd H:mm";

    public static String formatDate(Date date) {
        return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(date);
    }

    /** A "yyyy-MM-dd" text as the start of that day; null when it doesn't parse. */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            // DateFormat.parse reads from the start of the text and ignores anything after the
            // day, such as a trailing hour. The localized today label is not a date, so it yields
            // null.
            return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatTimeOfDay(Date date) {
        // This output is zero-padded, unlike the hour wheel: hour 9 reads "09:00" here but "9:00"
        // in getHourList.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }

    public static boolean isSameDay(Calendar a, Calendar b) {
        return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** Each day of the range, first to last; today reads as the localized "today". */
    public static ArrayList<String> getDisplayDayList(Context context, DateRange range) {
        ArrayList<String> days = new ArrayList<String>();
        Calendar day = Calendar.getInstance();
        day.setTime(range.getStart());
        Calendar end = Calendar.getInstance();
        end.setTime(range.getEnd());
        Calendar today = Calendar.getInstance();
        // The loop runs while day is not after end, or while day falls on end's day. The second
        // test keeps the last day when start's clock time is later than end's. A start three days
        // before end gives four items, and a start past end's day gives none. Both dates must be
        // set.
        while (!day.after(end) || isSameDay(day, end)) {
            days.add(isSameDay(day, today) ? context.getString(R.string.mx_time_today) : formatDate(day.getTime()));
            if (isSameDay(day, end)) {
                break;
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /** "0:00" to "23:00". */
    public static List<String> getHourList() {
        List<String> hours = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            hours.add(i + ":00");
        }
        return hours;
    }
}
