/*
 * A thin adapter the to-do editor's wheels call. The list calls and formatDate go straight to
 * DateTextUtils, while the two date-time methods convert between instants and the combined "day
 * hour" text. parseDateTime returns whole seconds but formatDateTime takes milliseconds, so a
 * parsed value must be multiplied by 1000 before it is formatted again.
 */
package com.welbefen.kit.internal.common.view.wheel;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The day and hour wheels of the to-do editor, in the texts of {@link DateTextUtils}, and the
 * conversion of a picked "day hour" text to Unix seconds and back.
 */
public class WheelDateUtils {

    public static ArrayList<String> getDateItems(Context context, DateRange range) {
        return DateTextUtils.getDisplayDayList(context, range);
    }

    public static ArrayList<String> getHourItems() {
        return new ArrayList<String>(DateTextUtils.getHourList());
    }

    public static String formatDate(Date date) {
        return DateTextUtils.formatDate(date);
    }

    /** Milliseconds to "yyyy-MM-dd H:mm". */
    public static String formatDateTime(long millis) {
        return new SimpleDateFormat(DateTextUtils.DATE_TIME_PATTERN, Locale.getDefault()).format(new Date(millis));
    }

    /** A "yyyy-MM-dd H:mm" text in Unix seconds; 0 when it doesn't parse. */
    public static long parseDateTime(String text) {
        try {
            // Integer division drops the sub-second part, so 90500 ms gives 90. A null text, or a
            // day written as the today label, fails to parse and returns 0.
            return new SimpleDateFormat(DateTextUtils.DATE_TIME_PATTERN, Locale.getDefault()).parse(text.trim()).getTime() / 1000;
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
