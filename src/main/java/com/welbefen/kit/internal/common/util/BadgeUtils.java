/*
 * Styles a TextView as a rounded badge showing count. Counts of 0 or less hide it, and counts
 * above 99 show "99+"; a null view is ignored.
 */
package com.welbefen.kit.internal.common.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * A red unread badge on an icon's corner: hidden at 0, "99+" above 99.
 */
public class BadgeUtils {
    public static void setCornerBadge(TextView badge, int count, int cornerRadius, float textSizeSp) {
        if (badge == null) {
            return;
        }
        if (count <= 0) {
            badge.setVisibility(View.GONE);
            return;
        }
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        badge.setTextColor(Color.WHITE);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#F74C31"));
        // The radius is at least the text size in pixels, so a short badge becomes a pill; 14sp at
        // scaled density 2 gives 28px even when cornerRadius is 4.
        background.setCornerRadius(Math.max(cornerRadius, badge.getTextSize()));
        badge.setBackground(background);
        badge.setVisibility(View.VISIBLE);
    }
}
