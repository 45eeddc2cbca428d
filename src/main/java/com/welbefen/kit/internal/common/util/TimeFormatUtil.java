package com.welbefen.kit.internal.common.util;

import android.content.Context;

/**
 * The send time of a message (milliseconds) as a chat list shows it.
 */
public class TimeFormatUtil {
    public static String formatTime(Context context, long millis) {
        return DateUtils.formatRelativeTimeMillis(context, millis);
    }
}
