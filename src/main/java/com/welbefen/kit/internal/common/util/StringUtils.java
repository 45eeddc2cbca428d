package com.welbefen.kit.internal.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Small string and number helpers.
 */
public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Names in reading order (pinyin for Chinese). */
    public static int compare(String a, String b) {
        return StringCompareUtil.compare(a, b);
    }

    /** a / b rounded half-up to {@code scale} decimals; 0 when b is 0. */
    public static double div(double a, double b, int scale) {
        if (b == 0) {
            return 0;
        }
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
