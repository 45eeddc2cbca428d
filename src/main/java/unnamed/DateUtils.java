package unnamed;

import java.util.Date;

/**
 * Helper functions for date operations.
 */
public class DateUtils
{
    private DateUtils()
    {
    }

    /**
     * Create a {@link Date} from a seconds-since-UTC-epoch value
     * @param seconds   The seconds-since-UTC-epoch value.
     * @return A {@link Date}.
     */
    public static Date dateFromEpochSeconds(
        final long seconds)
    {
        return new Date(seconds * 1000);
    }

    /**
     * Determine if A, moved forward by an offset in seconds, is after B.
     *
     * @param a         Date which could be after.
     * @param b         Date which could be before.
     * @param offset    The offset in seconds.
     * @return true if time could be after otherwise false.
     */
    public static boolean isAfterWithOffset(Date a, Date b, long offset)
    {
        return new Date(a.getTime() + (offset * 1000)).after(b);
    }

    /**
     * Determine if A, moved back by an offset in seconds, is before B.
     *
     * @param a         Date which could be before.
     * @param b         Date which could be after.
     * @param offset    The offset in seconds.
     * @return true if time could be before otherwise false.
     */

    public static boolean isBeforeWithOffset(Date a, Date b, long offset)
    {
        return new Date(a.getTime() - (offset * 1000)).before(b);
    }

    /**
     * Convert a date to an epoch seconds value.
     *
     * @param date  The {@link Date} to convert.
     * @return The seconds value
     */
    public static long toEpochSeconds(Date date)
    {
        return date.getTime() / 1000;
    }
}
