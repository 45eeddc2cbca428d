/*
 * Vertical LinearLayout that shows dividers between its children by default. XML attributes may
 * still supply their own divider drawable or show-dividers mode.
 */
package com.welbefen.kit.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;

/**
 *
 * 自动显示分割线的LinearLayout.
 */

public class LinearLayoutWithDivider extends LinearLayout {
    public LinearLayoutWithDivider(Context context) {
        this(context, null);
    }

    public LinearLayoutWithDivider(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LinearLayoutWithDivider(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupDivider();
    }


    @SuppressLint("NewApi")
    private void setupDivider() {
        // The default drawable is loaded even when an XML divider already exists and it goes
        // unused.
        Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.mx_divider_line_left_right_margin10dp);
        if (getDividerDrawable() == null) {
            setDividerDrawable(divider);
        }
        // Zero is SHOW_DIVIDER_NONE, so only an unset mode becomes middle dividers.
        if (getShowDividers() == 0) {
            setShowDividers(SHOW_DIVIDER_MIDDLE);
        }
        // Always forces vertical, overriding any XML orientation.
        setOrientation(LinearLayout.VERTICAL);
    }
}
