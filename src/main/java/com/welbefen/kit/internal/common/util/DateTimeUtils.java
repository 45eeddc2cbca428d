/*
 * Thin wrappers over DateUtils: parseTime turns its timestamp text into a long, with 0 when it
 * gives null, and formatTime passes milliseconds to its relative formatter.
 */
package com.welbefen.kit.internal.common.util;

import android.content.Context;

/**
 * A server time (ISO-8601 text or milliseconds) as milliseconds, and milliseconds as the text a
 * list shows.
 */
public class DateTimeUtils {

    public static long parseTime(Context context, String time) {
        String millis = DateUtils.toTimestamp(time, null);
        return millis == null ? 0 : Long.parseLong(millis);
    }

    public static String formatTime(Context context, long millis) {
        return DateUtils.formatRelativeTimeMillis(context, millis);
    }
}
