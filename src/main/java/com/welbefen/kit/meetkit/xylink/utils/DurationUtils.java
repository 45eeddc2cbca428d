/*
 * Converts call durations between "hh:mm:ss" strings and counts of seconds, and formats the
 * difference of two such strings. formatDurationDifference parses both strings with parseDuration,
 * subtracts them and pads each part to two digits.
 */
package com.welbefen.kit.meetkit.xylink.utils;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DurationUtils {
    /**
     * 述字符串转换为总秒数
     */
    public static int parseDuration(String duration) {
        // 定义正则表达式模式
        String pattern = "(\\d{2}):(\\d{2}):(\\d{2})";

        // 使用正则表达式模式来匹配输入字符串
        Pattern regex = Pattern.compile(pattern);
        // matches() requires the whole string to be three two-digit groups, so "1:02:03" throws.
        // Minutes and seconds have no range check, so "00:75:00" gives 4500.
        Matcher matcher = regex.matcher(duration);

        // 如果字符串匹配正则表达式，则解析出小时、分钟和秒数，并转换为总秒数
        if (matcher.matches()) {
            int hours = Integer.parseInt(matcher.group(1));
            int minutes = Integer.parseInt(matcher.group(2));
            int seconds = Integer.parseInt(matcher.group(3));
            // Example: "01:02:03" gives 3600 + 120 + 3 = 3723.
            return hours * 3600 + minutes * 60 + seconds;
        } else {
            throw new IllegalArgumentException("Invalid call duration format");
        }
    }

    /**
     * 将总秒数转换为时间字符串
     */
    public static String formatDuration(long totalSeconds) {
        String hh, mm, ss;
        // Example: 3723 gives 1 h, 2 min and 3 s, padded to "01:02:03". Hours above 99 keep all
        // their digits, so 360000 gives "100:00:00".
        long hours = totalSeconds / 3600;
        if (hours > 9) {
            hh = hours + "";
        } else {
            hh = "0" + hours;
        }

        long minutes = (totalSeconds % 3600) / 60;
        if (minutes > 9) {
            mm = minutes + "";
        } else {
            mm = "0" + minutes;
        }

        long seconds = (totalSeconds % 3600) % 60;
        if (seconds > 9) {
            ss = seconds + "";
        } else {
            ss = "0" + seconds;
        }

        return hh + ":" + mm + ":" + ss;

    }

    public static String formatDurationDifference(String minuend, String subtrahend) {
        int minuendSeconds = parseDuration(minuend);
        int subtrahendSeconds = parseDuration(subtrahend);
        int difference = minuendSeconds - subtrahendSeconds;

        long hours = difference / 3600;
        long minutes = (difference % 3600) / 60;
        // Example: "01:30:00" minus "00:45:30" is 5400 - 2730 = 2670 s, which is 0 h, 44 min and
        // 30 s, formatted as "00:44:30".
        long seconds = difference - 3600 * hours - 60 * minutes;
        DecimalFormat df = new DecimalFormat("00");
        return df.format(hours) + ":" + df.format(minutes) + ":" + df.format(seconds);
    }
}
