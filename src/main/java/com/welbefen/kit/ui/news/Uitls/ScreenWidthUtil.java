/*
 * Converts dp to pixels by the screen density, rounding half up: 10dp at density 1.5 gives 15.
 */
package com.welbefen.kit.ui.news.Uitls;

import android.content.Context;

/**
 * Sizes of the news banners in pixels of this screen.
 */
public class ScreenWidthUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
