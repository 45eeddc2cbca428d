/*
 * Formats the current date for the step counter's daily key and for caller-supplied patterns,
 * names months and measures durations. Relative times and pattern parsing are handed on to
 * DateUtils.
 */
package com.welbefen.kit.internal.common.util;

import android.content.Context;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the step counter and the circle: today as "yyyy-MM-dd", the current time in a given
 * format, month names and durations.
 */
public class DateUtil {

    /** Today as "yyyy-MM-dd", the key of the day's step count. */
    public static String today() {
        // The format uses the default time zone, so the key rolls over at local midnight.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    public static String getToday() {
        return today();
    }

    public static String formatNow(SimpleDateFormat format) {
        return format.format(new Date());
    }

    public static String formatDate(SimpleDateFormat format) {
        return formatNow(format);
    }

    /** The short month name (1 = January) in the device language. */
    public static String formatMonth(int month) {
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortMonths();
        // Numbers outside 1..12 come back as their own digits; for example, 13 gives "13".
        return month >= 1 && month <= 12 ? names[month - 1] : String.valueOf(month);
    }

    /** When something happened (milliseconds), said relative to now. */
    public static String formatTime(long time, Context context) {
        return DateUtils.formatRelativeTimeMillis(context, time);
    }

    /** Milliseconds from start to end (as the duration events take them). */
    public static int getDuration(long end, long start) {
        // The long difference is narrowed to int, so spans above Integer.MAX_VALUE ms, about 24.8
        // days, wrap around; an end before the start gives a negative value.
        return (int) (end - start);
    }

    public static String toMillisString(String date, String pattern) {
        return DateUtils.toTimestamp(date, pattern);
    }
}
