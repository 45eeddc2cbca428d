/*
 * Formats and stores dates for the step counter and health screens. Stored day keys are yyyy-MM-dd
 * in a fixed locale. Month names and times follow the device locale and settings through
 * DateFormatSymbols and Android's DateUtils. The paired methods formatNow/formatDate and
 * getToday/today return the same results.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the step counter and the health screens show and store them.
 */
public class DateUtil {

    /**
     * Used with Locale.US, so stored day keys keep ASCII digits whatever the device language.
     */
    private static final String DAY_PATTERN = "yyyy-MM-dd";

    /** Now, in the given format. */
    public static String formatDate(SimpleDateFormat format) {
        // The caller's format decides pattern, locale and time zone. Only the current moment is
        // supplied here.
        return format.format(new Date());
    }

    public static String formatNow(SimpleDateFormat format) {
        return formatDate(format);
    }

    /** Today as yyyy-MM-dd, the date steps are stored under. */
    public static String today() {
        return new SimpleDateFormat(DAY_PATTERN, Locale.US).format(new Date());
    }

    public static String getToday() {
        return today();
    }

    /** The short name of a month numbered from 1, e.g. "Mar". */
    public static String formatMonth(int month) {
        String[] months = new DateFormatSymbols(Locale.getDefault()).getShortMonths();
        // Example: 3 gives months[2], the third short name. Values outside 1 to 12, e.g. 13, are
        // returned as the number "13".
        return month >= 1 && month <= 12 ? months[month - 1] : String.valueOf(month);
    }

    /** A moment as the time alone for today and as date and time otherwise. */
    public static String formatTime(long millis, Context context) {
        // Only time is shown for moments today. Any other day adds the date, so a moment yesterday
        // shows both.
        int flags = DateUtils.FORMAT_SHOW_TIME;
        if (!DateUtils.isToday(millis)) {
            flags |= DateUtils.FORMAT_SHOW_DATE;
        }
        return DateUtils.formatDateTime(context, millis, flags);
    }
}
