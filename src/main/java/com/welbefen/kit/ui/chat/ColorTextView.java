/*
 * Styles itself in the constructor and keeps its own GradientDrawable as background, so a colour
 * change affects only this view.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A small tag of a custom plugin message: white text on a rounded badge of the tag's colour.
 */
public class ColorTextView extends AppCompatTextView {

    private final GradientDrawable badge = new GradientDrawable();

    public ColorTextView(Context context) {
        this(context, null);
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are in dp scaled by density: at density 3 the corners are 9 px, the side padding
        // 12 px and the top and bottom padding 3 px.
        float density = getResources().getDisplayMetrics().density;
        badge.setCornerRadius(3 * density);
        badge.setColor(Color.parseColor("#4A90E2"));
        setBackground(badge);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        int h = (int) (4 * density);
        setPadding(h, h / 4, h, h / 4);
    }

    public void setCtvText(String text) {
        setText(text);
    }

    /**
     * Recolours the kept drawable in place and invalidates so the new colour is drawn.
     */
    public void setCtvBackgroundColor(int color) {
        badge.setColor(color);
        invalidate();
    }
}
