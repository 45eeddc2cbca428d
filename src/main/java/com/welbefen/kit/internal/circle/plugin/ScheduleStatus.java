/*
 * Works out a time status from a stored end-time string; only getActionStatus holds logic, and it
 * returns ONGOING, ACTION_OVERDUE or UNSETTING.
 */
package com.welbefen.kit.internal.circle.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Where a task, a task item or an event stands in time.
 */
public enum ScheduleStatus {
    ONGOING, ENDING, OVERDUE, UNSETTING, COMPLETED, ACTION_OVERDUE;

    /**
     * An event is ACTION_OVERDUE once its end (in the mx_date_format_y_m_d_h_m_s pattern) has
     * passed, else ONGOING; without an end it is UNSETTING.
     */
    public static ScheduleStatus getActionStatus(Context context, String end) {
        if (TextUtils.isEmpty(end)) {
            return UNSETTING;
        }
        try {
            // A new formatter is made on each call, reading its pattern from resources and parsing
            // in the device's default time zone.
            long endTime = new SimpleDateFormat(context.getString(R.string.mx_date_format_y_m_d_h_m_s)).parse(end).getTime();
            // The test is strict, so an end exactly equal to now still counts as ONGOING.
            return System.currentTimeMillis() > endTime ? ACTION_OVERDUE : ONGOING;
        } catch (ParseException e) {
            // Text that does not fit the pattern is treated like a missing end.
            return UNSETTING;
        }
    }
}
