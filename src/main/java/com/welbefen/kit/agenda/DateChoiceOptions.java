/*
 * Wraps the callback interface through which ScheduleDateDialog reports the date choice the user
 * made.
 */
package com.welbefen.kit.agenda;

import java.util.Date;

/**
 * The choices of ScheduleDateDialog.
 */
public class DateChoiceOptions {

    /**
     * Gets the chosen type (1 today, 2 tomorrow, 4 next Monday, 8 pick a time, 16 clear) and, for
     * the first three, the day.
     */
    public interface DateChoiceCallback {
        void onDateChosen(int type, Date date);
    }
}
