/*
 * Converts between epoch times, in seconds or milliseconds, and display or exchange strings, using
 * java.text formatters, Joda-Time and localized patterns from app resources. Most parsers catch
 * failures and return 0, an empty string or null instead of throwing; formatTimestamp and
 * parseDateTimeWithPattern let exceptions through. The relative formatters share one scheme: they
 * bound today with calendar fields, test for yesterday through isYesterday, and otherwise pick a
 * pattern with or without the year. Each formatter is created per call, so no mutable formatter is
 * shared between calls.
 */
package com.welbefen.kit.internal.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.R;
import com.welbefen.kit.utils.logutils.MXLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class DateUtils {

	/**
	 * Patterns used by formatShortDate for days before yesterday; the year is included only when
	 * it differs from the current year.
	 */
	private static final String shortDatePattern = "M-d";
	private static final String datePattern = "yyyy-M-d";

	/**
	 * Splits a count of seconds into zero-padded parts and drops the hour part when it is 0: 3725
	 * gives 1 h, 2 min, 5 s, so "01:02:05"; 65 gives "01:05"; 36000 gives "10:00:00".
	 */
	public static String formatDuration(long seconds) {
		long hour = seconds / 3600;
		seconds = seconds % 3600;
		long minute = seconds / 60;
		seconds = seconds % 60;
		String hStr = "";
		if (hour < 10) {
			if (hour != 0) {
				hStr = "0" + hour + ":";
			}
		} else {
			hStr = hour + ":";
		}
		String hMin = minute < 10 ? "0" + minute : minute + "";
		String hSec = seconds < 10 ? "0" + seconds : seconds + "";
		return hStr + hMin + ":" + hSec;
	}

	/**
	 * timestamp is whole seconds as decimal text, and a non-numeric value throws
	 * NumberFormatException. An empty format falls back to yyyy-MM-dd HH:mm:ss, and Locale.CHINA
	 * fixes the symbols used for any names in the pattern.
	 */
	public static String formatTimestamp(String timestamp, String format) {
		if (TextUtils.isEmpty(format)) {
			format = "yyyy-MM-dd HH:mm:ss";
		}
		SimpleDateFormat simple = new SimpleDateFormat(format, Locale.CHINA);
		long slaveTime = Long.parseLong(timestamp) * 1000L;
		return simple.format(new Date(slaveTime));
	}

	/**
	 * Difference of two millisecond times in days, rounded up: 36 hours gives 1.5, so 2; minus 36
	 * hours gives -1.5, so -1.
	 */
	public static int daysBetween(long day1, long day2) {
		double dd = (day1 - day2) / (24 * 60 * 60 * 1000.0);
		return (int) Math.ceil(dd);
	}

	/**
	 * Uses the same rounding as daysBetween on two yyyy-M-d HH:mm:ss strings; a string that fails
	 * to parse counts as time 0.
	 */
	public static int daysBetweenDateStrings(String day, String toTime) {

		double dd = (DateUtils.parseSimpleDateTime(day) - DateUtils.parseSimpleDateTime(toTime)) / (24 * 60 * 60 * 1000.0);

		return (int) Math.ceil(dd);
	}

	/**
	 * Renders the time in the default zone; Joda's Z gives the offset without a colon, such as
	 * +0800.
	 */
	public static String formatIsoDateTime(long time) {
		DateTime dateTime = new DateTime(time);
		String dateString = dateTime.toString("yyyy-MM-dd'T'HH:mm:ssZ");
		return dateString;
	}

	/**
	 * The digits 00 are literal text, so the seconds always read 00 while the minute is kept.
	 */
	public static String formatIsoDateTimeToMinute(long time) {
		DateTime dateTime = new DateTime(time);
		String dateString = dateTime.toString("yyyy-MM-dd'T'HH:mm:00Z");
		return dateString;
	}

	/**
	 * 检测时间是否超期
	 * 
	 * @param clientTimestamp
	 *            ,timestamp字符串
	 * @param interval
	 *            ,客户端时间修正值(取预估)
	 * @param timeout
	 *            ,timeout时间内容
	 * @return true:超期; false:不超期
	 */
	public static boolean isTimeout(String clientTimestamp, int interval, int timeout) {
		// Both values stay 0 if clientTimestamp is not numeric, so the check reduces to interval >
		// timeout.
		int slaveTimestamp = 0;
		int masterTimestamp = 0;

		try {
			// clientTimestamp is in milliseconds; both sides are cut to whole seconds before they
			// are compared.
			slaveTimestamp = (int) (Long.parseLong(clientTimestamp) / 1000);
			masterTimestamp = (int) (System.currentTimeMillis() / 1000);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// Example: with the client 10 s behind now, interval 0 and timeout 5, 0 + 10 > 5, so the
		// result is timed out. A difference exactly equal to timeout does not count as a timeout.
		if ((interval + masterTimestamp - slaveTimestamp) > timeout) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Reads a yyyy年MM月dd日 HH:mm string in the default zone; unparseable text gives 0.
	 */
	public static long parseChineseDateTime(String str) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		try {
			Date date = format.parse(str);
			if (date != null) {
				return date.getTime();
			} else {
				return 0;
			}

		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Reads yyyy-MM-dd HH:mm:ss in the default zone; unparseable text gives 0.
	 */
	public static long parseDateTime(String str) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = format.parse(str);
			if (date != null) {
				return date.getTime();
			} else {
				return 0;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Parses str with a Joda pattern and rewrites it in the ISO form that formatIsoDateTime
	 * produces; text that does not match throws Joda's IllegalArgumentException.
	 */
	public static String parseDateTimeWithPattern(String pattern, String str) {
		DateTime dateTime = DateTime.parse(str, DateTimeFormat.forPattern(pattern));
		String dateString = dateTime.toString("yyyy-MM-dd'T'HH:mm:ssZ");
		return dateString;
	}

	/**
	 * time is in seconds. For today, anything under a minute ago reads just now; 150 s ago gives
	 * 150000 / 60 / 1000 = 2 plus the minutes suffix; 1 to 23 hours use the hours suffix.
	 * Yesterday gives the label joined to HH:mm with no space. Older times use a resource pattern
	 * that includes the year only when it differs from the current one.
	 */
	public static String formatRelativeTime(Context context, long time) {
		time *= 1000L;
		Calendar morning = Calendar.getInstance();
		morning.set(Calendar.HOUR_OF_DAY, 0);
		morning.set(Calendar.MINUTE, 0);
		morning.set(Calendar.SECOND, 0);

		Calendar lastNight = Calendar.getInstance();
		lastNight.set(Calendar.HOUR_OF_DAY, 23);
		lastNight.set(Calendar.MINUTE, 59);
		lastNight.set(Calendar.SECOND, 59);

		Calendar targetCal = Calendar.getInstance();
		targetCal.setTime(new Date(time));

		// The bounds are today's 00:00:00 and 23:59:59, built from the current clock, and both
		// comparisons are strict.
		boolean isToday = targetCal.before(lastNight) && targetCal.after(morning);
		String result = null;
		SimpleDateFormat format = null;
		int targetYear = targetCal.get(Calendar.YEAR);
		Calendar nowCal = Calendar.getInstance();
		nowCal.setTime(new Date(System.currentTimeMillis()));
		int nowYear = nowCal.get(Calendar.YEAR);
		if (isToday) {
			long currTime = System.currentTimeMillis();
			if (currTime - time < 60 * 1000 && currTime - time >= 0) {
				result = context.getResources().getString(R.string.mx_time_formate_justnow);
			} else if (currTime - time >= 60 * 1000 && currTime - time < 60 * 60 * 1000) {
				result = (currTime - time) / 60 / 1000 + context.getResources().getString(R.string.mx_time_formate_minite);
			} else if (currTime - time >= 60 * 60 * 1000 && currTime - time < 24 * 60 * 60 * 1000) {
				result = (currTime - time) / 3600 / 1000 + context.getResources().getString(R.string.mx_time_formate_hours);
			}
		} else if (DateUtils.isYesterday(time)) {
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
			return context.getResources().getString(R.string.mx_time_yesterday) + timeFormat.format(targetCal.getTime());
		} else {
			if (targetYear != nowYear) {
				format = new SimpleDateFormat(context.getResources().getString(R.string.mx_date_format_y_m_d_h_m));
			} else {
				format = new SimpleDateFormat(context.getResources().getString(R.string.mx_date_format_m_d_h_m));
			}
		}

		// format is set only in the older-date branch, so a result set for today survives. result
		// is still null only when a time today fell in no range, such as one later than now, and
		// then it reads just now.
		if (format != null) {
			result = format.format(targetCal.getTime());
		} else if (result == null) {
			result = context.getResources().getString(R.string.mx_time_formate_justnow);
		}

		return result;
	}

	/**
	 * Expects milliseconds. Today gives HH:mm, yesterday gives only the label, and earlier days
	 * give M-d in the current year or yyyy-M-d in other years.
	 */
	public static String formatShortDate(Context context, long time) {
		Calendar morning = Calendar.getInstance();
		morning.set(Calendar.HOUR_OF_DAY, 0);
		morning.set(Calendar.MINUTE, 0);
		morning.set(Calendar.SECOND, 0);

		Calendar lastNight = Calendar.getInstance();
		lastNight.set(Calendar.HOUR_OF_DAY, 23);
		lastNight.set(Calendar.MINUTE, 59);
		lastNight.set(Calendar.SECOND, 59);

		Calendar targetCal = Calendar.getInstance();
		targetCal.setTime(new Date(time));

		boolean isToday = targetCal.before(lastNight) && targetCal.after(morning);
		SimpleDateFormat format = null;
		int targetYear = targetCal.get(Calendar.YEAR);
		Calendar nowCal = Calendar.getInstance();
		nowCal.setTime(new Date(System.currentTimeMillis()));
		int nowYear = nowCal.get(Calendar.YEAR);
		if (isToday) {
			format = new SimpleDateFormat("HH:mm");
		} else if (DateUtils.isYesterday(time)) {
			return context.getResources().getString(R.string.mx_time_yesterday);
		} else {
			if (targetYear != nowYear) {
				format = new SimpleDateFormat(datePattern);
			} else {
				format = new SimpleDateFormat(shortDatePattern);
			}
		}

		return format.format(targetCal.getTime());
	}

	/**
	 * Works like formatShortDate but always includes the time: the today or yesterday label, a
	 * space and HH:mm. Other days use the resource date-time pattern, with or without the year.
	 */
	public static String formatDayTime(Context context, long time) {
		Calendar morning = Calendar.getInstance();
		morning.set(Calendar.HOUR_OF_DAY, 0);
		morning.set(Calendar.MINUTE, 0);
		morning.set(Calendar.SECOND, 0);

		Calendar lastNight = Calendar.getInstance();
		lastNight.set(Calendar.HOUR_OF_DAY, 23);
		lastNight.set(Calendar.MINUTE, 59);
		lastNight.set(Calendar.SECOND, 59);

		Calendar targetCal = Calendar.getInstance();
		targetCal.setTime(new Date(time));

		boolean isToday = targetCal.before(lastNight) && targetCal.after(morning);
		SimpleDateFormat format = null;
		int targetYear = targetCal.get(Calendar.YEAR);
		Calendar nowCal = Calendar.getInstance();
		nowCal.setTime(new Date(System.currentTimeMillis()));
		int nowYear = nowCal.get(Calendar.YEAR);
		if (isToday) {
			format = new SimpleDateFormat("HH:mm");
			return context.getResources().getString(R.string.mx_time_today) + " " + format.format(targetCal.getTime());
		} else if (DateUtils.isYesterday(time)) {
			format = new SimpleDateFormat("HH:mm");
			return context.getResources().getString(R.string.mx_time_yesterday) + " " + format.format(targetCal.getTime());
		} else {
			if (targetYear != nowYear) {
				format = new SimpleDateFormat(context.getResources().getString(R.string.mx_date_format_y_m_d_h_m));
			} else {
				format = new SimpleDateFormat(context.getResources().getString(R.string.mx_date_format_m_d_h_m));
			}
		}

		return format.format(targetCal.getTime());
	}

	/**
	 * Same logic as formatRelativeTime, except that time is already in milliseconds, so it is not
	 * multiplied by 1000.
	 */
	public static String formatRelativeTimeMillis(Context context, long time) {
		Calendar morning = Calendar.getInstance();
		morning.set(Calendar.HOUR_OF_DAY, 0);
		morning.set(Calendar.MINUTE, 0);
		morning.set(Calendar.SECOND, 0);

		Calendar lastNight = Calendar.getInstance();
		lastNight.set(Calendar.HOUR_OF_DAY, 23);
		lastNight.set(Calendar.MINUTE, 59);
		lastNight.set(Calendar.SECOND, 59);

		Calendar targetCal = Calendar.getInstance();
		targetCal.setTime(new Date(time));

		boolean isToday = targetCal.before(lastNight) && targetCal.after(morning);
		String result = null;
		SimpleDateFormat format = null;
		int targetYear = targetCal.get(Calendar.YEAR);
		Calendar nowCal = Calendar.getInstance();
		nowCal.setTime(new Date(System.currentTimeMillis()));
		int nowYear = nowCal.get(Calendar.YEAR);
		if (isToday) {
			long currTime = System.currentTimeMillis();
			if (currTime - time < 60 * 1000 && currTime - time >= 0) {
				result = context.getResources().getString(R.string.mx_time_formate_justnow);
			} else if (currTime - time >= 60 * 1000 && currTime - time < 60 * 60 * 1000) {
				result = (currTime - time) / 60 / 1000 + context.getResources().getString(R.string.mx_time_formate_minite);
			} else if (currTime - time >= 60 * 60 * 1000 && currTime - time < 24 * 60 * 60 * 1000) {
				result = (currTime - time) / 3600 / 1000 + context.getResources().getString(R.string.mx_time_formate_hours);
			}
		} else if (DateUtils.isYesterday(time)) {
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
			return context.getResources().getString(R.string.mx_time_yesterday) + timeFormat.format(targetCal.getTime());
		} else {
			if (targetYear != nowYear) {
				format = new SimpleDateFormat(context.getResources().getString(R.string.mx_date_format_y_m_d_h_m));
			} else {
				format = new SimpleDateFormat(context.getResources().getString(R.string.mx_date_format_m_d_h_m));
			}
		}

		if (format != null) {
			result = format.format(targetCal.getTime());
		} else if (result == null) {
			result = context.getResources().getString(R.string.mx_time_formate_justnow);
		}

		return result;
	}

	/**
	 * In this pattern +08:00 is literal text that must end the string; it is not read as an
	 * offset, so the fields are taken in the default zone. Any exception gives 0.
	 */
	public static long parseIso8601(String str) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+08:00");
		try {
			Date date = format.parse(str);
			return date.getTime();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * The single-letter M and d accept a one- or two-digit month and day, matching the output of
	 * currentDateTime. A failure is logged and gives 0.
	 */
	public static long parseSimpleDateTime(String datetime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
		try {
			return sdf.parse(datetime).getTime();
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
			return 0L;
		}
	}

	public static String formatDateTime(long localDateTime) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return f.format(localDateTime);
	}

	public static String formatChineseDateTime(long localDateTime) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		return f.format(localDateTime);
	}

	public static String formatChineseShortDateTime(long localDateTime) {
		SimpleDateFormat f = new SimpleDateFormat("MM月dd日 HH:mm");
		return f.format(localDateTime);
	}

	public static String currentDateTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
		return df.format(System.currentTimeMillis());
	}

	/**
	 * An invalid pattern is caught and logged, and the method returns null.
	 */
	public static String formatNow(String format) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.format(System.currentTimeMillis());
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}
		return null;
	}

	/**
	 * day is in milliseconds. Today's midnight is found by formatting now as yyyy-MM-dd and
	 * parsing it back. Yesterday is the open range of 24 hours before that, so a time exactly on
	 * either boundary is excluded.
	 */
	public static boolean isYesterday(long day) {
		try {
			SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
			Date nowDate = simpleDate.parse(simpleDate.format(new Date()));
			if (day < nowDate.getTime() && day > nowDate.getTime() - 24 * 3600 * 1000l) {
				return true;
			}
			return false;
		} catch (ParseException e) {
			MXLog.e("mx_app_warning", e);
		}

		return false;
	}

	/**
	 * str is first rewritten through formatDateString into the resource pattern, then parsed back
	 * with the same pattern to get milliseconds. Empty or unreadable input becomes "" at that
	 * step, fails to parse and yields 0.
	 */
	public static long parseLocalizedDateTime(Context context, String str) {
		Date date = null;
		str = DateUtils.formatDateString(str, context.getString(R.string.mx_date_format_y_m_d_h_m_s));
		SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.mx_date_format_y_m_d_h_m_s));
		try {
			date = sdf.parse(str);
		} catch (ParseException e) {
			MXLog.e("mx_app_warning", e);
		}

		if (date == null) {
			return 0L;
		}
		return date.getTime();
	}

	/**
	 * Joda's DateTime(Object) constructor reads ISO-8601 text. Blank or unparseable input gives
	 * "", an empty pattern gives the epoch milliseconds as text, and otherwise the time is
	 * rendered with the Joda pattern.
	 */
	public static String formatDateString(String oldDateStr, String pattern) {

		DateTime dateTime = null;

		if (oldDateStr == null || oldDateStr.trim().length() == 0) {
			return "";
		}
		try {
			dateTime = new DateTime(oldDateStr);
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}

		if (dateTime == null) {
			return "";
		} else {
			if (pattern == null || "".equals(pattern)) {
				return String.valueOf(dateTime.getMillis());
			} else {
				String dateString;
				dateString = dateTime.toString(pattern);
				return dateString;
			}
		}
	}

	/**
	 * The difference of two whole numbers is already whole, so ceil changes nothing and the result
	 * is the difference narrowed to int. A null argument throws on unboxing.
	 */
	public static int ceilDifference(Long compareTime1, Long compareTime2) {

		double dd = compareTime1 - compareTime2;
		return (int) Math.ceil(dd);
	}

	/**
	 * Millisecond difference of two yyyy-M-d HH:mm:ss strings, with an unparseable string counted
	 * as 0.
	 */
	public static int ceilDifferenceOfDateStrings(String compareTime1, String compareTime2) {

		double dd = DateUtils.parseSimpleDateTime(compareTime1) - DateUtils.parseSimpleDateTime(compareTime2);

		return (int) Math.ceil(dd);
	}

	/**
	 * Formats as yyyy-MM-dd in the default zone.
	 */
	public static String formatDate(long time) {

		Date date = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = null;
		try {
			dateString = format.format(date);
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}

		return dateString;

	}

	/**
	 * A server date as milliseconds since the epoch, in text: an ISO-8601 value ("2024-05-01T08:00:00+08:00",
	 * with or without milliseconds or offset) or one in {@code pattern} when that is given; a value
	 * that is already all digits is kept. Null or unparseable input gives null.
	 */
	public static String toTimestamp(String date, String pattern) {
		if (TextUtils.isEmpty(date)) {
			return null;
		}
		String value = date.trim();
		// All-digit text is treated as a timestamp already and returned trimmed, without any check
		// on its unit.
		if (value.matches("\\d+")) {
			return value;
		}
		try {
			// With a pattern given, parsing uses the device's default locale and zone.
			if (!TextUtils.isEmpty(pattern)) {
				return String.valueOf(new SimpleDateFormat(pattern, Locale.getDefault()).parse(value).getTime());
			}
			// Replacing a space with T lets date and time text separated by a space parse as
			// ISO-8601.
			return String.valueOf(new DateTime(value.replace(' ', 'T')).getMillis());
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
			return null;
		}
	}
}
