/*
 * Builds the list of months shown by the date-lookup calendar by stepping a cloned calendar one
 * month at a time until it passes the current month.
 */
package com.welbefen.kit.internal.im.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Months for the "find by date" calendar.
 */
public class CalendarMonthUtils {

    /**
     * One calendar per month from the month of firstDay to the current month, oldest first. The
     * first keeps firstDay's day; the others start on the 1st.
     */
    public static List<Calendar> buildMonthList(Calendar firstDay) {
        List<Calendar> months = new ArrayList<>();
        Calendar now = Calendar.getInstance();
        // Works on a clone so the caller's firstDay is not changed.
        Calendar month = (Calendar) firstDay.clone();
        // A firstDay in a month after the current one fails this test at once and gives an empty
        // list.
        while (month.get(Calendar.YEAR) < now.get(Calendar.YEAR)
                || (month.get(Calendar.YEAR) == now.get(Calendar.YEAR) && month.get(Calendar.MONTH) <= now.get(Calendar.MONTH))) {
            months.add((Calendar) month.clone());
            // Resetting to the 1st after the copy was taken makes every later month start on day
            // 1; for example, firstDay 15 March gives 15 March, 1 April, 1 May.
            month.set(Calendar.DATE, 1);
            month.add(Calendar.MONTH, 1);
        }
        return months;
    }
}
