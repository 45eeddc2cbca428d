/*
 * Computes month lengths with a cleared Calendar.
 */
package com.welbefen.kit.internal.im.util;

import java.util.Calendar;

/**
 * Calendar arithmetic for the month views.
 */
public class DateUtils {

    /** Days in the month (0 = January) of the year. */
    public static int getDaysInMonth(int month, int year) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time fields so only year, month and day 1 are set; for example,
        // month 1 of 2024 gives 29.
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
