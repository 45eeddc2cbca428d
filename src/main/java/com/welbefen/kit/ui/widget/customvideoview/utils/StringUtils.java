/*
 * Holds a decimal division helper.
 */
package com.welbefen.kit.ui.widget.customvideoview.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number helpers of the video player.
 */
public class StringUtils {
    /** a / b rounded half-up to {@code scale} decimals; 0 when b is 0. */
    public static double div(double a, double b, int scale) {
        if (b == 0) {
            return 0;
        }
        // Goes through BigDecimal so rounding is decimal half-up: div(2, 3, 2) gives 0.67 and
        // div(1, 8, 2) gives 0.13.
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
